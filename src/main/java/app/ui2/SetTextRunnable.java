/*
 * Writes an end-address string into a row's text view, unless the row's holder has since been
 * rebound to a different trip object.
 */
package app.ui2;

public final class SetTextRunnable implements Runnable {

	public final RowUpdateSource owner;
	public final String text;

	public SetTextRunnable(RowUpdateSource owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public void run() {

		if (owner.trip != owner.holder.trip) {
			return;
		}

		owner.holder.endAddressText.setText(text);
	}
}
