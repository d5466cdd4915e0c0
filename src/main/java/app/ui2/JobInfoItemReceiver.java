/*
 * Broadcast receiver that turns a clicked item id from the job info screen into an action on the
 * fragment's current job. The id comes from the intent extras. Fixed ids open a description
 * dialog, identity screens, vehicle screens, date-time pickers, the state menu or a telematics
 * event fetch. Ids from 1000 upward select one of the job's addresses and open it in a map app.
 * Every branch reads the job through the fragment given to the constructor.
 */
package app.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.IdentityHumanActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWJob;
import com.talvolia.fragments.JobInfoFragment;
import com.mivaren.context.ActivityManager;
import com.mivaren.context.Job;

import app.core.Dialogs;
import app.core.Dialogs2;
import parcel.HumanIdentityParcel;
import scan.JobStateListener;
import app.service.EventDriveQueryHandler;
import app.service.TripService;
import app.ui.BaseFragmentActivity;

public final class JobInfoItemReceiver extends BroadcastReceiver {
    public final JobInfoFragment fragment;

    public JobInfoItemReceiver(JobInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // A missing intent, missing extras or a fragment with no job loaded ends the call with no
        // action.
        if (intent == null)
            return;
        Bundle extras = intent.getExtras();
        if (extras == null)
            return;
        // A missing key yields 0, which matches no case and is below the address range, so nothing
        // happens.
        int clickId = extras.getInt("InfoItemTextFragmentExtraClickId");
        JobInfoFragment fragment = this.fragment;
        BWJob job = fragment.job;
        if (job == null)
            return;
        switch (clickId) {
            case 1:
                Dialogs.showOkDialog(fragment.getContext(), this.fragment.getString(R.string.Description), this.fragment.job.getDescription(), this.fragment.getString(R.string.ok), null);
                return;
            // Cases 2, 3 and 4 build the same screen request and differ only in the title string
            // and which identity of the job (customer, creator or dispatcher) is parcelled; the
            // job's org id travels along under KeyOrgId.
            case 2: {
                Intent identityIntent = new Intent(fragment.getContext(), IdentityHumanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("KeyTitle", fragment.getResources().getString(R.string.job_info_client));
                bundle.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(fragment.job.getCustomerIdentity()));
                bundle.putInt("KeyOrgId", fragment.job.getOrgId());
                identityIntent.putExtras(bundle);
                fragment.startActivity(identityIntent);
                // The slide transition is applied right after startActivity so that it animates
                // this launch.
                fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                return;
            }
            case 3: {
                Intent identityIntent = new Intent(fragment.getContext(), IdentityHumanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("KeyTitle", fragment.getResources().getString(R.string.job_info_reporter));
                bundle.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(fragment.job.getCreatorIdentity()));
                bundle.putInt("KeyOrgId", fragment.job.getOrgId());
                identityIntent.putExtras(bundle);
                fragment.startActivity(identityIntent);
                fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                return;
            }
            case 4: {
                Intent identityIntent = new Intent(fragment.getContext(), IdentityHumanActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("KeyTitle", fragment.getResources().getString(R.string.job_info_dispatcher));
                bundle.putParcelable("KeyHumanIdentity", new HumanIdentityParcel(fragment.job.getDispatcherIdentity()));
                bundle.putInt("KeyOrgId", fragment.job.getOrgId());
                identityIntent.putExtras(bundle);
                fragment.startActivity(identityIntent);
                fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                return;
            }
            // Cases 5 and 6 open the same vehicle screen, with the flag set to true and false
            // respectively.
            case 5:
                JobInfoFragment.openVehicleScreen(this.fragment, true);
                return;
            case 6:
                JobInfoFragment.openVehicleScreen(this.fragment, false);
                return;
            // Cases 7 to 11 each seed the picker with the job's current timestamp and time zone
            // for one field, pass a callback bound to that field, and leave the title empty.
            case 7:
                Dialogs2.showDateTimePicker(this.fragment.getActivity(), "", this.fragment.job.getStartTimeStamp(), this.fragment.job.getStartTimeZone(), new JobStartTimeListener(this.fragment));
                return;
            case 8:
                Dialogs2.showDateTimePicker(this.fragment.getActivity(), "", this.fragment.job.getEndTimeStamp(), this.fragment.job.getEndTimeZone(), new JobEndTimeCallback(this.fragment));
                return;
            case 9:
                Dialogs2.showDateTimePicker(this.fragment.getActivity(), "", this.fragment.job.getStartTimeStampEstimate(), this.fragment.job.getStartTimeZoneEstimate(), new JobStartTimeEstimateCallback(this.fragment));
                return;
            case 10:
                Dialogs2.showDateTimePicker(this.fragment.getActivity(), "", this.fragment.job.getEndTimeStampEstimate(), this.fragment.job.getEndTimeZoneEstimate(), new JobEndTimeCallback2(this.fragment));
                return;
            case 11:
                Dialogs2.showDateTimePicker(this.fragment.getActivity(), "", this.fragment.job.getDueTimeStamp(), this.fragment.job.getDueTimeZone(), new JobDueDateCallback(this.fragment));
                return;
            // The state menu is anchored to the view of the child fragment tagged detailsKey(12);
            // if that fragment or its view is absent, the click is dropped. The current state is
            // passed both as the selected label and to the listener.
            case 12:
                View fragmentView = null;
                Fragment statesFragment = this.fragment.getChildFragmentManager().findFragmentByTag(this.fragment.detailsKey(12));
                if (statesFragment != null) {
                    fragmentView = statesFragment.getView();
                }
                if (fragmentView != null) {
                    Job.State state = this.fragment.job.state();
                    Dialogs2.showChoiceMenu(this.fragment.getActivity(), fragmentView, BWJob.getStateString(this.fragment.getActivity(), state), BWJob.getAllStateString(this.fragment.getActivity()), new JobStateListener(this.fragment, state));
                    return;
                }
                return;
            case 13:
                FragmentActivity activity = this.fragment.getActivity();
                TripService service = this.fragment.getScheduleService();
                // The event fetch runs only when the activity and trip service exist and the job
                // carries a telematics event.
                if (activity != null && service != null && this.fragment.job != null && this.fragment.job.hasTelematicsEvent()) {
                    long eventId = this.fragment.job.getTelematicsEventId();
                    ((BaseFragmentActivity) activity).showLoadingDialog();
                    ActivityManager.GetTelematicsEvent(eventId, new EventDriveQueryHandler(service, new TripEventCallback(this.fragment, eventId)));
                    return;
                }
                return;
            default:
                // Ids from 1000 map to address indexes by subtracting 1000. With three addresses,
                // ids 1000 to 1002 are accepted and 1002 selects index 2; 1003 and above are
                // ignored.
                if (clickId >= 1000 && clickId < job.getAddresses().size()+1000) {
                    BWAddress address = (BWAddress) this.fragment.job.getAddresses().get(clickId-1000);
                    if (address == null)
                        return;
                    try {
                        double lat = address.getLat();
                        double lng = address.getLng();
                        String addressString = address.getAddressString(fragment.getContext());
                        // An address counts as present unless its text equals the localized NA
                        // string. Without one, the map opens only when both latitude and longitude
                        // are non-zero.
                        boolean hasAddress = !addressString.equals(fragment.getString(R.string.NA));
                        if (hasAddress || lat != 0.0 && lng != 0.0) {
                            // With an address, the query is the URI-encoded text placed at the
                            // coordinates: lat 51.5, lng -0.1 and text "1 Main St" give
                            // geo:51.5,-0.1?q=1%20Main%20St. Without an address, the coordinates
                            // become the query: geo:0,0?q=51.5,-0.1.
                            StringBuilder builder = new StringBuilder("geo:");
                            if (hasAddress) {
                                builder.append(lat);
                                builder.append(",");
                                builder.append(lng);
                                builder.append("?q=");
                                builder.append(Uri.encode(addressString));
                            } else {
                                builder.append("0,0?q=");
                                builder.append(lat);
                                builder.append(",");
                                builder.append(lng);
                            }
                            Uri uri = Uri.parse(builder.toString());
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
                            // Restricting the intent to the Google Maps package makes
                            // startActivity throw ActivityNotFoundException when that app is
                            // absent, and the catch below absorbs it.
                            mapIntent.setPackage("com.google.android.apps.maps");
                            fragment.startActivity(mapIntent);
                        }
                    } catch (Exception e) {
                        // opening the map is best effort
                    }
                    fragment.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                }
                return;
        }
    }
}
