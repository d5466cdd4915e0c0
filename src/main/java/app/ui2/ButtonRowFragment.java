/*
 * Shows one themed button whose label comes from the "keyButtonText" argument and reports each tap
 * to the host activity. onAttach takes the host as listener when it implements FragmentListener,
 * and setupViews labels and styles the button; taps are dropped while no listener is set.
 */
package app.ui2;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.core.FragmentListener;
import app.service.ServiceFactory;

import com.aware360.iDriveAware.R;

public class ButtonRowFragment extends BaseFragment {

	public Button button;
	public FragmentListener listener = null;

	@Override
	public int getLayoutId() {	
		return R.layout.tt_fragment_button_row;
	}

	@Override
	public void setupViews(ServiceFactory services, View layout) {

		button = (Button) layout.findViewById(R.id.row_button);

		Bundle args = getArguments();
		String buttonText = args.getString("keyButtonText");
		this.getThemeService().styleButton(this.button);
		button.setText(buttonText);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onFragmentChanged(ButtonRowFragment.this);
			}
		});

	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		try {
			// A host that does not implement FragmentListener leaves listener null, so taps do
			// nothing instead of failing.
			listener = (FragmentListener)context;
		} catch (ClassCastException e) {
			listener = null;
		}


	}
}
