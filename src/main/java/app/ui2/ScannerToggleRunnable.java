/*
 * Runs on demand to turn the torch of the owner's barcode scanner view on or off, based on the
 * start flag, and does nothing while that view is null.
 */
package app.ui2;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public final class ScannerToggleRunnable implements Runnable {

    public final BarcodeScanFragment owner;
    public final boolean start;

    public ScannerToggleRunnable(BarcodeScanFragment owner, boolean start) {
        this.owner = owner;
        this.start = start;
    }

    @Override
    public final void run() {
        // The view is read once into a local, so the null check and the torch call use the same
        // reference.
        DecoratedBarcodeView view = owner.scannerView;
        if (view != null) {
            // The start flag turns the camera's torch on or off.
            if (start) {
                view.setTorchOn();
            } else {
                view.setTorchOff();
            }
        }
    }
}
