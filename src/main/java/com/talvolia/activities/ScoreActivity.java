/*
 * Score screen. When the container is ready it puts a ScoreFragment in the middle and a header in
 * the top region, titled with the selected schedule's organisation name or a fallback. Below the
 * header it adds a schedule pager, and tab buttons go at the bottom when SHOW_TABS is set (the
 * default). Arrow callbacks page either the schedule pager or the score pager through runIfActive.
 * Each resume requests a schedule refresh with a ScoreLoadCallback, and onStatus stores an org id
 * and posts a title update.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWSchedule;

import app.ui.BaseFragmentActivity;
import app.ui.ScoreLoadCallback;
import app.ui.ScoreTitleUpdater;

import java.util.ArrayList;
import java.util.Objects;

import app.service.ServiceFactory;

import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import app.ui2.SchedulePagerFragment;
import app.ui2.ScoreFragment;
import app.ui2.TabButtonsFragment;

import app.core.ProgressListener2;
import app.core.Section;
import app.core.AppMetaData;

import app.lifecycle.ActivityTracker;

public class ScoreActivity extends BaseFragmentActivity implements ProgressListener2 {

	/**
	 * Read from the intent in onContainerReady; it also picks the back transition: none with tabs,
	 * a slide without.
	 */
	public boolean showTabs;
	public SchedulePagerFragment scheduleListFragment;
	public ScoreFragment scorePagerFragment;
	public HeaderFragment headerFragment;
	
	public int selectedOrgId = 0;
	public static final int defaultTab = 0;
   	
	public ScoreActivity() {
        super();
    }

	@Override 
	public final void onContainerReady( ServiceFactory containerFactory ) {		
    	 			
		showTabs = getIntent().getBooleanExtra("SHOW_TABS", true);
		if ( showTabs ) status = Section.SCORE;
				
		clearMiddleLayout();	
		ScoreFragment scoreFragment = new ScoreFragment();
		Bundle args = new Bundle();
		// selectedOrgId is read before the lookup below updates it, so the fragment gets the value
		// from an earlier call or onStatus, 0 on first creation.
		args.putInt( "keyOrgId", selectedOrgId );
		args.putInt( "listenerId", 2 );
		scoreFragment.setArguments( args );
		showInMiddle( scorePagerFragment = scoreFragment );
				
		BWSchedule selectedSchedule = null;   	
    	ArrayList<BWSchedule> bwSchedules = getScheduleService().getSchedules();
    	
    	// A schedule is chosen only when the list is non-empty and schedules are shown; otherwise
    	// the title falls back.
    	if ( !bwSchedules.isEmpty() && getNotificationService().isSchedulesShown() ) {
    		int selectedPosition = SchedulePagerFragment.currentPosition;
    		// The static pager position is clamped: position 3 with two schedules becomes 0.
    		if (selectedPosition < 0 || selectedPosition >= bwSchedules.size()) selectedPosition = 0; 
    		selectedSchedule =  bwSchedules.get( selectedPosition );
    		selectedOrgId = selectedSchedule.getOrgId();
    	}
    	
    	clearTopLayout();   
    	    	
    	String name = getResources().getString( R.string.app_name );
    	String score = getResources().getString( R.string.score );
    	
		// When the "app.title.for.tab" meta-data flag is true, the app name replaces "score" as
		// the fallback title.
		if ( AppMetaData.getBooleanMetaData(getApplicationContext(), "app.title.for.tab", false) ) 
		    	score = name;
    	
    	showHeaderFragment( headerFragment = HeaderFragment.newInstance( selectedSchedule  	== null ? score : selectedSchedule.getBwOrganisation().getName(), 
    					                                       		 !showTabs, 0 ) );    	    	
    	showHeaderFragment( scheduleListFragment = SchedulePagerFragment.newInstance( bwSchedules ) );
    	
    	clearBottomLayout();    	    	
    	if ( showTabs ) {  
			showInBottom( new DividerFactory() );
			showInBottom( new TabButtonsFragment() );
    	}
		
    	// Credential refresh and the power-saving, GPS and push warnings run only when jobs are
    	// not shown or there are no organisations.
    	if ( !getNotificationService().isJobsShown( getApplicationContext() ) || !getScheduleService().hasOrganizations() )					
		{
    		this.refreshCredentials();
    		this.showPowerSavingWarning();
    		this.showGpsWarning();
    		this.showPushNotificationWarning();
		}    	    
    }
	
	
	@Override
	public final void onActivityResult( int requestCode, int resultCode, Intent data ) {		
		// Throws NullPointerException if service 30 is absent, before the result reaches the
		// superclass.
		Objects.requireNonNull( (ActivityTracker) getServiceContainer().getService( 30 ) );
		super.onActivityResult( requestCode, resultCode, data );
	}
	
	@Override
	public final void onBackPressed() {
		super.onBackPressed();        
		if ( showTabs )	overridePendingTransition(0, 0);
		else overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);		
	}

	@Override
	public final void onLayoutReady() {
		onBackPressed();		
	}

	@Override
	public final void onDataReady() {
	}

	// A right arrow (onProgress) pages forward and a left arrow (onDone) back: target 1 pages
	// the schedule list, target 2 the score pager
	@Override
	public final void onProgress( int target ) {
		this.runIfActive( new Runnable() {					
			@Override
			public final void run() {				
			
				if ( target == 1 ) {		
					if ( scheduleListFragment != null ) scheduleListFragment.nextPage();
				}
				else if ( target == 2 ) {
					ScoreFragment fragment = scorePagerFragment;
					if ( fragment != null ) {
						int page = fragment.teamPager.getCurrentItem() + 1;
						// The target page must lie within 0 to count-1, and a null adapter makes
						// the upper bound -1. On page 2 of 3, the next page would be 3, which
						// exceeds 2, so the pager stays put.
						if ( page >= 0 && page <= (fragment.teamPager.getAdapter() == null ? -1 : fragment.teamPager.getAdapter().getCount() - 1) ) {
							ViewPager pager = fragment.teamPager;
							if ( pager != null ) pager.setCurrentItem( page );
						}
					}
				} 
			}
		});
	}

	@Override
	public final void onDone( int target ) {
		this.runIfActive( new Runnable() {					
			@Override
			public final void run() {				
			
				if ( target == 1 ) {		
					if ( scheduleListFragment != null ) scheduleListFragment.previousPage();
				}
				else if ( target == 2 ) {
					ScoreFragment fragment = scorePagerFragment;
					if ( fragment != null ) {
						// On page 0 the target is -1, which fails the lower bound, so nothing
						// moves.
						int page = fragment.teamPager.getCurrentItem() - 1;
						if ( page >= 0 && page <= (fragment.teamPager.getAdapter() == null ? -1 : fragment.teamPager.getAdapter().getCount() - 1) ) {
							ViewPager pager = fragment.teamPager;
							if ( pager != null ) pager.setCurrentItem( page );
						}
					}
				} 
			}
		});
	}
	
	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();		
		// Runs on every resume; the callback receives this activity.
		getScheduleService().refreshSchedules( new ScoreLoadCallback( this ), false );		
	}

	@Override
	public final void onPause() {
		super.onPause();
	}
	    	
	@Override
	public final void onStatus(String status, int orgId) {
		// Stored before the title update is posted, so a later onContainerReady passes this org id
		// to the score fragment.
		this.selectedOrgId = orgId;
		this.runIfActive( new ScoreTitleUpdater( this, status ) );				
	}
}
