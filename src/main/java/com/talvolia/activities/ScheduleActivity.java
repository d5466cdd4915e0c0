/*
 * Shows one schedule passed in the intent as a ParcelableSchedule, with a work-hours toggle and
 * its hours. It also looks for a suggested schedule of the same organisation in the organisation
 * service's stale list. Only when one is found does it add two tabs, the suggested hours and an
 * apply-suggestion fragment. The toggle is matched by id 231 in onFlagChanged, and the tabs by
 * listener id 765 in onSizeChanged. Schedule callbacks later rebind the used hours and keep the
 * apply fragment's copy of the used schedule current.
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWSchedule;

import app.ui.BaseFragmentActivity;

import parcel.ParcelableSchedule;

import java.util.ArrayList;

import app.service.OrganizationService;
import app.service.ServiceFactory;

import app.ui2.ApplySuggestedScheduleFragment;
import app.ui2.HeaderFragment;
import fragments.RowFactory;
import app.ui2.SegmentedControlFragment;
import app.ui2.ToggleRowFragment;
import app.ui2.WorkHoursFragment;

import app.core.FlagListener;
import app.core.ScheduleListener;
import app.core.ScheduleListener2;
import app.core.SizeListener;

public class ScheduleActivity extends BaseFragmentActivity implements FlagListener, ScheduleListener2, ScheduleListener, SizeListener {

	/**
	 * The suggested schedule and the tab, suggested-hours and apply fragments stay null when no
	 * stale schedule shares the used schedule's org id.
	 */
	public BWSchedule usedSchedule;
	public BWSchedule suggestedSchedule;
	public WorkHoursFragment suggestedScheduleFragment;
	public WorkHoursFragment usedScheduleFragment;
	public ApplySuggestedScheduleFragment suggestionFragment;
	public SegmentedControlFragment scheduleTabsFragment;
	
	public ScheduleActivity() {}
	
	@Override 
	public final void onContainerReady( ServiceFactory containerFactory ) {
		clearTopLayout();
		clearScrollableLayout();		
    	clearBottomLayout();  
    	
    	Intent intent = getIntent();
    	     	
    	ParcelableSchedule parcelableSchedule = intent.getParcelableExtra( "BWScheduleParcelable" );
    	// A missing parcel or null schedule returns with every region already cleared, so the
    	// screen stays blank.
    	if ( parcelableSchedule == null ) return;
    			
    	BWSchedule schedule = (BWSchedule) parcelableSchedule.value;
    	if ( schedule == null ) return;
    	  
    	this.usedSchedule = schedule;
    	
    	// look up the suggested schedule of the same organisation
    	OrganizationService organizationService = (OrganizationService) getServiceContainer().getService( 2 );
    	int orgId = schedule.getOrgId();
    	ArrayList<BWSchedule> suggestedSchedules = organizationService.staleSchedules;
    	BWSchedule found = null;
    	// Holds the shared list's lock during the scan, and the first match wins: with two stale
    	// schedules for org 7, the earlier one in list order is used.
    	synchronized ( suggestedSchedules ) {
    		for ( BWSchedule candidate : organizationService.staleSchedules ) {
    			if ( candidate.getOrgId() == orgId ) {
    				found = candidate;
    				break;
    			}
    		}
    	}
    	suggestedSchedule = found;
			                                 
    	showHeaderFragment( HeaderFragment.newInstance( schedule.getName(), true, 0 ) ); // View 1: title   	
    	showInScrollable( RowFactory.spacer("", false, true, (int)this.getResources().getDimension( R.dimen.view_size_10_dip )));    	
    	// Id 231 is the index onFlagChanged checks. The toggle starts checked only when the state
    	// is SCHEDULE_STATE_USE_WORK_HOURS.
    	showInScrollable( ToggleRowFragment.newInstance( 231, 
       			                                 getResources().getString( R.string.use_work_hours ), 	
       			                                 schedule.getState() == BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS) );  // View 2: use work hours toggle
    	showInScrollable( RowFactory.spacer("", false, true, (int)this.getResources().getDimension( R.dimen.view_size_15_dip )));
    	
    	if ( suggestedSchedule != null ) {
    		
    		int initialTabIndex = 0;    	    
    		String myScheduleTitle = getResources().getString( R.string.My_shedule );
    		String expectedHoursTitle = getResources().getString( R.string.Expected_hours );
    		SegmentedControlFragment tabsFragment = new SegmentedControlFragment();
    		Bundle args = new Bundle();
    		// 765 is the id onSizeChanged filters on; tab 0 is titled with the My_shedule string
    		// and tab 1 with Expected_hours.
    		args.putInt( "KeyListenerId", 765 );
    		args.putInt( "KeyInitialCheckIndex", initialTabIndex );
    		if ( myScheduleTitle != null && expectedHoursTitle != null ) {
    			args.putString( "KeyTitle0", myScheduleTitle );
    			args.putString( "KeyTitle1", expectedHoursTitle );
    			tabsFragment.setArguments( args );
    		} else {
    			tabsFragment = null;
    		}
    		scheduleTabsFragment = tabsFragment;
    		       		       		
    		showInScrollable( scheduleTabsFragment ); // View 3: Schedule Tabs
        	showInScrollable( RowFactory.spacer("", false, true, (int)this.getResources().getDimension( R.dimen.view_size_5_dip )));
        	showInScrollable( suggestedScheduleFragment = WorkHoursFragment.newInstance( suggestedSchedule )); // View 4: suggested schedule hours        
        	replaceFragment( suggestedScheduleFragment ); 
    	}
    	
    	// The used schedule's hours are always added, after the suggested hours when those exist.
    	showInScrollable( usedScheduleFragment = WorkHoursFragment.newInstance( usedSchedule ));		        
    	if (suggestedSchedule != null) {
    		ApplySuggestedScheduleFragment applyFragment = new ApplySuggestedScheduleFragment();
    		Bundle args = new Bundle();
    		if ( usedSchedule != null ) {
    			// Both schedules are handed over as ParcelableSchedule arguments under separate
    			// keys.
    			args.putParcelable( "KeyScheduleUsed", new ParcelableSchedule( usedSchedule ) );
    			args.putParcelable( "KeyScheduleSuggested", new ParcelableSchedule( suggestedSchedule ) );
    			applyFragment.setArguments( args );
    		} else {
    			applyFragment = null;
    		}
    		showInScrollable( suggestionFragment = applyFragment ); 
    	}
	}

	@Override
	public final void onFlagChanged( int index, boolean newValue ) {
		// Checked maps to SCHEDULE_STATE_USE_WORK_HOURS and unchecked to
		// SCHEDULE_STATE_FORCE_ON_DUTY. Other indices are ignored.
		if( index == 231 && usedSchedule != null ) {
			( ( OrganizationService ) getServiceContainer().getService( 2 ) ).overrideSchedule( usedSchedule, newValue ?
					BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_USE_WORK_HOURS : BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY );
		}
	}

	@Override
	public final void onLayoutReady() {
		// The layout-ready callback navigates back, with the slide transition from onBackPressed.
		onBackPressed();
	}

	@Override
	public final void onDataReady() {		
	}
		
	@Override
	public final void onScheduleReceived(BWSchedule schedule) {
		// Rebinds the used hours. If any tab is checked (checked id not -1), it selects tab 0 and
		// reports index 0 to the tab fragment's listener under its own listener id.
		usedScheduleFragment.bindSchedule( schedule );
		SegmentedControlFragment tabsFragment = scheduleTabsFragment;
		if ( tabsFragment.segmentGroup.getCheckedRadioButtonId() != -1 ) {
			tabsFragment.checkOption( 0 );
			tabsFragment.listener.onSizeChanged( tabsFragment.listenerId, 0 );
		}
	}

	@Override
	public final void onSchedule(BWSchedule schedule) {
		// Only non-suggested schedules are passed on, and only when an apply fragment exists; the
		// fragment then recomputes its apply visibility.
		if ( suggestionFragment != null && !schedule.getSuggested() ) {
			suggestionFragment.usedSchedule = schedule;
			suggestionFragment.updateApplyVisibility();
		}
	}
		
	@Override
	public final void onSizeChanged( int listenerId, int newSize ) {		
		// The tab index arrives as newSize. Index 0 calls replaceFragment on the suggested hours
		// and addFragment on the used hours; index 1 does the reverse. Other values and listener
		// ids are ignored.
		if ( listenerId == 765 ) {
			if ( newSize == 0 ) {
				replaceFragment( suggestedScheduleFragment );
				addFragment( usedScheduleFragment );				
			} else if ( newSize == 1 ) {
				replaceFragment( usedScheduleFragment );
				addFragment( suggestedScheduleFragment );
			}				
		}				
	}
	
	@Override
	public final void onBackPressed() {
		super.onBackPressed();        
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
