/*
 * Lists the schedules from the schedule service. Each one whose organisation the account manager
 * marks as shown gets a title, an on/off-duty toggle, a state text row and a divider. Every resume
 * rebuilds the rows from the current list and then asks for a refresh with a sync callback holding
 * this activity. Toggle and row ids are positions in the full list, so onFlagChanged and
 * onSelected index the schedules field directly. A selection opens ScheduleActivity with the
 * chosen schedule parceled under "BWScheduleParcelable".
 */
package com.talvolia.activities;

import android.content.Intent;
import android.os.Bundle;

import com.aware360.iDriveAware.R;
import com.talvolia.datamodel.BWSchedule;

import app.ui.BaseFragmentActivity;
import app.ui.SchedulesSyncCallback;

import parcel.ParcelableSchedule;

import java.util.ArrayList;

import app.service.AccountManager;
import app.service.OrganizationService;
import app.service.ServiceFactory;

import app.ui2.DividerFactory;
import app.ui2.HeaderFragment;
import fragments.RowFactory;
import app.ui2.TextRowFragment;
import app.ui2.ToggleRowFragment;

import app.core.FlagListener;
import app.core.SelectionListener;

public class SchedulesActivity extends BaseFragmentActivity implements SelectionListener, FlagListener {

	/**
	 * Replaced on every reload; row ids index into this list.
	 */
	public ArrayList schedules;
	public static final int defaultPosition = 0;

	public SchedulesActivity() {
		schedules = new ArrayList();
	}

	@Override
	public final void onLayoutReady() {
		// The layout-ready callback navigates back with the slide transition.
		onBackPressed();
	}

	@Override
	public final void onDataReady() {

	}

	@Override 
	public final void onContainerReady( ServiceFactory containerFactory ) {        
		clearTopLayout();        
		clearScrollableLayout();         	
		showHeaderFragment( HeaderFragment.newInstance( getResources().getString( R.string.Schedules ), true, 0 ) );        
	}

	
	public final void reloadSchedules() {      	
		schedules = getScheduleService().getSchedules();        
         
		clearScrollableLayout();

		AccountManager ds = getNotificationService();
		
        // i counts hidden schedules too, so ids can skip numbers: if only schedules 0 and 2 are
        // shown, their rows carry ids 0 and 2.
        for ( int i = 0; i < schedules.size(); i++ ) {

        	BWSchedule schedule = (BWSchedule) schedules.get( i );
        
        	if ( !ds.isScheduleShown( schedule.getOrgId() ) )
        		continue;
        	
        	showInScrollable( RowFactory.titleRow(  schedule.getName(), false)) ;
            
    		boolean onDuty = schedule.isOnDutyNow();
    		
    		// The toggle's label and checked state both come from isOnDutyNow at reload time.
    		showInScrollable( ToggleRowFragment.newInstance( i, getResources().getString( onDuty ? R.string.on_duty : R.string.off_duty ), onDuty ) );
            showInScrollable( TextRowFragment.newSimpleInstance( i, schedule.getScheduleStateText( this ), true ) );
            showInScrollable( new DividerFactory() );
        }
    }

	@Override
	public final void onBackPressed() {
		super.onBackPressed();        
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}    

	@Override
	public final void onResumeFragments(){
		super.onResumeFragments();
		// Rows are rebuilt from the service's current list before the refresh is requested.
		reloadSchedules();
		getScheduleService().refreshSchedules( new SchedulesSyncCallback( this ), false );
	}
			
	@Override
	public final void onFlagChanged( int index, boolean newValue ) {

		// Bounds-checks the row id. Checked forces on duty and unchecked forces off duty, unlike
		// the work-hours mapping on the single-schedule screen. The rows are then rebuilt so the
		// label matches.
		if ( schedules.size() > index ) {
			 
			BWSchedule schedule = (BWSchedule) schedules.get( index );
			
			(( OrganizationService) getServiceContainer().getService( 2 ) )
				.overrideSchedule( schedule, newValue ? 
						BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_ON_DUTY : BWSchedule.ScheduleStateEnum.SCHEDULE_STATE_FORCE_OFF_DUTY );
			reloadSchedules();
		}
	}

	@Override
	public final void onSelected( int page ) {        	        
    	if ( schedules.size() > page ) { 
    		BWSchedule schedule = (BWSchedule) schedules.get( page );
    		
		    Intent intent = new Intent( this, ScheduleActivity.class );
		    Bundle bundle = new Bundle();
		    // ScheduleActivity reads this key and returns early if it is absent.
		    bundle.putParcelable( "BWScheduleParcelable", new ParcelableSchedule( schedule ) );
		    intent.putExtras( bundle );	            
	
		    startActivity(intent);
	        overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    	}
    }
}
