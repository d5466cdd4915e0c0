/*
 * Builds a job's detail screen from the job found by the "KeyJobId" argument. setupViews first
 * links each collapsible section header to a listener that shows or hides that section's content.
 * When a job and a context exist, it then fills the details, trigger-event and task lists with
 * child fragments, in separate transactions that are each committed and executed at once. People
 * the job refers to are gathered into a map keyed by identity id, and their names are requested
 * afterwards through the organization service. Two broadcast receivers call back into this
 * fragment through the shared job field: the job-update receiver lives from setupViews to
 * onDestroy, and the info-item receiver from onResume to onPause.
 */
package com.talvolia.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aware360.iDriveAware.R;
import com.talvolia.activities.AddVehicleToJobActivity;
import com.talvolia.activities.IdentityVehicleActivity;
import com.talvolia.datamodel.BWAddress;
import com.talvolia.datamodel.BWJob;
import com.talvolia.datamodel.BWJobTask;
import com.talvolia.datamodel.BWJobTaskBoolean;
import com.talvolia.datamodel.BWJobTaskDate;
import com.talvolia.datamodel.BWJobTaskNumber;
import com.talvolia.datamodel.BWJobTaskSection;
import com.talvolia.datamodel.BWJobTaskText;
import com.talvolia.datamodel.BWJobTaskTextEnum;
import com.talvolia.datamodel.BWVehicleIdentity;
import com.mivaren.context.FleetManager;
import com.mivaren.context.JobTask;

import app.journey.JourneyFetchHandler;
import app.journey.JourneyManager;
import app.journey2.JourneyAdapter;
import app.service.JobRepository;
import app.service.OrganizationService;
import app.service.ServiceFactory;
import app.ui.BaseFragmentActivity;
import app.ui2.BaseFragment;
import app.ui2.DividerFactory;
import app.ui2.JobJourneyObserver;
import app.ui2.JobInfoItemReceiver;
import app.ui2.JobTaskFragment;
import app.ui2.JobUpdateReceiver;
import app.ui2.PersonalInfoCallback2;

