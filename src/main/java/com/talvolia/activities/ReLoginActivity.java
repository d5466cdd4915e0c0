/*
 * Full-screen login screen that passes the error code and message from the launching intent to the
 * login fragment; back presses do nothing.
 */
package com.talvolia.activities;

import android.content.Intent;

import app.ui.BaseFragmentActivity;

import app.service.ServiceFactory;

import app.ui2.LoginFragment;

public class ReLoginActivity extends BaseFragmentActivity {
	
	public ReLoginActivity() {}

	@Override
	public final void onLayoutReady() {
	}

	@Override
	public final void onDataReady() {
	}
	
	@Override 
	public final void onContainerReady(ServiceFactory containerFactory) {
		clearFullscreenLayout();	
		Intent intent = getIntent();
		// A missing extra gives error code 0 and a null message.
		showInFullscreen( LoginFragment.newInstance( intent.getIntExtra( "KeyErrorCode", 0 ), 
				                                     intent.getStringExtra( "KeyErrorMessage" ) ));				
	}
	
	@Override
	public final void onBackPressed() {}
}
