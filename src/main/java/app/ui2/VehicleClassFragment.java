package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWVehicleClass;

import java.util.Locale;

import app.core.TypefaceCache;
import app.service.ServiceFactory;
import compat.DrawableLoader;

/**
 * One vehicle weight class on the class screen: its name, its weight range under it, and a green
 * bullet while it is the selected class. A tap asks the host to select it; the host then marks
 * the rows (and marks them back if the change fails).
 */
public class VehicleClassFragment extends BaseFragment {

    /** The host screen; VehicleClassActivity implements it. */
    public interface VehicleClassListener {
        void selectVehicleClass(BWVehicleClass.Type type);
    }

    public BWVehicleClass.Type vehicleType;
    public ImageView selectedView;
    public VehicleClassListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_row;
    }

    @Override
    public void setupViews(ServiceFactory serviceFactory, View view) {
        Bundle args = getArguments();
        // The type travels as its ordinal, in BWVehicleClass.Type's declaration order.
        vehicleType = BWVehicleClass.Type.values()[args.getInt("KeyType", 0)];
        Typeface regular = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");

        TextView nameView = view.findViewById(R.id.text_row_text_main);
        nameView.setTypeface(regular);
        // "LIGHT" shows as "Light".
        String name = vehicleType.name();
        nameView.setText(name.charAt(0) + name.substring(1).toLowerCase(Locale.US));
        TextView weightView = view.findViewById(R.id.text_row_text_support);
        weightView.setTypeface(regular);
        weightView.setText(args.getString("KeySubtitle", ""));
        view.findViewById(R.id.text_row_arrow).setVisibility(View.GONE);
        view.findViewById(R.id.text_row_image).setVisibility(View.GONE);
        selectedView = view.findViewById(R.id.text_row_image_right);
        selectedView.setImageDrawable(DrawableLoader.getDrawable(view.getContext(), R.drawable.bullet_green));
        if (args.getBoolean("KeySelected", false)) {
            markSelected();
        } else {
            markUnselected();
        }
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.selectVehicleClass(vehicleType);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = context instanceof VehicleClassListener ? (VehicleClassListener) context : null;
    }

    public void markSelected() {
        if (selectedView != null) {
            selectedView.setVisibility(View.VISIBLE);
        }
    }

    public void markUnselected() {
        if (selectedView != null) {
            selectedView.setVisibility(View.INVISIBLE);
        }
    }
}
