package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.aware360.iDriveAware.R;

/**
 * The empty band at the top of a list screen (legal, feedback, status), so the first row does not
 * touch the header. It draws nothing and takes no clicks.
 */
public class SpacerFragment extends Fragment {

    public static SpacerFragment newInstance() {
        return new SpacerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        int height = getResources().getDimensionPixelSize(R.dimen.view_size_20_dip);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
