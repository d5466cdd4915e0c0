/*
 * Shows two to four radio options whose labels come from the fragment arguments. The third and
 * fourth are hidden when their titles are missing. It checks a starting option and reports each
 * later change to the host, a SizeListener, as the pair (listenerId, index). segmentGroup is
 * assigned only in setupViews, so checkOption depends on setupViews having run with arguments.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.core.SizeListener;
import app.core.TypefaceCache;
import app.service.ServiceFactory;

import com.aware360.iDriveAware.R;

public class SegmentedControlFragment extends BaseFragment {

    /**
     * Whoever creates the fragment must put the titles, listener id and initial index under these
     * exact keys.
     */
    private static final String KEY_TITLE_0 = "KeyTitle0";
    private static final String KEY_TITLE_1 = "KeyTitle1";
    private static final String KEY_TITLE_2 = "KeyTitle2";
    private static final String KEY_TITLE_3 = "KeyTitle3";
    private static final String KEY_LISTENER = "KeyListenerId";
    private static final String KEY_INITIAL_CHECKED_INDEX = "KeyInitialCheckIndex";

    public RadioGroup segmentGroup;
    public SizeListener listener;
    // optionCount holds the highest valid option index
    public int listenerId, optionCount;

    @Override
    public final void setupViews(ServiceFactory locator, View root) {
        RadioButton radio0 = root.findViewById(R.id.radio_0);
        RadioButton radio1 = root.findViewById(R.id.radio_1);
        RadioButton radio2 = root.findViewById(R.id.radio_2);
        RadioButton radio3 = root.findViewById(R.id.radio_3);
        Typeface tf = TypefaceCache.getTypeface(getActivity(), "fonts/Lato-Regular.ttf");
        radio0.setTypeface(tf);
        radio1.setTypeface(tf);
        radio2.setTypeface(tf);
        radio3.setTypeface(tf);

        Bundle args = getArguments();
        // Without arguments, setup stops here: labels stay as in the layout, segmentGroup stays
        // unassigned and no change listener is attached.
        if (args == null) return;

        String text0 = args.getString(KEY_TITLE_0);
        String text1 = args.getString(KEY_TITLE_1);
        String text2 = args.getString(KEY_TITLE_2);
        String text3 = args.getString(KEY_TITLE_3);
        // Radio 0 and 1 are always shown, so the highest index starts at 1. With a third title
        // present and the fourth null, optionCount becomes 2.
        optionCount = 1;

        radio0.setText(text0);
        radio1.setText(text1);
        if (text2 == null) {
            radio2.setVisibility(View.GONE);
        } else {
            radio2.setText(text2);
            optionCount++;
        }
        if (text3 == null) {
            radio3.setVisibility(View.GONE);
        } else {
            radio3.setText(text3);
            optionCount++;
        }

        listenerId = args.getInt(KEY_LISTENER, 0);
        int initialCheckedIndex = args.getInt(KEY_INITIAL_CHECKED_INDEX, 0);
        // An index out of range falls back to the first option. With three options (optionCount
        // 2), an initial index of 3 becomes 0.
        if (initialCheckedIndex < 0 || initialCheckedIndex > optionCount) {
            initialCheckedIndex = 0;
        }

        segmentGroup = root.findViewById(R.id.radio_group);
        // The initial check is made before the change listener is set, so the starting choice is
        // not reported to the host.
        checkOption(initialCheckedIndex);
        segmentGroup.setOnCheckedChangeListener((RadioGroup radioGroup, int checkedId) -> {
            if (listener != null) {
                // The checked view id is turned back into a 0–3 index, which is passed along with
                // listenerId so the host can tell several controls apart.
                switch (checkedId) {
                    case R.id.radio_0:
                        listener.onSizeChanged(listenerId, 0);
                        break;
                    case R.id.radio_1:
                        listener.onSizeChanged(listenerId, 1);
                        break;
                    case R.id.radio_2:
                        listener.onSizeChanged(listenerId, 2);
                        break;
                    case R.id.radio_3:
                        listener.onSizeChanged(listenerId, 3);
                        break;
                }
            }
        });
    }

    public final void checkOption(int checkOption){
        // Indexes outside 0..optionCount are ignored and leave the current check unchanged.
        if (checkOption < 0 || checkOption > optionCount) return;
        switch (checkOption){
            case 0:
                segmentGroup.check(R.id.radio_0);
                break;
            case 1:
                segmentGroup.check(R.id.radio_1);
                break;
            case 2:
                segmentGroup.check(R.id.radio_2);
                break;
            case 3:
                segmentGroup.check(R.id.radio_3);
                break;
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_segmented_control;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a SizeListener leaves listener null, and changes are then not
            // reported.
            listener = (SizeListener) context;
        } catch (ClassCastException e) {
            listener = null;
        }
    }
}
