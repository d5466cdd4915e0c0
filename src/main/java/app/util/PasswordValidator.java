package app.util;

/**
 * The length rule of the sign-up, login and account forms: a value passes when it has at least
 * the given number of characters, counted as typed (spaces count; a password is never trimmed).
 * Null never passes.
 */
public final class PasswordValidator {
    private PasswordValidator() {
    }

    public static boolean hasMinimumLength(String value, int minLength) {
        return value != null && value.length() >= minLength;
    }
}
