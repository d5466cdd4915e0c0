/*
 * Sends one broadcast with a fixed action string through the injected BroadcastHelper each time
 * the bound view is clicked. The intent carries no extras and names no target component.
 */
package app.ui2;

import android.content.Intent;
import android.view.View;

import broadcast.BroadcastHelper;

public final class BluetoothScanClickListener implements View.OnClickListener {

    public final BroadcastHelper broadcaster;

    public BluetoothScanClickListener(BroadcastHelper broadcaster){
        this.broadcaster = broadcaster;
    }

    public void onClick(View view) {

        Intent scanIntent = new Intent("com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_SCAN");
        broadcaster.sendBroadcast(scanIntent);
    }
}
