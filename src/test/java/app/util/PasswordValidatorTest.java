package app.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The length rule of the login, sign-up and account forms. */
@RunWith(RobolectricTestRunner.class)
public class PasswordValidatorTest {
    @Test
    public void passwordNeedsSixCharactersCountedAsTyped() {
        assertFalse(PasswordValidator.hasMinimumLength("abc12", 6));
        assertTrue(PasswordValidator.hasMinimumLength("abc123", 6));
        // Spaces are part of a password and count toward the minimum.
        assertTrue(PasswordValidator.hasMinimumLength("  ab  ", 6));
        assertFalse(PasswordValidator.hasMinimumLength(null, 1));
    }
}
