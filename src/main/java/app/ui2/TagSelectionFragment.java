/*
 * Lets the user tag a trip as driver, passenger, public transport, water or other. setupViews
 * styles five buttons, reads the trip id and current tag from the arguments, and wires each button
 * to selectTag with its own server string. updateButtons disables the button for the given tag and
 * enables the other four; onResume applies it for selectedTag. selectTag updates the buttons at
 * once, then calls ensureDialog and sends the tag through the schedule service, with
 * ResultCallback receiving the result.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import compat.DrawableLoader;
import app.core.DrawableTint;
import app.core.TypefaceCache;
import app.service.ServiceFactory;

import com.aware360.iDriveAware.R;

public class TagSelectionFragment extends BaseFragment {

    /**
     * These are local tag values; the server uses different strings. For example,
     * TAG_PUBLIC_TRANSPORTATION maps to "PUBLIC_TRANSPORT" rather than to its own name.
     */
    public enum Tag2 {
        TAG_DRIVER,
        TAG_OTHER,
        TAG_PASSENGER,
        TAG_PUBLIC_TRANSPORTATION,
        TAG_WATER
    }

    public Button driverButton;
    public Button passengerButton;
    public Button publicTransportButton;
    public Button waterButton;
    public Button otherButton;
    /**
     * Starts as driver and is set from the arguments in setupViews. selectTag itself doesn't
     * assign it.
     */
    public Tag2 selectedTag = Tag2.TAG_DRIVER;
    /**
     * Icon drawable ids are set in setupViews only after the argument checks pass. They are passed
     * to the enable and disable helpers.
     */
    public int driverIconRes;
    public int passengerIconRes;
    public int publicTransportIconRes;
    public int waterIconRes;
    public int otherIconRes;

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_tag;
    }

    @Override
    public final void setupViews(ServiceFactory serviceFactory, View rootView){
        driverButton = rootView.findViewById(R.id.button_11);
        passengerButton = rootView.findViewById(R.id.button_12);
        publicTransportButton = rootView.findViewById(R.id.button_21);
        waterButton = rootView.findViewById(R.id.button_22);
        otherButton = rootView.findViewById(R.id.button_31);
        Typeface textFont = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        driverButton.setTypeface(textFont);
        passengerButton.setTypeface(textFont);
        publicTransportButton.setTypeface(textFont);
        waterButton.setTypeface(textFont);
        otherButton.setTypeface(textFont);

        Bundle args = getArguments();
        // Without arguments or a trip uuid, the buttons keep their fonts but get no labels, icons
        // or click handlers.
        if (args == null) { return; }
        // Final so that each click listener below can capture it.
        final String tripUuid = args.getString("KeyTripUuid");
        String tripTag = args.getString("KeyTripTag");
        if(tripUuid == null) { return; }
        // A missing tag is treated as driver.
        if(tripTag == null) { tripTag = "DRIVER"; }
        // Maps the server string to Tag2. An unrecognized string hits default, which falls through
        // to the driver case; for example, "BIKE" selects TAG_DRIVER.
        switch (tripTag) {

            case "PASSENGER":
                selectedTag = Tag2.TAG_PASSENGER;
                break;
            case "WATER":
                selectedTag = Tag2.TAG_WATER;
                break;
            case "OTHER":
                selectedTag = Tag2.TAG_OTHER;
                break;
            default:
            case "DRIVER":
                selectedTag = Tag2.TAG_DRIVER;
                break;
            case "PUBLIC_TRANSPORT":
                selectedTag = Tag2.TAG_PUBLIC_TRANSPORTATION;
                break;
        }

        String title = getResources().getString(R.string.tagDriver);
        driverButton.setText(title);
        driverIconRes = R.drawable.trip_tag_driver;
        // Each listener passes the enum, which sets the button state, and the server string, which
        // is sent with the request.
        driverButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectTag(
                        TagSelectionFragment.this,
                        tripUuid,
                        Tag2.TAG_DRIVER,
                        "DRIVER");
            }
        });

        title = getResources().getString(R.string.tagPassenger);
        passengerButton.setText(title);
        passengerIconRes = R.drawable.trip_tag_passenger;
        passengerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                selectTag(
                        TagSelectionFragment.this,
                        tripUuid,
                        Tag2.TAG_PASSENGER,
                        "PASSENGER");
            }
        });

        title = getResources().getString(R.string.tagPublicTransportation);
        publicTransportButton.setText(title);
        publicTransportIconRes = R.drawable.trip_tag_public_transportation;
        publicTransportButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                selectTag(
                        TagSelectionFragment.this,
                        tripUuid,
                        Tag2.TAG_PUBLIC_TRANSPORTATION,
                        "PUBLIC_TRANSPORT");
            }
        });

        title = getResources().getString(R.string.tagWater);
        waterButton.setText(title);
        waterIconRes = R.drawable.trip_tag_water;
        waterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                selectTag(
                        TagSelectionFragment.this,
                        tripUuid,
                        Tag2.TAG_WATER,
                        "WATER");
            }
        });

        title = getResources().getString(R.string.tagOther);
        otherButton.setText(title);
        otherIconRes = R.drawable.trip_tag_other;
        otherButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view){
                selectTag(
                        TagSelectionFragment.this,
                        tripUuid,
                        Tag2.TAG_OTHER,
                        "OTHER");
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reapplies the button state on every resume, so the button for selectedTag shows as
        // disabled.
        updateButtons(selectedTag);
    }

    public static void selectTag(
            TagSelectionFragment fragment,
            String tripUuid,
            Tag2 tag,
            final String serverTag)
    {
        // The buttons change before the request is sent, so the new choice shows even though the
        // server has not yet answered.
        fragment.updateButtons(tag);
        fragment.ensureDialog();
        fragment.getScheduleService().tagTrip(
                tripUuid,
                serverTag,
                new ResultCallback(fragment, tag));
    }

    public final void disableButton(Button button, int iconRes)
    {
        Context context = getContext();
        // When getContext returns null, the button is left unchanged.
        if(context == null) { return; }

        // Disabling both blocks clicks and grays the text and icon with the theme's disabled
        // color.
        final int colorDisabled = getThemeService().disabledTextColor;
        button.setEnabled(false);
        button.setTextColor(colorDisabled);
        Drawable drawable = DrawableLoader.getDrawable(context, iconRes);
        drawable = DrawableTint.tint(drawable, colorDisabled);
        // The tinted icon goes in the top slot, above the label.
        button.setCompoundDrawablesWithIntrinsicBounds(
                null,
                drawable,
                null,
                null);
        // Both states set the clear color as background, so only the text and icon color mark the
        // selection.
        button.setBackgroundColor(DrawableLoader.getColor(context, R.color.clear));
    }

    /**
     * Mirrors disableButton; the two differ only in the enabled flag and the theme color used.
     */
    public final void enableButton(Button button, int iconRes)
    {
        Context context = getContext();
        if(context == null) { return; }

        final int colorEnabled = getThemeService().enabledTextColor;
        button.setEnabled(true);
        button.setTextColor(colorEnabled);
        Drawable drawable = DrawableLoader.getDrawable(context, iconRes);
        drawable = DrawableTint.tint(drawable, colorEnabled);
        button.setCompoundDrawablesWithIntrinsicBounds(
                null,
                drawable,
                null,
                null);
        button.setBackgroundColor(DrawableLoader.getColor(context, R.color.clear));
    }

    public final void updateButtons(Tag2 tag){
        // In each case exactly one button, the one for the given tag, is disabled, so the current
        // choice can't be selected again. For example, TAG_WATER disables only waterButton.
        switch (tag) {
            case TAG_DRIVER:
                disableButton(driverButton, driverIconRes);
                enableButton(passengerButton, passengerIconRes);
                enableButton(publicTransportButton, publicTransportIconRes);
                enableButton(waterButton, waterIconRes);
                enableButton(otherButton, otherIconRes);
                break;
            case TAG_PASSENGER:
                enableButton(driverButton, driverIconRes);
                disableButton(passengerButton, passengerIconRes);
                enableButton(publicTransportButton, publicTransportIconRes);
                enableButton(waterButton, waterIconRes);
                enableButton(otherButton, otherIconRes);
                break;
            case TAG_PUBLIC_TRANSPORTATION:
                enableButton(driverButton, driverIconRes);
                enableButton(passengerButton, passengerIconRes);
                disableButton(publicTransportButton, publicTransportIconRes);
                enableButton(waterButton, waterIconRes);
                enableButton(otherButton, otherIconRes);
                break;
            case TAG_WATER:
                enableButton(driverButton, driverIconRes);
                enableButton(passengerButton, passengerIconRes);
                enableButton(publicTransportButton, publicTransportIconRes);
                disableButton(waterButton, waterIconRes);
                enableButton(otherButton, otherIconRes);
                break;
            case TAG_OTHER:
                enableButton(driverButton, driverIconRes);
                enableButton(passengerButton, passengerIconRes);
                enableButton(publicTransportButton, publicTransportIconRes);
                enableButton(waterButton, waterIconRes);
                disableButton(otherButton, otherIconRes);
                break;
        }
    }
}
