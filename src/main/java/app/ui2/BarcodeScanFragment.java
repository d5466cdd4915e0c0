/*
 * Hosts a camera barcode scanner for reading a VIN, built from the fragment_vin_scanner layout.
 * onCreateView keeps the saved state Bundle, and setupViews later hands it to a CaptureManager,
 * which is then told to decode. The lifecycle overrides forward pause, resume, destroy and
 * save-state to that manager. Each forward is guarded by a null check because the manager exists
 * only after setupViews ran with an attached activity.
 */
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
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Arrays;
import java.util.List;

public class BarcodeScanFragment extends BaseFragment
{
    public DecoratedBarcodeView scannerView;

    public CaptureManager capture;
    /**
     * Saved state from onCreateView, held until setupViews passes it to initializeFromIntent; it
     * is null on a fresh start.
     */
    public Bundle savedState;

    @Override
    public final void onAttach(final Context context) {
        super.onAttach(context);
    }

    @Override
    public final View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle savedState) {
        this.savedState = savedState;
        return super.onCreateView(layoutInflater, viewGroup, savedState);
    }

    @Override
    public final void setupViews(final ServiceFactory serviceFactory, final View view) {
        final Typeface typeface = TypefaceCache.getTypeface(this.getActivity(), "fonts/Lato-Regular.ttf");
        (this.scannerView = (DecoratedBarcodeView)view.findViewById(R.id.barcode_scanner)).setTorchOff();
        // Clears the library's default status prompt; the tip text view carries the instructions
        // instead.
        this.scannerView.setStatusText("");
        // Only Code 39 and QR codes are decoded, so the decoder has fewer formats to try on each
        // camera frame.
        final List<BarcodeFormat> list = Arrays.asList(new BarcodeFormat[] { BarcodeFormat.CODE_39, BarcodeFormat.QR_CODE });
        this.scannerView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(list));
        final TextView textView = (TextView)view.findViewById(R.id.tip_textview);
        textView.setTypeface(typeface);
        textView.setText(this.getResources().getString(R.string.scan_vin_tip));
        // Raised above its siblings so the scanner view does not cover the tip.
        textView.bringToFront();
        final Activity activity = this.getActivity();
        // Without an activity there is no intent to configure from, so capture stays null and
        // every lifecycle forward below does nothing.
        if (activity != null) {
            (this.capture = new CaptureManager(activity, this.scannerView)).initializeFromIntent(activity.getIntent(), this.savedState);
            this.capture.decode();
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
            // Marks the capture destroyed, stops its inactivity timer and drops its pending
            // callbacks and messages, so none run after destroy.
            this.capture.onDestroy();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (this.capture != null) {
            // Forwarded so the capture manager can stop the camera while the fragment is paused
            // and restart it in onResume.
            this.capture.onPause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.capture != null) {
            this.capture.onResume();
        }
    }

    @Override
    public final void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.capture != null) {
            this.capture.onSaveInstanceState(bundle);
        }
    }
}
