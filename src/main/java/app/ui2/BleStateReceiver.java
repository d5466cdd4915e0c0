/*
 * Switches the header fragment's left image button between the btle_on and btle_off drawables when
 * the matching connected or disconnected broadcast action arrives.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import compat.DrawableLoader;

import com.aware360.iDriveAware.R;

public final class BleStateReceiver extends BroadcastReceiver {
  public final HeaderFragment fragment;

  public BleStateReceiver(HeaderFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // A null intent or null action is ignored, so the equals checks below cannot throw. Any other
    // action leaves the icon as it is.
    if (intent == null) return;
    String action = intent.getAction();
    if (action == null) return;

    if (action.equals("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_CONNECTED")) {
      Drawable drawable = DrawableLoader.load(context, R.drawable.btle_on);
      this.fragment.leftImageButton.setImageDrawable(drawable);
    }

    if (action.equals("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_STATE_DISCONNECTED")) {
      Drawable drawable = DrawableLoader.load(context, R.drawable.btle_off);
      this.fragment.leftImageButton.setImageDrawable(drawable);
    }
  }
}
