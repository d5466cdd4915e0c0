package app.ui2;

/**
 * One editable identity extra field of IdentityExtraFieldsFragment. The subclass reads its
 * arguments into these fields and keeps its current value in the field of its kind (text fields
 * stringValue, date fields timestampValue, 0 for no date); the form reads them back with the
 * field's config id (identifier) when isValid says the entry may be saved.
 */
public abstract class BaseFieldFragment extends BaseFragment {
    /** The id of the identity field config this entry fills. */
    public int identifier;
    public String name;
    public boolean required;
    public String stringValue;
    public long timestampValue;

    /** Whether the current entry satisfies the field's rules (required, length, pattern). */
    public abstract boolean isValid();
}
