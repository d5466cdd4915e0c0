/*
 * Profile screen: once the service container is ready it puts a titled header in the top region
 * and a profile request fragment in the middle, and leaves the bottom region empty.
 */
package com.talvolia.activities;

import com.aware360.iDriveAware.R;

import app.service.ServiceFactory;

import app.ui.BaseFragmentActivity;

import app.ui2.HeaderFragment;
import app.ui2.ProfileRequestFragment;

public class ProfileActivity extends BaseFragmentActivity {
	

	public ProfileActivity(){}


	@Override
	public final void onLayoutReady() {
		super.onBackPressed();
		// Replaces the default animation with a left-slide-in, right-slide-out transition for the
		// back navigation.
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}


	@Override
	public final void onDataReady() {

	}
	
	@Override 
	public final void onContainerReady(ServiceFactory containerFactory) {
		clearTopLayout();	        
		showHeaderFragment(HeaderFragment.newInstance( getResources().getString( R.string.Profile ), true, 0));       
		
		clearMiddleLayout();
		showInMiddle( new ProfileRequestFragment() );
		
		clearBottomLayout();	
	}
	
	@Override
	public final void onResumeFragments(){
		super.onResumeFragments();
	}
}
