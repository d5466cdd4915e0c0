/*
 * Checks StringFieldFragment.isValid against its required, length and pattern rules, and whether
 * it writes the trimmed entry into stringValue.
 */
package app.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of a text identity field on the extra fields form: what may be saved, and the value
 * the form then sends.
 */
@RunWith(RobolectricTestRunner.class)
public class StringFieldFragmentTest {

    private static StringFieldFragment field(boolean required, int minLength, int maxLength, String regex, String typed) {
        StringFieldFragment field = new StringFieldFragment();
        field.required = required;
        field.minLength = minLength;
        field.maxLength = maxLength;
        field.regex = regex;
        // Preset so that a test can tell whether isValid replaced the value or left it as it was.
        field.stringValue = "stored";
        field.editText = new EditText(RuntimeEnvironment.getApplication());
        field.editText.setText(typed);
        return field;
    }

    @Test
    public void validEntryIsTrimmedIntoTheValueTheFormSends() {
        // "  AB12 " trims to "AB12": four characters, within the range 3 to 5, all of them
        // matching the pattern.
        StringFieldFragment field = field(true, 3, 5, "[A-Z0-9]+", "  AB12 ");
        assertTrue(field.isValid());
        assertEquals("AB12", field.stringValue);
    }

    @Test
    public void lengthPatternAndRequiredRulesRefuseAndKeepTheStoredValue() {
        // Two characters fall below the minimum of 3, and the six on the next line exceed the
        // maximum of 5.
        assertFalse(field(false, 3, 5, "[A-Z0-9]+", "AB").isValid());
        assertFalse(field(false, 3, 5, "[A-Z0-9]+", "ABCDEF").isValid());
        // The whole entry must match the pattern, not a part of it.
        StringFieldFragment partial = field(false, 0, 0, "[A-Z0-9]+", "AB-12");
        assertFalse(partial.isValid());
        assertEquals("stored", partial.stringValue);
        // Three spaces trim to nothing, which a required field refuses even when its pattern
        // matches anything.
        assertFalse(field(true, 0, 0, ".*", "   ").isValid());
    }

    @Test
    public void emptyOptionalFieldIsValidWhateverItsRulesAndNoMaximumMeansNoLimit() {
        StringFieldFragment empty = field(false, 3, 5, "[0-9]+", "");
        assertTrue(empty.isValid());
        // A valid empty entry still overwrites "stored" with the empty string.
        assertEquals("", empty.stringValue);
        // Sixteen letters pass with a minimum of 2 and a maximum of 0.
        assertTrue(field(false, 2, 0, "[a-z]+", "abcdefghijklmnop").isValid());
    }
}
