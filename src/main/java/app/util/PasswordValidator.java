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

    public static boolean isLengthAtLeast(String value, int minLength) {
        return hasMinimumLength(value, minLength);
    }

    public static boolean isValid(String value, int minLength) {
        return hasMinimumLength(value, minLength);
    }

    public static boolean isValidPassword(String password, int minLength) {
        return hasMinimumLength(password, minLength);
    }
}