import app.util.StringUtils;
import parcel.VehicleIdentityParcel;
import broadcast.BroadcastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class JobInfoFragment extends BaseFragment {

	/**
	 * Non-null only between onResume and onPause; null means no info-item receiver is registered.
	 */
	public JobInfoItemReceiver infoItemReceiver;
	/**
	 * Created at most once, because setupViews registers only while this is null; onDestroy
	 * unregisters it and sets it back to null.
	 */
	public JobUpdateReceiver jobUpdateReceiver;
	/**
	 * Row id for details, trigger and task rows that carry no action. The title row and an
	 * untruncated description row also pass 0.
	 */
	public static final int NO_ID = 0;

	/**
	 * Row ids for the details list. Most keyed rows are also tagged detailsKey(id), for example
	 * "details_2" for the customer row. The truncated description uses id 1, and the vehicle Edit
	 * button uses id 6.
	 */
	private static final int CUSTOMER_KEY_ID = 2;
	private static final int REPORTER_KEY_ID = 3;
	private static final int DISPATCHER_KEY_ID = 4;
	private static final int VEHICLE_KEY_ID = 5;
	/**
	 * Base for address row ids, which are ADDRESS_KEY_ID + index. Three addresses get 1000, 1001
	 * and 1002, so they never meet the small fixed ids.
	 */
	private static final int ADDRESS_KEY_ID = 1000;
	private static final int START_TIME_KEY_ID = 7;
	private static final int END_TIME_KEY_ID = 8;
	private static final int START_TIME_ESTIMATE_KEY_ID = 9;
	private static final int END_TIME_ESTIMATE_KEY_ID = 10;
	private static final int DUE_TIME_KEY_ID = 11;
	private static final int STATE_KEY_ID = 12;
	private static final int TELEMATICS_KEY_ID = 13;


	/**
	 * Stays null until setupViews finds arguments. The repository may still return null, in which
	 * case setupViews fills nothing. setupJourney, updateAttachments, updateComments and
	 * openVehicleScreen all dereference it, so they need it set first.
	 */
	public BWJob job = null;
	
	/**
	 * Builds the tag of a task row by joining the task type's string form and its template task id
	 * with an underscore. Two tasks with the same type and template id get the same tag.
	 */
	public final String taskKey(BWJobTask task) {
		return task.getJobTaskType() + "_" + task.getJobTemplateTaskId();
	}

	/**
	 * Static, and it takes the fragment explicitly. It opens the identity screen with the
	 * parcelled identity and org id, or otherwise the add-vehicle screen with the job id and org
	 * id. It needs frag.job set and the fragment attached to an activity.
	 */
	public static void openVehicleScreen(JobInfoFragment frag, boolean openIdentity) {
		BWVehicleIdentity identity = frag.job.getEntityIdentity();
		Intent intent;
		// The identity screen is opened only when it is both requested and the identity id is
		// nonzero. An id of 0 falls through to adding a vehicle, even when openIdentity is true.
		if (openIdentity && identity.getId() != 0) {
			intent = new Intent(frag.getContext(), IdentityVehicleActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("KeyVehicleIdentity", new VehicleIdentityParcel(frag.job.getEntityIdentity()));
			bundle.putInt("KeyOrgId", frag.job.getOrgId());
			intent.putExtras(bundle);
		} else {
			intent = new Intent(frag.getContext(), AddVehicleToJobActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("KEY_JOB_ID", frag.job.getId());
			bundle.putInt("KEY_ORG_ID", frag.job.getOrgId());
			intent.putExtras(bundle);
		}
		frag.startActivity(intent);
		// Called after startActivity so that the slide animation applies to the transition that
		// was just started.
		frag.getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
	}

	/**
	 * Tag for a keyed details row: detailsKey(5) gives "details_5".
	 */
	public final String detailsKey(int id) {
		final StringBuilder builder = new StringBuilder();
		builder.append("details_");
		builder.append(id);
		return builder.toString();
	}

	@Override
	public final int getLayoutId() {
		return R.layout.fragment_job_group_info_items;
	}

	/**
	 * Headers are configured before the job check, so every section can collapse and expand even
	 * when no job was loaded. The casts and getView() calls require the layout to hold each of
	 * these child fragments with its view already created.
	 */
	@Override
	public final void setupViews(final ServiceFactory serviceFactory, final View rootView) {

		final Resources resources = getResources();

		final FragmentManager fragmentManager = getChildFragmentManager();

		final JobRepository jobRepository = getJobService();

		// With no arguments, job keeps its previous value. If the key is missing, -1 is passed to
		// the repository.
		final Bundle args = getArguments();
		if (args != null) {
			int jobId = args.getInt("KeyJobId", -1);
			job = jobRepository.getJob(jobId);
		}

		final View journeyLayout = fragmentManager.findFragmentById(R.id.journey_fragment).getView();
		final LinearLayout itemsLayout = (LinearLayout)rootView.findViewById(R.id.details_list_view);
		final View linksLayout = fragmentManager.findFragmentById(R.id.links_fragment).getView();
		final LinearLayout trigger_layout = (LinearLayout) rootView.findViewById(R.id.trigger_list_view);
		final LinearLayout tasks_layout = (LinearLayout) rootView.findViewById(R.id.tasks_list_view);
		final View ll_attachments = fragmentManager.findFragmentById(R.id.attachments_fragment).getView();
		final View ll_comments = fragmentManager.findFragmentById(R.id.comments_fragment).getView();

		final SelectableHeaderFragment journeyHeader = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.journey_header_fragment);
		final SelectableHeaderFragment headerFragment = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.details_header_fragment);
		final SelectableHeaderFragment linkedHeaderFragment = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.links_header_fragment);
		final SelectableHeaderFragment headerTrigger = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.trigger_header_fragment);
		final SelectableHeaderFragment headerTasks = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.tasks_header_fragment);
		final SelectableHeaderFragment headerAttachments = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.attachments_header_fragment);
		final SelectableHeaderFragment headerComments = (SelectableHeaderFragment) fragmentManager.findFragmentById(R.id.comments_header_fragment);

		journeyHeader.configure(resources.getString(R.string.Journey), true, new JourneyVisibilityListener(journeyLayout));
		headerFragment.configure(resources.getString(R.string.Details), false, new DetailsVisibilityListener(itemsLayout));
		linkedHeaderFragment.configure(resources.getString(R.string.Linked_jobs), false, new LinksVisibilityListener(linksLayout));
		headerTrigger.configure(resources.getString(R.string.job_info_trigger_event), true, new TriggerVisibilityListener(trigger_layout));
		headerTasks.configure(resources.getString(R.string.Tasks), true, new TasksVisibilityListener(tasks_layout));
		headerAttachments.configure(resources.getString(R.string.Attachments), false, new AttachmentsVisibilityListener(ll_attachments));

		// Comments are loaded only when the section is expanded. Collapsing it hides the keyboard
		// first, which requires the host activity to be a BaseFragmentActivity.
		headerComments.configure(resources.getString(R.string.Comments), false, new SelectableHeaderFragment.SelectionListener() {
			@Override
			public void onSelectionChanged(int position, boolean isSelected) {
				CommentsFragment commentsFragment = (CommentsFragment) fragmentManager.findFragmentById(R.id.comments_fragment);
				if (isSelected) {
					commentsFragment.loadComments();
					ll_comments.setVisibility(View.VISIBLE);
				} else {
					((BaseFragmentActivity) getActivity()).hideKeyboard();
					ll_comments.setVisibility(View.GONE);
				}
			}
		});

		final Context context = getContext();
		// Everything below depends on the job and on a context for strings and formatting. Without
		// them, only the header wiring above takes effect.
		if (job != null && context != null) {

			// Shows or hides the journey section before the list transactions start.
			setupJourney(fragmentManager, rootView);

			final OrganizationService organizationService = (OrganizationService) ServiceFactory.getInstance(getContext()).getService(2);

			// people whose names are fetched from the organization service
			final HashMap<Long, List<String>> requestInfo = new HashMap<>();

			// Shown for an empty description and for a customer, reporter or dispatcher whose
			// identity id is 0.
			final String NA = context.getString(R.string.NA);

			// Add items to the list of details
			FragmentTransaction transaction = fragmentManager.beginTransaction();

			// Add a divider
			Fragment divider = DividerFactory.create(R.dimen.view_size_1_dip);
			// The details list starts with a thin divider. The task list instead ends with one.
			transaction.add(R.id.details_list_view, divider, null);

			// Title
			String title = resources.getString(R.string.Title);
			// The title is always shown, with id 0 and no click style.
			Fragment fragment = InfoItemTextFragment.newInstance(title, job.getTitle(), 0, InfoItemTextFragment.ClickStyle._none_);
			transaction.add(R.id.details_list_view, fragment, null);

			// Description

			String summary;
			boolean truncated;
			InfoItemTextFragment.ClickStyle clickStyle;
			// Empty description shows NA. Up to 200 characters it is shown whole. Otherwise it
			// shows the first 200 characters plus "...", so a 250-character text shows as 203.
			// Only a truncated row gets id 1 and an arrow.
			if (job.getDescription().length() == 0)
			{
				summary = NA;
				truncated = false;
				clickStyle = InfoItemTextFragment.ClickStyle._none_;
			} else if (job.getDescription().length() <= 200)
			{
				summary = job.getDescription();
				truncated = false;
				clickStyle = InfoItemTextFragment.ClickStyle._none_;
			} else {
				summary = job.getDescription().substring(0, 200) + "...";
				truncated = true;
				clickStyle = InfoItemTextFragment.ClickStyle._arrow_;
			}
			String description = resources.getString(R.string.Description);
			fragment = InfoItemTextFragment.newInstance(description, summary, truncated?1:0, clickStyle);
			transaction.add(R.id.details_list_view, fragment, null);

			// Customer
			if (job.hasCustomer()) {

				// A nonzero customer id gets an empty value and an arrow, and is queued for a name
				// lookup with its private keys. Id 0 shows NA without an arrow.
				if (job.getCustomerIdentity().getId() != 0L) {
					long id = job.getCustomerIdentity().getId();
					// The map holds one entry per id: if the same person is also reporter or
					// dispatcher, the later put replaces the keys, and only one request is made
					// for that id.
					requestInfo.put(id, job.getCustomerIdentity().getPrivateKeys());
					String customer = resources.getString(R.string.job_info_client);
					fragment = InfoItemTextFragment.newInstance(customer, "", CUSTOMER_KEY_ID, InfoItemTextFragment.ClickStyle._arrow_);
				} else {
					String customer = resources.getString(R.string.job_info_client);
					fragment = InfoItemTextFragment.newInstance(customer, NA, CUSTOMER_KEY_ID, InfoItemTextFragment.ClickStyle._none_);
				}

				// Tagged "details_2". The row exists only when hasCustomer() is true.
				transaction.add(R.id.details_list_view, fragment, detailsKey(CUSTOMER_KEY_ID));
			}


			// Reported By
			if (job.getCreatorIdentity().getId() != 0L) {
				long id = job.getCreatorIdentity().getId();
				requestInfo.put(id, job.getCreatorIdentity().getPrivateKeys());
				String reported_by = resources.getString(R.string.job_info_reporter);
				fragment = InfoItemTextFragment.newInstance(reported_by, "", REPORTER_KEY_ID, InfoItemTextFragment.ClickStyle._arrow_);
			} else {
				String reported_by = resources.getString(R.string.job_info_reporter);
				fragment = InfoItemTextFragment.newInstance(reported_by, NA, REPORTER_KEY_ID, InfoItemTextFragment.ClickStyle._none_);
			}
			// Unlike the customer row, the reporter row is added for every job and tagged
			// "details_3". The dispatcher row below follows the same pattern with "details_4".
			transaction.add(R.id.details_list_view, fragment, detailsKey(REPORTER_KEY_ID));

			// Dispatcher
			if (job.getDispatcherIdentity().getId() != 0L) {
				long id = job.getDispatcherIdentity().getId();
				requestInfo.put(id, job.getDispatcherIdentity().getPrivateKeys());
				String dispatcher = resources.getString(R.string.job_info_dispatcher);
				fragment = InfoItemTextFragment.newInstance(dispatcher, "", DISPATCHER_KEY_ID, InfoItemTextFragment.ClickStyle._arrow_);
			} else {
				String dispatcher = resources.getString(R.string.job_info_dispatcher);
				fragment = InfoItemTextFragment.newInstance(dispatcher, NA, DISPATCHER_KEY_ID, InfoItemTextFragment.ClickStyle._none_);
			}
			transaction.add(R.id.details_list_view, fragment, detailsKey(DISPATCHER_KEY_ID));

			// vehicle
			if (job.hasEntity()) {
				// The vehicle row appears only when the job has an entity. It always has an arrow
				// and the tag "details_5".
				String vehicle = resources.getString(R.string.job_info_vehicle);
				String identityEntityName = job.getEntityNameString(context);
				String button_label;
				int button_id;
				int text_color;
				// An editable entity gets an Edit label with button id 6 and blue text. Otherwise
				// the label is empty, the button id is -1 and the text is dark gray.
				if (job.canEditEntity(context)) {
					button_label = resources.getString(R.string.Edit);
					button_id = 6;
					text_color = R.color.blue_2;
				}
				else {
					button_label = "";
					button_id = -1;
					text_color = R.color.dark_gray;
				}
				fragment = InfoItemTextFragment.newInstance(vehicle, identityEntityName, VEHICLE_KEY_ID, InfoItemTextFragment.ClickStyle._arrow_, R.color.dark_gray, R.color.dark_gray, button_label, button_id, text_color, 0);
				transaction.add(R.id.details_list_view, fragment, detailsKey(VEHICLE_KEY_ID));
			}

			// Addresses

			if (job.isOffsite())
			{
				// Addresses are listed only for offsite jobs. Each untagged row's title is built
				// from its index and the total count, and its id is ADDRESS_KEY_ID + index.
				int addressCount = job.getAddresses().size();
				for (int i = 0; i < addressCount; i++)
				{
					BWAddress address = job.getAddresses().get(i);
					final CharSequence kAddressTitle = address.getAddressTitleMultilineString(i, addressCount, getContext());
					final CharSequence kAddressDescription = address.getAddressMultilineString(getContext());
					fragment = InfoItemTextFragment.newInstance(kAddressTitle, kAddressDescription, ADDRESS_KEY_ID + i, InfoItemTextFragment.ClickStyle._arrow_);
					transaction.add(R.id.details_list_view, fragment, null);
				}
			}

			// dates
			if (job.isSchedulable()) {
				// Schedulable jobs show start and end times. When the dates are editable, these
				// rows get a pen, their own ids and tags; otherwise they get NO_ID and no tag.
				if (job.canEditDates(context)) {
					String start_time = resources.getString(R.string.job_info_start_time);
					fragment = InfoItemTextFragment.newInstance(start_time, job.getStartDateString(context), START_TIME_KEY_ID, InfoItemTextFragment.ClickStyle._pen_);
					transaction.add(R.id.details_list_view, fragment, detailsKey(START_TIME_KEY_ID));

					String end_time = resources.getString(R.string.job_info_end_time);
					fragment = InfoItemTextFragment.newInstance(end_time, job.getEndDateString(context), END_TIME_KEY_ID, InfoItemTextFragment.ClickStyle._pen_);
					transaction.add(R.id.details_list_view, fragment, detailsKey(END_TIME_KEY_ID));
				} else {
					String start_time = resources.getString(R.string.job_info_start_time);
					fragment = InfoItemTextFragment.newInstance(start_time, job.getStartDateString(context), NO_ID, InfoItemTextFragment.ClickStyle._none_);
					transaction.add(R.id.details_list_view, fragment, null);

					String end_time = resources.getString(R.string.job_info_end_time);
					fragment = InfoItemTextFragment.newInstance(end_time, job.getEndDateString(context), NO_ID, InfoItemTextFragment.ClickStyle._none_);
					transaction.add(R.id.details_list_view, fragment, null);
				}
			} else {
				// Other jobs show a due date plus an estimate row. Only the due date becomes
				// editable; the estimate row is the same in both branches.
				if (job.canEditDates(context)) {
					String due_date = resources.getString(R.string.job_info_due_date);
					fragment = InfoItemTextFragment.newInstance(due_date, job.getDueDateString(context), DUE_TIME_KEY_ID, InfoItemTextFragment.ClickStyle._pen_);
					transaction.add(R.id.details_list_view, fragment, detailsKey(DUE_TIME_KEY_ID));

					// Estimated time
					String estimate_title = resources.getString(R.string.job_info_estimate);
					// Formats the job's estimated minutes into the job_info_x_min string.
					String estimate_value = resources.getString(R.string.job_info_x_min, job.getTimeEstimateMinutes());
					fragment = InfoItemTextFragment.newInstance(estimate_title, estimate_value, NO_ID, InfoItemTextFragment.ClickStyle._none_);
					transaction.add(R.id.details_list_view, fragment, null);
				} else {
					String due_date = resources.getString(R.string.job_info_due_date);
					fragment = InfoItemTextFragment.newInstance(due_date, job.getDueDateString(context), NO_ID, InfoItemTextFragment.ClickStyle._none_);
					transaction.add(R.id.details_list_view, fragment, null);

					// Estimated time
					String estimate_title = resources.getString(R.string.job_info_estimate);
					String estimate_value = resources.getString(R.string.job_info_x_min, job.getTimeEstimateMinutes());
					fragment = InfoItemTextFragment.newInstance(estimate_title, estimate_value, NO_ID, InfoItemTextFragment.ClickStyle._none_);
					transaction.add(R.id.details_list_view, fragment, null);
				}
			}

			// Estimated start and end rows are added on top of the rows above whenever the job has
			// a time estimate. They follow the same editable-or-plain rule.
			if (job.hasTimeEstimate()) {
				if (job.canEditDates(context)) {
					String start_estimate = resources.getString(R.string.job_info_start_time_estimate);
					fragment = InfoItemTextFragment.newInstance(start_estimate, job.getStartDateEstimateString(context), START_TIME_ESTIMATE_KEY_ID, InfoItemTextFragment.ClickStyle._pen_);
					transaction.add(R.id.details_list_view, fragment, detailsKey(START_TIME_ESTIMATE_KEY_ID));

					String end_estimate = resources.getString(R.string.job_info_end_time_estimate);
					fragment = InfoItemTextFragment.newInstance(end_estimate, job.getEndDateEstimateString(context), END_TIME_ESTIMATE_KEY_ID, InfoItemTextFragment.ClickStyle._pen_);
					transaction.add(R.id.details_list_view, fragment, detailsKey(END_TIME_ESTIMATE_KEY_ID));
				} else {
					String start_estimate = resources.getString(R.string.job_info_start_time_estimate);
					fragment = InfoItemTextFragment.newInstance(start_estimate, job.getStartDateEstimateString(context), NO_ID, InfoItemTextFragment.ClickStyle._none_);
					transaction.add(R.id.details_list_view, fragment, null);

					String end_estimate = resources.getString(R.string.job_info_end_time_estimate);
					fragment = InfoItemTextFragment.newInstance(end_estimate, job.getEndDateEstimateString(context), NO_ID, InfoItemTextFragment.ClickStyle._none_);
					transaction.add(R.id.details_list_view, fragment, null);
				}
			}

			// State
			final String kStateString = BWJob.getStateString(context, job.state());
			String state = resources.getString(R.string.job_info_state);
			// The state row always has a pen, id 12 and the tag "details_12", whether or not the
			// dates can be edited.
			fragment = InfoItemTextFragment.newInstance(state, kStateString, STATE_KEY_ID, InfoItemTextFragment.ClickStyle._pen_);
			transaction.add(R.id.details_list_view, fragment, detailsKey(STATE_KEY_ID));

			// done filling up the fragments
			transaction.commit();
			// Runs the transaction at once, so the rows are attached before the name request is
			// made and before the later transactions run.
			fragmentManager.executePendingTransactions();

			// fetch the names of the referenced people
			if (requestInfo.size() > 0)
				organizationService.fetchPersonalInfoMap(requestInfo, new PersonalInfoCallback2(this, context));

			((JobLinksFragment) fragmentManager.findFragmentById(R.id.links_fragment)).showLinks(job.getId());

			// trigger event
			if(!job.hasTelematicsEvent()) {
				// Hides the whole trigger section, header included, not just its list.
				View telematicsLayout = rootView.findViewById(R.id.trigger_linear_layout);
				telematicsLayout.setVisibility(View.GONE);
			}
			else {
				// The trigger rows go into their own list container, so they need a separate
				// transaction.
				FragmentTransaction triggerTransaction = fragmentManager.beginTransaction();

				// Add a divider
				divider = DividerFactory.create(R.dimen.view_size_1_dip);
				triggerTransaction.add(R.id.trigger_list_view, divider, null);

				// Type
				String title1 = resources.getString(R.string.Type);
				Fragment type_fragment = InfoItemTextFragment.newInstance(title1, job.getTelematicsEventTypeString(context), NO_ID, InfoItemTextFragment.ClickStyle._none_);
				triggerTransaction.add(R.id.trigger_list_view, type_fragment, null);

				// Date
				title1 = resources.getString(R.string.Date);
				type_fragment = InfoItemTextFragment.newInstance(title1, job.getTelematicsEventTimeString(context), NO_ID, InfoItemTextFragment.ClickStyle._none_);
				triggerTransaction.add(R.id.trigger_list_view, type_fragment, null);

				// Details
				title1 = resources.getString(R.string.Details);
				// Only this trigger row gets an id (13) and an arrow. None of the three trigger
				// rows is tagged.
				type_fragment = InfoItemTextFragment.newInstance(title1, "", TELEMATICS_KEY_ID, InfoItemTextFragment.ClickStyle._arrow_);
				triggerTransaction.add(R.id.trigger_list_view, type_fragment, null);


				// done filling up the fragments
				triggerTransaction.commit();
				fragmentManager.executePendingTransactions();
			}

			// setup tasks list
			List<BWJobTask> job_tasks = job.getTasks();
			// A job with no tasks hides the whole task section instead of leaving an empty list.
			if (job_tasks.isEmpty()) {
				View taskslayout = rootView.findViewById(R.id.tasks_linear_layout);
				taskslayout.setVisibility(View.GONE);
			} else {
				FragmentTransaction taskTransaction = fragmentManager.beginTransaction();

				// Each task becomes a JobTaskFragment. Its arguments hold the shared keys plus one
				// type-specific value key: boolean, date, string, string list, number, or info for
				// sections.
				for (BWJobTask task : job_tasks) {
					final int kJobId = job.getId();
					final boolean jobUsesPoints = job.hasPoints();

					Fragment taskFragment = null;
					switch (task.getJobTaskType()) {
						case _boolean_: {
							final BWJobTaskBoolean kTask = (BWJobTaskBoolean) task;
							final int kTaskId = kTask.getId();
							final int kJobTemplateTaskId = kTask.getJobTemplateTaskId();
							final String kJobTemplateTaskTitle = kTask.getTitle();
							final JobTask.JobTaskType kTaskType = kTask.getJobTaskType();
							final String kTitle = kTask.getTitleString();
							final String kDescription = kTask.getDescription();
							final boolean kValueBoolean = kTask.getValueOrDefault();
							final BWJobTask.CollapsedState kIsCollapsed = kTask.getCollapsedState();
							final int kDepth = kTask.getDepth();

							taskFragment = new JobTaskFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("KeyJobId", kJobId);
							bundle.putInt("KeyTaskId", kTaskId);
							bundle.putInt("KeyTempTaskId", kJobTemplateTaskId);
							bundle.putString("KeyTempTaskTitle", kJobTemplateTaskTitle);
							// The type is stored as its ordinal, so reordering the JobTaskType
							// constants changes the stored numbers.
							bundle.putInt("KeyTaskType", kTaskType.ordinal());
							bundle.putString("KeyTitle", kTitle);
							bundle.putString("KeyDesc", kDescription);
							bundle.putBoolean("KeyValueBoolean", kValueBoolean);
							// The collapsed state is also stored as an ordinal, with the same
							// dependency on its constant order.
							bundle.putInt("KeyIsCollapsed", kIsCollapsed.ordinal());
							bundle.putInt("KeyDepth", kDepth);
							taskFragment.setArguments(bundle);
							break;
						}
						case _date_: {
							final BWJobTaskDate kTask = (BWJobTaskDate) task;
							final int kTaskId = kTask.getId();
							final int kJobTemplateTaskId = kTask.getJobTemplateTaskId();
							final String kJobTemplateTaskTitle = kTask.getTitle();
							final JobTask.JobTaskType kTaskType = kTask.getJobTaskType();
							final String kTitle = kTask.getTitleString();
							final String kDescription = kTask.getDescription();
							final long kValueDate = kTask.getValueOrDefault();
							final BWJobTask.CollapsedState kIsCollapsed = kTask.getCollapsedState();
							final int kDepth = kTask.getDepth();

							taskFragment = new JobTaskFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("KeyJobId", kJobId);
							bundle.putInt("KeyTaskId", kTaskId);
							bundle.putInt("KeyTempTaskId", kJobTemplateTaskId);
							bundle.putString("KeyTempTaskTitle", kJobTemplateTaskTitle);
							bundle.putInt("KeyTaskType", kTaskType.ordinal());
							bundle.putString("KeyTitle", kTitle);
							bundle.putString("KeyDesc", kDescription);
							bundle.putLong("KeyValueDate", kValueDate);
							bundle.putInt("KeyIsCollapsed", kIsCollapsed.ordinal());
							bundle.putInt("KeyDepth", kDepth);
							taskFragment.setArguments(bundle);
							break;
						}
						case _text_enum_: {
							final BWJobTaskTextEnum kTask = (BWJobTaskTextEnum) task;
							final int kTaskId = kTask.getId();
							final int kJobTemplateTaskId = kTask.getJobTemplateTaskId();
							final String kJobTemplateTaskTitle = kTask.getTitle();
							final JobTask.JobTaskType kTaskType = kTask.getJobTaskType();
							final String kTitle = kTask.getTitleString();
							final String kDescription = kTask.getDescription();
							final String kValueString = kTask.getValueOrDefault();
							final List<String> kValuesString = kTask.getValues();
							final BWJobTask.CollapsedState kIsCollapsed = kTask.getCollapsedState();
							final int kDepth = kTask.getDepth();

							taskFragment = new JobTaskFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("KeyJobId", kJobId);
							bundle.putInt("KeyTaskId", kTaskId);
							bundle.putInt("KeyTempTaskId", kJobTemplateTaskId);
							bundle.putString("KeyTempTaskTitle", kJobTemplateTaskTitle);
							bundle.putInt("KeyTaskType", kTaskType.ordinal());
							bundle.putString("KeyTitle", kTitle);
							bundle.putString("KeyDesc", kDescription);
							bundle.putString("KeyValueString", kValueString);
							// Copied because putStringArrayList takes an ArrayList. getValues()
							// must not return null, or the copy throws.
							bundle.putStringArrayList("KeyValuesString", new ArrayList<>(kValuesString));
							bundle.putInt("KeyIsCollapsed", kIsCollapsed.ordinal());
							bundle.putInt("KeyDepth", kDepth);
							taskFragment.setArguments(bundle);
							break;
						}
						case _number_: {
							final BWJobTaskNumber kTask = (BWJobTaskNumber) task;
							final int kTaskId = kTask.getId();
							final int kJobTemplateTaskId = kTask.getJobTemplateTaskId();
							final String kJobTemplateTaskTitle = kTask.getTitle();
							final JobTask.JobTaskType kTaskType = kTask.getJobTaskType();
							final String kTitle = kTask.getTitleString();
							final String kDescription = kTask.getDescription();
							final double kValueNumber = kTask.getValueOrDefault();
							final BWJobTask.CollapsedState kIsCollapsed = kTask.getCollapsedState();
							final int kDepth = kTask.getDepth();

							taskFragment = new JobTaskFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("KeyJobId", kJobId);
							bundle.putInt("KeyTaskId", kTaskId);
							bundle.putInt("KeyTempTaskId", kJobTemplateTaskId);
							bundle.putString("KeyTempTaskTitle", kJobTemplateTaskTitle);
							bundle.putInt("KeyTaskType", kTaskType.ordinal());
							bundle.putString("KeyTitle", kTitle);
							bundle.putString("KeyDesc", kDescription);
							bundle.putDouble("KeyValueNumber", kValueNumber);
							bundle.putInt("KeyIsCollapsed", kIsCollapsed.ordinal());
							bundle.putInt("KeyDepth", kDepth);
							taskFragment.setArguments(bundle);
							break;
						}
						case _text_: {
							final BWJobTaskText kTask = (BWJobTaskText) task;
							final int kTaskId = kTask.getId();
							final int kJobTemplateTaskId = kTask.getJobTemplateTaskId();
							final String kJobTemplateTaskTitle = kTask.getTitle();
							final JobTask.JobTaskType kTaskType = kTask.getJobTaskType();
							final String kTitle = kTask.getTitleString();
							final String kDescription = kTask.getDescription();
							final String kValueString = kTask.getValueOrDefault();
							final BWJobTask.CollapsedState kIsCollapsed = kTask.getCollapsedState();
							final int kDepth = kTask.getDepth();

							taskFragment = new JobTaskFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("KeyJobId", kJobId);
							bundle.putInt("KeyTaskId", kTaskId);
							bundle.putInt("KeyTempTaskId", kJobTemplateTaskId);
							bundle.putString("KeyTempTaskTitle", kJobTemplateTaskTitle);
							bundle.putInt("KeyTaskType", kTaskType.ordinal());
							bundle.putString("KeyTitle", kTitle);
							bundle.putString("KeyDesc", kDescription);
							bundle.putString("KeyValueString", kValueString);
							bundle.putInt("KeyIsCollapsed", kIsCollapsed.ordinal());
							bundle.putInt("KeyDepth", kDepth);
							taskFragment.setArguments(bundle);
							break;
						}
						case _section_: {
							final BWJobTaskSection kTask = (BWJobTaskSection) task;
							final int kTaskId = kTask.getId();
							final int kJobTemplateTaskId = kTask.getJobTemplateTaskId();
							final String kJobTemplateTaskTitle = kTask.getTitle();
							final JobTask.JobTaskType kTaskType = kTask.getJobTaskType();
							final String kTitle = kTask.getTitleString();
							// Only section rows get an info string, and it depends on whether the
							// job uses points.
							final String kInfo = kTask.getInfoString(context, jobUsesPoints);
							final String kDescription = kTask.getDescription();
							final BWJobTask.CollapsedState kIsCollapsed = kTask.getCollapsedState();
							final int kDepth = kTask.getDepth();

							taskFragment = new JobTaskFragment();
							Bundle bundle = new Bundle();
							bundle.putInt("KeyJobId", kJobId);
							bundle.putInt("KeyTaskId", kTaskId);
							bundle.putInt("KeyTempTaskId", kJobTemplateTaskId);
							bundle.putString("KeyTempTaskTitle", kJobTemplateTaskTitle);
							bundle.putInt("KeyTaskType", kTaskType.ordinal());
							bundle.putString("KeyTitle", kTitle);
							bundle.putString("KeyInfo", kInfo);
							bundle.putString("KeyDesc", kDescription);
							bundle.putInt("KeyIsCollapsed", kIsCollapsed.ordinal());
							bundle.putInt("KeyDepth", kDepth);
							taskFragment.setArguments(bundle);
							break;
						}
					}

					// Each row is tagged with taskKey, so a task row can be found again by its
					// type and template id.
					if (taskFragment != null)
						taskTransaction.add(R.id.tasks_list_view, taskFragment, taskKey(task));
				}

				// Add a divider after the last tasks fragment
				divider = DividerFactory.create(R.dimen.view_size_1_dip);
				// The task list ends with a divider after its last row.
				taskTransaction.add(R.id.tasks_list_view, divider, null);

				// done filling up the fragments
				taskTransaction.commit();
				fragmentManager.executePendingTransactions();
			}

			// The attachments and comments fragments get the job only after every list has been
			// built.
			updateAttachments(fragmentManager);
			updateComments(fragmentManager);

			// register for updates
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.talvolia.broadcast.JOB_UPDATED");
			FragmentActivity activity = getActivity();
			// The job-update receiver is registered at most once per fragment, even if setupViews
			// runs again.
			if (activity != null && jobUpdateReceiver == null) {
				jobUpdateReceiver = new JobUpdateReceiver(this);
				BroadcastHelper.getInstance(activity).register(jobUpdateReceiver, filter);
			}

			// Its outcome is ignored, because the listener does nothing on success or failure.
			FleetManager.UpdateJobIsView(job.getId(), true, new EmptyCompletionListener());
		}
	}

	/**
	 * Shows the journey section when the journey fragment exists and the job has a journey creator
	 * or a non-empty geofence id. Otherwise it hides journey_linear_layout, if rootView was given.
	 * It requires job to be set.
	 */
	public final void setupJourney(final FragmentManager fragmentManager, final View rootView) {

		JobJourneyFragment journeyFragment = (JobJourneyFragment) fragmentManager.findFragmentById(R.id.journey_fragment);
		// show the journey when the job has a journey creator or a geofence
		if (journeyFragment != null && (job.hasJourneyCreator() || !StringUtils.isEmpty(job.getGeoFenceId()))) {
			int jobId = job.getId();
			String geoFenceId = job.getGeoFenceId();
			journeyFragment.jobId = jobId;
			JourneyManager journeyManager = JourneyManager.getInstance(journeyFragment.getContext());
			JourneyAdapter adapter = new JourneyAdapter();
			JourneyAdapter.JourneyViewHolder viewHolder = (JourneyAdapter.JourneyViewHolder) adapter.createViewHolder(journeyFragment.journeyLayout, 0);
			journeyFragment.journeyLayout.setVisibility(View.VISIBLE);
			// Clears earlier children, so calling this again does not stack journey views.
			journeyFragment.journeyLayout.removeAllViews();
			journeyFragment.addJourneyFragment.getView().setVisibility(View.VISIBLE);
			journeyFragment.addJourneyFragment.configure(journeyFragment.getString(R.string.Create_Journey), 6261, InfoItemTextFragment.ClickStyle._button_);
			// With a geofence id, the create button is hidden, the holder's view is added, and the
			// geofence is requested. Without one, only the create button shows.
			if (!StringUtils.isEmpty(geoFenceId)) {
				// an existing geofence replaces the create button
				journeyFragment.addJourneyFragment.getView().setVisibility(View.GONE);
				journeyFragment.journeyLayout.addView(viewHolder.itemView);
				FleetManager.GetGeoFence(geoFenceId, new JourneyFetchHandler(journeyManager));
			}
			// Observes the stored journey by geofence id, tied to journeyFragment's lifecycle. The
			// observer updates the holder through the adapter.
			journeyManager.db.journeyDao().observeById(geoFenceId).observe(journeyFragment, new JobJourneyObserver(journeyFragment, adapter, viewHolder));
			// Returns early so the hide step below runs only when the section is not shown.
			return;
		}
		// if none of these conditions are met, hide journey layout
		if (rootView != null) {
			View journeyLayout = rootView.findViewById(R.id.journey_linear_layout);
			journeyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public final void onDestroy() {
		FragmentActivity activity = getActivity();
		// Unregisters the job-update receiver before super.onDestroy. Nulling it lets a later
		// setupViews register a new one.
		if (activity != null && jobUpdateReceiver != null) {
			BroadcastHelper.getInstance(activity).unregister(jobUpdateReceiver);
			jobUpdateReceiver = null;
		}
		super.onDestroy();
	}
	
	@Override
	public final void onPause()
	{
		Context context = getContext();
		if (context != null) {
			BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);

			// Dropping the info-item receiver while paused stops row actions from reaching this
			// fragment while it is off screen.
			if (infoItemReceiver != null) {
				broadcastHelper.unregister(infoItemReceiver);
				infoItemReceiver = null;
			}
		}
		super.onPause();
	}
	
	@Override
	public final void onResume()
	{
		super.onResume();

		Context context = getContext();
		if (context != null) {
			BroadcastHelper broadcastHelper = BroadcastHelper.getInstance(context);

			// listen for info item actions
			if (infoItemReceiver != null) {
				broadcastHelper.unregister(infoItemReceiver);
			}
			IntentFilter filter = new IntentFilter("InfoItemTextFragmentAction");
			infoItemReceiver = new JobInfoItemReceiver(this);
			broadcastHelper.register(infoItemReceiver, filter);
		}
	}
	
	public final void updateAttachments(FragmentManager fragmentManager) {
		// Passes the job id, the job object type and the job's attachments. This requires job to
		// be set and the attachments fragment to be in the layout.
		AttachmentsFragment attachmentsFragment = (AttachmentsFragment) fragmentManager.findFragmentById(R.id.attachments_fragment);
		attachmentsFragment.setAttachments(job.getId(), AttachmentsFragment.ObjectType.eJob, job.getAttachments());
	}

	public final void updateComments(FragmentManager fragmentManager) {
		// Passes the job and org ids with the job-comment type. Comments are loaded only later,
		// when the section header expands.
		CommentsFragment commentsFragment = (CommentsFragment) fragmentManager.findFragmentById(R.id.comments_fragment);
		commentsFragment.setComments(job.getId(), job.getOrgId(), CommentsFragment.CommentType.eJobComment);
	}

}
