/*
 * Opens an identity's address in a map app when one of its address rows is clicked. Click ids from
 * 1000 up map to address indexes, so any other id is ignored. The map query uses the address text
 * when there is one, or else the coordinates alone.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWAddress;

public final class IdentityAddressClickReceiver extends BroadcastReceiver {
    public final IdentityHumanActivity activity;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        int clickId = intent.getExtras().getInt("InfoItemTextFragmentExtraClickId");
        // Valid ids are 1000 up to 999 plus the address count; with three addresses, 1000 to 1002
        // pass and 1001 picks index 1.
        if (clickId >= 1000 && clickId < this.activity.mIdentity.getAddresses().size() + 1000) {
            try {
                BWAddress address = this.activity.mIdentity.getAddresses().get(clickId - 1000);
                double lat = address.getLat();
                double lng = address.getLng();
                String addrString = address.getAddressString(this.activity.getApplicationContext());
                // An address string equal to the NA resource text counts as no address.
                boolean hasAddress = !addrString.equals(this.activity.getString(R.string.NA));
                // Without a usable address, coordinates are used only if neither is exactly 0.0,
                // so a point on the equator or prime meridian is treated as missing.
                if (hasAddress || lat != 0.0 && lng != 0.0) {
                    String uriStr;
                    if (hasAddress) {
                        String encodedAddr = Uri.encode(addrString);
                        // With text, the coordinates center the map and the encoded address is the
                        // search query.
                        uriStr = "geo:" + lat + "," + lng + "?q=" + encodedAddr;
                    } else {
                        // Without text the search query is the coordinates themselves.
                        uriStr = "geo:0,0?q=" + lat + "," + lng;
                    }
                    Uri gmmIntentUri = Uri.parse(uriStr);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // The intent is limited to one map app package; if no activity can handle it,
                    // startActivity throws and the catch below drops the click.
                    mapIntent.setPackage("com.google.android.apps.maps");
                    this.activity.startActivity(mapIntent);
                }
            } catch (Exception ignored) {

            }
        }
    }

    public IdentityAddressClickReceiver(IdentityHumanActivity activity) {
        super();
        this.activity = activity;
    }
}
