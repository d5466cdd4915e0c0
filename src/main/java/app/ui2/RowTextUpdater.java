package app.ui2;

/**
 * Writes a start address into a row, possibly some time after it was requested.
 */
public final class RowTextUpdater implements Runnable
{
    public final RowUpdateSource owner;
    public final String text;

    public RowTextUpdater(RowUpdateSource owner, String text)
    {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void run()
    {
        if (owner.trip != owner.holder.trip)
            // view holder was reused and doesn't display this object any more, bail out
            return;

        // update row
        owner.holder.startAddressText.setText(text);
    }
}
