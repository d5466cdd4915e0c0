package bluetooth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import broadcast.BroadcastHelper;

/**
 * STAND-IN for the Bluetooth LE device of the header's tile (bluetooth.tile.enable) and the
 * module that talks to it, which are not in the tree. It answers the app's in-process broadcasts
 * as that module does: a state request with the device's state, a scan by connecting to the
 * device. The state goes out as ..._STATE_CONNECTED or ..._STATE_DISCONNECTED, also when the
 * device goes (disconnect()). The device is not connected until a scan finds it.
 */
public final class BleDeviceStandIn extends BroadcastReceiver {
    private static final String PREFIX = "com.talvolia.broadcast.BROADCAST_VEDAS_BT_LE_";
    private static BleDeviceStandIn running;

    private final BroadcastHelper broadcasts;
    private boolean connected;

    private BleDeviceStandIn(Context context) {
        broadcasts = BroadcastHelper.getInstance(context);
    }

    /** Starts answering the state requests and scans that the app broadcasts. */
    public static synchronized void start(Context context) {
        running = new BleDeviceStandIn(context);
        IntentFilter filter = new IntentFilter(PREFIX + "STATE_REQUEST");
        filter.addAction(PREFIX + "SCAN");
        running.broadcasts.registerReceiver(running, filter);
    }

    /** The device goes (switched off, out of reach): the app is told it is disconnected. */
    public static synchronized void disconnect() {
        running.connected = false;
        running.tellState();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (BleDeviceStandIn.class) {
            if ((PREFIX + "SCAN").equals(intent.getAction())) {
                connected = true;
            }
            tellState();
        }
    }

    private void tellState() {
        broadcasts.sendBroadcast(new Intent(PREFIX + (connected ? "STATE_CONNECTED" : "STATE_DISCONNECTED")));
    }
}
