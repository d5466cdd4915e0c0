package app.ui2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.TypefaceCache;
import app.service.ServiceFactory;

import com.aware360.iDriveAware.R;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.Arrays;
import java.util.List;

/**
 * Scans a barcode with CaptureManager, restricted to CODE_39 and QR_CODE.
 */
public class BarcodeScanFragment extends BaseFragment
{
    public DecoratedBarcodeView scannerView;

    public CaptureManager capture;
    public Bundle savedState;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedState) {
        // Kept so setupViews can give the saved state to initializeFromIntent. After recreation
        // this bundle holds the orientation lock written in onSaveInstanceState.
        this.savedState = savedState;
        return super.onCreateView(layoutInflater, viewGroup, savedState);
    }

    @Override
    public final void setupViews(final ServiceFactory serviceFactory, final View view) {
        final Typeface typeface = TypefaceCache.getTypeface(this.getActivity(), "fonts/Lato-Regular.ttf");
        (this.scannerView = (DecoratedBarcodeView)view.findViewById(R.id.barcode_scanner)).b();
        this.scannerView.setStatusText("");
        final List<x6.a_2> list = Arrays.asList(new x6.a_2[] { x6.a_2.CODE_39, x6.a_2.QR_CODE });
        this.scannerView.getBarcodeView().setDecoderFactory(new w7.j_2(list));
        final TextView textView = (TextView)view.findViewById(R.id.tip_textview);
        textView.setTypeface(typeface);
        textView.setText(this.getResources().getString(R.string.scan_vin_tip));
        textView.bringToFront();
        final Activity activity = this.getActivity();
        // capture is made only when attached to an activity. Every lifecycle method below
        // therefore checks it for null.
        if (activity != null) {
            (this.capture = new CaptureManager(activity, this.scannerView)).initializeFromIntent(activity.getIntent(), this.savedState);
            this.capture.b();
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_vin_scanner;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (this.capture != null) {
            this.capture.g = true;
            this.capture.h.b();
            // A null token makes the Handler drop all pending callbacks and messages, so none run
            // after destroy.
            this.capture.j.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.capture != null) {
            this.capture.f();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.capture != null) {
            this.capture.g();
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.capture != null) {
            // Saved under SAVED_ORIENTATION_LOCK so the same lock can be restored from the bundle
            // passed to onCreateView.
            bundle.putInt("SAVED_ORIENTATION_LOCK", this.capture.c);
        }
    }
}
