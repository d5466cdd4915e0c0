/*
 * Wraps a job record as a display-ready model. The Job constructor copies the scalar fields,
 * converts the nested people, tags, addresses, attachments and links into their BW counterparts,
 * and flattens the task tree into one depth-first list. Section rows in that list carry derived
 * task counts, points, edited flags and collapsed states, and toggleJobTaskSection later rewrites
 * those states by walking the same ordered list. Permission checks compare the signed-in consumer
 * id from AccountManager with the assignee, creator and customer identities, combined with
 * progress and the lock flag. Date getters treat a zero timestamp as unset and render other
 * timestamps in the job's own time zone.
 */
package com.talvolia.datamodel;

import app.util.StringUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateUtils;

import androidx.core.util.Pair;

import compat.DrawableLoader;

import app.core.AccountManager;

import com.aware360.iDriveAware.R;
import com.mivaren.context.Address;
import com.mivaren.context.Attachment;
import com.mivaren.context.IdentityHuman;
import com.mivaren.context.Job;
import com.mivaren.context.JobLink;
import com.mivaren.context.JobTask;
import com.mivaren.context.Tag;
import com.mivaren.context.TelematicsEvent;
import com.mivaren.context.TelematicsEventType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class BWJob {
    private static final String TAG = BWJob.class.getSimpleName();

    /**
     * Page index for this job; the Job constructor sets it to -1 until setPage assigns one.
     */
    private int page;
    private List<BWHumanIdentity> assignees;
    private long createdTimeStamp;
    private BWHumanIdentity creatorIdentity;
    private BWHumanIdentity customerIdentity;
    private String description;
    private BWHumanIdentity dispatcherIdentity;
    /**
     * Timestamps here are epoch milliseconds where 0 means not set; the string getters return the
     * NA text for 0.
     */
    private long dueTimeStamp;
    /**
     * A null zone falls back to the device default zone when formatting.
     */
    private TimeZone dueTimeZone;
    private long endTimeStamp;
    private TimeZone endTimeZone;
    private BWVehicleIdentity entityIdentity;
    private int id;
    private boolean hasCustomer;
    private boolean hasEntity;
    private boolean hasPoints;
    private boolean isOffsite;
    private boolean isSchedulable;
    private boolean isLockedForAssigneeOnDone;
    private boolean isReadableByCustomer;
    private boolean isSystemAutoUpdate;
    /**
     * Together with a vehicle id of 0, this decides isVehicleMissing.
     */
    private boolean isVehicleRequired;
    private boolean isWritableByCustomer;
    private Job.Progress progress;
    private Job.Priority priority;
    private Job.State state;
    private int jobTemplateId;
    private TelematicsEvent telematicsEvent;
    private int order;
    private int orgId;
    private String orgName;
    private double price;
    private String priceCurrencyId;
    private long startTimeStamp;
    private TimeZone startTimeZone;
    private int timeEstimateMinutes;
    private String title;
    private String shortTitle;
    private Job.Type type;
    private long updatedDate;
    private String url;
    private String jobFontColor;
    private String jobBackgroundColor;
    /**
     * Gates hasDateEstimate together with the scheduled and estimated timestamps.
     */
    private boolean hasTimeEstimate;
    private long startTimeStampEstimate;
    private TimeZone startTimeZoneEstimate;
    private long endTimeStampEstimate;
    private TimeZone endTimeZoneEstimate;
    private boolean hasJourneyCreator;
    private String geoFenceCollectionId;
    private String geoFenceId;

    private List<BWTag> tags;
    /**
     * Flattened task tree in depth-first order: each section is followed directly by the tasks
     * nested in it, at greater depth values, and toggleJobTaskSection relies on that order.
     */
    private List<BWJobTask> tasks;
    private List<BWAddress> addresses;
    private List<BWAttachment> attachments;
    private List<BWJobLink> links;

    /**
     * Copies each field one by one. The lists, identities and telematics event are shared with the
     * source rather than duplicated, so addAttachment or removeAttachment on either object changes
     * the list both of them see.
     */
    public BWJob(BWJob job) {
        this.page = job.page;
        this.assignees = job.assignees;
        this.createdTimeStamp = job.createdTimeStamp;
        this.creatorIdentity = job.creatorIdentity;
        this.customerIdentity = job.customerIdentity;
        this.description = job.description;
        this.dispatcherIdentity = job.dispatcherIdentity;
        this.dueTimeStamp = job.dueTimeStamp;
        this.dueTimeZone = job.dueTimeZone;
        this.endTimeStamp = job.endTimeStamp;
        this.endTimeZone = job.endTimeZone;
        this.entityIdentity = job.entityIdentity;
        this.id = job.id;
        this.hasCustomer = job.hasCustomer;
        this.hasEntity = job.hasEntity;
        this.hasPoints = job.hasPoints;
        this.isOffsite = job.isOffsite;
        this.isSchedulable = job.isSchedulable;
        this.isLockedForAssigneeOnDone = job.isLockedForAssigneeOnDone;
        this.isReadableByCustomer = job.isReadableByCustomer;
        this.isSystemAutoUpdate = job.isSystemAutoUpdate;
        this.isVehicleRequired = job.isVehicleRequired;
        this.isWritableByCustomer = job.isWritableByCustomer;
        this.progress = job.progress;
        this.priority = job.priority;
        this.state = job.state;
        this.jobTemplateId = job.jobTemplateId;
        this.telematicsEvent = job.telematicsEvent;
        this.order = job.order;
        this.orgId = job.orgId;
        this.orgName = job.orgName;
        this.price = job.price;
        this.priceCurrencyId = job.priceCurrencyId;
        this.startTimeStamp = job.startTimeStamp;
        this.startTimeZone = job.startTimeZone;
        this.timeEstimateMinutes = job.timeEstimateMinutes;
        this.title = job.title;
        this.shortTitle = job.shortTitle;
        this.type = job.type;
        this.updatedDate = job.updatedDate;
        this.url = job.url;
        this.jobFontColor = job.jobFontColor;
        this.jobBackgroundColor = job.jobBackgroundColor;
        this.hasTimeEstimate = job.hasTimeEstimate;
        this.startTimeStampEstimate = job.startTimeStampEstimate;
        this.startTimeZoneEstimate = job.startTimeZoneEstimate;
        this.endTimeStampEstimate = job.endTimeStampEstimate;
        this.endTimeZoneEstimate = job.endTimeZoneEstimate;
        this.hasJourneyCreator = job.hasJourneyCreator;
        this.geoFenceCollectionId = job.geoFenceCollectionId;
        this.geoFenceId = job.geoFenceId;
        this.tags = job.tags;
        this.tasks = job.tasks;
        this.addresses = job.addresses;
        this.attachments = job.attachments;
        this.links = job.links;
    }

    public BWJob(Job job) {
        // -1 marks that no page has been assigned yet.
        page = -1;
        assignees = new ArrayList<>();
        for(IdentityHuman h : job.Assignees()) {
            assignees.add(new BWHumanIdentity(h));
        }
        createdTimeStamp = job.CreatedDate();
        creatorIdentity = new BWHumanIdentity(job.CreatorIdentity());
        customerIdentity = new BWHumanIdentity(job.CustomerIdentity());
        description = job.Description();
        dispatcherIdentity = new BWHumanIdentity(job.DispatcherIdentity());
        dueTimeStamp = job.DueDate();
        dueTimeZone = job.DueTimeZone();
        endTimeStamp = job.EndDate();
        endTimeZone = job.EndTimeZone();
        // The vehicle identity is built from the raw entity identity together with the job's org
        // id.
        entityIdentity = new BWVehicleIdentity(job.EntityIdentity(), job.OrgId());
        id = job.Id();
        hasCustomer = job.HasCustomer();
        hasEntity = job.HasEntity();
        hasPoints = job.HasPoints();
        isOffsite = job.IsOffsite();
        isSchedulable = job.IsSchedulable();
        isLockedForAssigneeOnDone = job.IsLockedForAssigneeOnDone();
        isReadableByCustomer = job.IsReadableByCustomer();
        isSystemAutoUpdate = job.IsSystemAutoUpdate();
        isVehicleRequired = job.IsVehicleRequired();
        isWritableByCustomer = job.IsWritableByCustomer();
        progress = job.Progress();
        priority = job.Priority();
        state = job.State();
        jobTemplateId = job.JobTemplateId();
        telematicsEvent = job.JobTelematicsEvent();
        order = job.Order();
        orgId = job.OrgId();
        orgName = job.OrgName();
        price = job.Price();
        priceCurrencyId = job.PriceCurrencyId();
        startTimeStamp = job.StartDate();
        startTimeZone = job.StartTimeZone();
        timeEstimateMinutes = job.TimeEstimateMinutes();
        title = job.Title();
        shortTitle = job.ShortTitle();
        type = job.Type();
        updatedDate = job.UpdatedDate();
        url = job.getUrl();
        jobFontColor = job.JobFontColor();
        jobBackgroundColor = job.JobBackgroundColor();
        hasTimeEstimate = job.HasTimeEstimate();
        startTimeStampEstimate = job.StartTimeEstimate();
        startTimeZoneEstimate = job.StartTimeZoneEstimate();
        endTimeStampEstimate = job.EndTimeEstimate();
        endTimeZoneEstimate = job.EndTimeZoneEstimate();
        hasJourneyCreator = job.HasJourneyCreator();
        geoFenceCollectionId = job.GeoFenceCollectionID();
        geoFenceId = job.GeoFenceID();

        tags = new ArrayList<>();
        for(Tag t : job.Tags()) {
            tags.add(new BWTag(t));
        }
        // tasks must exist before addTasksForSection appends to it. updateInfoForSections must run
        // afterwards, because it sums points and edited flags over the finished list. Root id 0
        // selects the tasks not nested in any section, placed at depth 0.
        tasks = new ArrayList<>();
        addTasksForSection(0, 0, job.JobTasks(), false);
        updateInfoForSections();
        addresses = new ArrayList<>();
        for(Address a : job.Addresses()) {
            addresses.add(new BWAddress(a));
        }
        attachments = new ArrayList<>();
        for(Attachment a : job.Attachments()) {
            attachments.add(new BWAttachment(a));
        }
        links = new ArrayList<>();
        for (JobLink o : job.Links()) {
            links.add(new BWJobLink(id, o));
        }
        // Orders the links by BWJobLink's own natural ordering, which getLinksOfType keeps.
        Collections.sort(links);
    }

    private BWJob() {}

    /**
     * Returns the four state labels in the order successful, rejected, cancelled, failed;
     * getStateFromString maps these labels back to states.
     */
    public static List<String> getAllStateString(Context context) {
        List<String> list = new ArrayList<>();
        list.add(context.getString(R.string.job_state_successful));
        list.add(context.getString(R.string.job_state_rejected));
        list.add(context.getString(R.string.job_state_cancelled));
        list.add(context.getString(R.string.job_state_failed));
        return list;
    }

    /**
     * Hierarchies without a case give an empty string.
     */
    public static String getHierarchyString(Context context, Job.Hierarchy hierarchy) {
        switch(hierarchy) {
            case main: return context.getString(R.string.hierarchy_main);
            case sub: return context.getString(R.string.hierarchy_sub);
            default: return "";
        }
    }

    /**
     * Priorities without a case give an empty string.
     */
    public static String getPriorityString(Context context, Job.Priority priority) {
        switch(priority) {
            case low: return context.getString(R.string.low);
            case medium: return context.getString(R.string.medium);
            case high: return context.getString(R.string.high);
            default: return "";
        }
    }

    /**
     * Any progress without a case falls out of the switch and gives an empty string.
     */
    public static String getProgressString(Context context, Job.Progress progress) {
        switch(progress) {
            case backlog: return context.getString(R.string.backlog);
            case ready: return context.getString(R.string.ready);
            case progressing: return context.getString(R.string.in_progress);
            case done: return context.getString(R.string.done);
        }
        return "";
    }

    /**
     * Compares the text with each localized label in turn. Text that matches none of the three,
     * including null, maps to successful, mirroring the default branch of getStateString.
     */
    public static Job.State getStateFromString(Context context, String state) {
        if(context.getString(R.string.job_state_cancelled).equals(state)) {
            return Job.State.cancelled;
        } else if(context.getString(R.string.job_state_failed).equals(state)) {
            return Job.State.failed;
        } else if(context.getString(R.string.job_state_rejected).equals(state)) {
            return Job.State.rejected;
        } else {
            return Job.State.successful;
        }
    }

    public static String getStateString(Context context, Job.State state) {
        switch (state) {
            case cancelled: return context.getString(R.string.job_state_cancelled);
            case failed: return context.getString(R.string.job_state_failed);
            case rejected: return context.getString(R.string.job_state_rejected);
            default: return context.getString(R.string.job_state_successful);
        }
    }

    /**
     * Update kinds without a case give an empty string.
     */
    public static String getUpdateString(Context context, Job.Update update) {
        switch (update) {
            case user: return context.getString(R.string.update_user);
            case system: return context.getString(R.string.update_auto);
            default: return "";
        }
    }

    /**
     * Deleting requires the consumer to be both the creator and an assignee, and the job must not
     * be locked after being done.
     */
    public boolean canDelete(Context context) {
        return isCreator(context)  && isAssignee(context) && !isLockedForAssignee(context);
    }

    public boolean canEditAttachments(Context context) {
        return true;
    }

    public boolean canEditComments(Context context) {
        return true;
    }

    /**
     * Dates, progress and tasks all share the rule in isWritable.
     */
    public boolean canEditDates(Context context) {
        return isWritable(context);
    }

    /**
     * Editing the entity needs an entity, an assignee consumer and no done-lock. Past that, the
     * creator may always change it, and anyone else only while no vehicle is set, which the code
     * reads as vehicle id 0.
     */
    public boolean canEditEntity(Context context) {
        //noinspection SimplifiableIfStatement
        if(!hasEntity || !isAssignee(context) || isLockedForAssignee(context)) {
            return false;
        }
        else {
            return isCreator(context) || entityIdentity.getId() == 0;
        }
    }

    public boolean canEditLinkedJobs(Context context) {
        return true;
    }

    public boolean canEditProgress(Context context) {
        return isWritable(context);
    }

    public boolean canEditTasks(Context context) {
        return isWritable(context);
    }

    public List<BWAddress> getAddresses() {
        return addresses;
    }

    public List<BWHumanIdentity> getAssignees() {
        return assignees;
    }

    public List<BWAttachment> getAttachments() {
        return attachments;
    }

    public long getCreatedTimeStamp() {
        return createdTimeStamp;
    }

    public BWHumanIdentity getCreatorIdentity() {
        return creatorIdentity;
    }

    public BWHumanIdentity getCustomerIdentity() {
        return customerIdentity;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the NA text when no due time is set; otherwise formats the date, time and year in
     * the due zone.
     */
    public String getDueDateString(Context context) {
        if(dueTimeStamp == 0) {
            return context.getString(R.string.NA);
        }
        Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone tz = dueTimeZone == null ? TimeZone.getDefault() : dueTimeZone;
        // Adding the zone's offset and then formatting in UTC prints the wall-clock time of the
        // job's zone. For example, an instant at 10:00 UTC with a +2h zone adds 7,200,000 ms and
        // prints 12:00. The offset is taken at the instant itself, so daylight saving in force on
        // that date applies.
        long millis = dueTimeStamp + tz.getOffset(dueTimeStamp);
        return DateUtils.formatDateRange(context, formatter, millis, millis,
                DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_SHOW_TIME |
                        DateUtils.FORMAT_NUMERIC_DATE |
                        DateUtils.FORMAT_SHOW_YEAR, "UTC"
        ).toString();
    }

    public BWHumanIdentity getDispatcherIdentity() {
        return dispatcherIdentity;
    }

    public long getDueTimeStamp() {
        return dueTimeStamp;
    }

    public TimeZone getDueTimeZone() {
        return dueTimeZone;
    }

    /**
     * The public variants always show the year; the schedule strings pass true to drop it.
     */
    public String getEndDateEstimateString(Context context) {
        return getEndDateEstimateString(context, false);
    }

    public String getEndDateString(Context context) {
        return getEndDateString(context, false);
    }

    public long getEndTimeStamp() {
        return endTimeStamp;
    }

    public long getEndTimeStampEstimate() {
        return endTimeStampEstimate;
    }

    public TimeZone getEndTimeZone() {
        return endTimeZone;
    }

    public TimeZone getEndTimeZoneEstimate() {
        return endTimeZoneEstimate;
    }

    /**
     * Falls back to the NA text when no vehicle identity is held, for example after
     * setVehicle(null).
     */
    public String getEntityNameString(Context context) {
        return entityIdentity != null ? entityIdentity.getDescriptionString(context) : context.getString(R.string.NA);
    }

    public BWVehicleIdentity getEntityIdentity() { return entityIdentity; }

    public String getGeoFenceCollectionId() {
        return geoFenceCollectionId;
    }

    public String getGeoFenceId() {
        return geoFenceId;
    }

    public int getId() {
        return id;
    }

    public String getJobIdString(Context context) {
        return context.getString(R.string.job_id, id);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it can't parse; the gray color
     * resource is returned then. getJobFontColor falls back to white in the same way.
     */
    public int getJobBackgroundColor(Context context) {
        try {
            return Color.parseColor(jobBackgroundColor);
        } catch (IllegalArgumentException e) {
            return DrawableLoader.getColor(context, R.color.gray);
        }
    }

    public int getJobFontColor(Context context) {
        try {
            return Color.parseColor(jobFontColor);
        } catch (IllegalArgumentException e) {
            return DrawableLoader.getColor(context, R.color.white);
        }
    }

    public int getJobTemplateId() {
        return jobTemplateId;
    }

    /**
     * Types without their own case get the generic job label.
     */
    public String getJobTypeString(Context context) {
        switch (type) {
            case checklist: return context.getString(R.string.checklist);
            case tasklist: return context.getString(R.string.tasklist);
            case infoRequest: return context.getString(R.string.infoRequest);
            case activity: return context.getString(R.string.activity);
            case survey: return context.getString(R.string.survey);
            case notification: return context.getString(R.string.notification);
            case file: return context.getString(R.string.file);
            case link: return context.getString(R.string.link);
            case journey: return context.getString(R.string.journey);
            case stop: return context.getString(R.string.stop);
            case origin: return context.getString(R.string.origin);
            case destination: return context.getString(R.string.destination);
            case delivery: return context.getString(R.string.delivery);
            case collection: return context.getString(R.string.collection);
            case transfer: return context.getString(R.string.transfer);
            case collection_transfer: return context.getString(R.string.collection_transfer);
            case approval: return context.getString(R.string.approval);
            case alert: return context.getString(R.string.alert);
            default:  return context.getString(R.string.job);
        }
    }

    public List<BWJobLink> getLinks() {
        return links;
    }
    /**
     * Keeps the sorted order of links in a new list, which is empty when no link has the type.
     */
    public List<BWJobLink> getLinksOfType(BWJobLink.Type type) {
        List<BWJobLink> list = new ArrayList<>();
        for(BWJobLink jobLink : links) {
            if(jobLink.getType() == type) {
                list.add(jobLink);
            }
        }
        return list;
    }

    public String getNextProgressString(Context context) {
        return getProgressString(context, getNextProgress());
    }

    /**
     * Steps to the next constant in the declaration order of Job.Progress. At the last constant it
     * returns the current progress unchanged, so callers never step past the end;
     * getPreviousProgress mirrors this at the first constant.
     */
    public Job.Progress getNextProgress() {
        Job.Progress[] progresses = Job.Progress.values();
        int progressOrdinal = progress.ordinal();
        if (progressOrdinal < progresses.length - 1) {
            return progresses[++progressOrdinal];
        }
        return progress;
    }

    public int getOrder() {
        return order;
    }

    public int getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public int getPage() {
        return page;
    }

    /**
     * Only non-section tasks are summed, because section rows hold subtotals of their children
     * from updateInfoForSection and would count points twice.
     */
    public int getPoints() {
        int points = 0;
        for(BWJobTask jt : tasks) {
            if(jt.getJobTaskType() != JobTask.JobTaskType._section_) {
                points += jt.getPoints();
            }
        }
        return points;
    }

    public String getPreviousProgressString(Context context) {
        return getProgressString(context, getPreviousProgress());
    }

    public Job.Progress getPreviousProgress() {
        Job.Progress[] progresses = Job.Progress.values();
        int progressOrdinal = progress.ordinal();
        if (progressOrdinal > 0) {
            return progresses[--progressOrdinal];
        }
        return progress;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceCurrencyId() {
        return priceCurrencyId;
    }

    public Job.Priority getPriority() {
        return priority;
    }

    public Job.Progress getProgress() {
        return progress;
    }

    /**
     * Picks the suffix in this order: planned when both estimates equal the scheduled start and
     * end; otherwise actual when both estimates lie before now; otherwise estimate. For example, a
     * schedule of 9:00 to 11:00 with estimates of 9:30 and 11:30, read at 12:00, gives actual.
     * Both dates drop the year.
     */
    public String getScheduleDatesEstimateString(Context context) {
        long now = System.currentTimeMillis();
        String suffix = context.getString(R.string.job_info_estimate);
        if(startTimeStamp == startTimeStampEstimate && endTimeStamp == endTimeStampEstimate) {
            suffix = context.getString(R.string.job_info_planed);
        }
        else if(startTimeStampEstimate < now && endTimeStampEstimate < now) {
            suffix = context.getString(R.string.job_info_actual);
        }
        return getStartDateEstimateString(context, true) + " - " + getEndDateEstimateString(context, true) + " [" + suffix + "]";
    }

    /**
     * Returns NA only when both times are unset; if just one is set, the other side of the range
     * shows the NA text.
     */
    public String getScheduleDatesString(Context context) {
        if(startTimeStamp == 0 && endTimeStamp == 0) {
            return context.getString(R.string.NA);
        }
        return getStartDateString(context, true) + " - " + getEndDateString(context, true);
    }

    public long getStartTimeStamp() {
        return startTimeStamp;
    }

    public long getStartTimeStampEstimate() {
        return startTimeStampEstimate;
    }

    public TimeZone getStartTimeZone() {
        return startTimeZone;
    }

    public TimeZone getStartTimeZoneEstimate() {
        return startTimeZoneEstimate;
    }

    /**
     * Builds initials from at most the first five words, splitting on single spaces: "Check brake
     * lights on truck four" gives "Cblot". Empty words from leading or repeated spaces add
     * nothing. The result is stored in shortTitle and reused on later calls, but an empty result
     * is rebuilt on every call.
     */
    public String getShortTitle() {
        if(StringUtils.isEmpty(shortTitle)) {
            shortTitle = "";
            if(!StringUtils.isEmpty(title)) {
                String[] words = title.split(" ");
                if (words.length > 0) {
                    shortTitle += words[0].isEmpty() ? "" : words[0].substring(0, 1);
                }
                if (words.length > 1) {
                    shortTitle += words[1].isEmpty() ? "" : words[1].substring(0, 1);
                }
                if (words.length > 2) {
                    shortTitle += words[2].isEmpty() ? "" : words[2].substring(0, 1);
                }
                if (words.length > 3) {
                    shortTitle += words[3].isEmpty() ? "" : words[3].substring(0, 1);
                }
                if (words.length > 4) {
                    shortTitle += words[4].isEmpty() ? "" : words[4].substring(0, 1);
                }
            }
        }
        return shortTitle;
    }

    public String getStartDateString(Context context) {
        return getStartDateString(context, false);
    }

    public String getStartDateEstimateString(Context context) {
        return getStartDateEstimateString(context, false);
    }

    public List<BWTag> getTags() {
        return tags;
    }

    public List<BWJobTask> getTasks() {
        return tasks;
    }

    /**
     * Returns 0 when no telematics event is attached.
     */
    public long getTelematicsEventId() {
        return telematicsEvent != null ? telematicsEvent.getId() : 0L;
    }

    /**
     * Works like getDueDateString but prints an abbreviated month name. A missing zone on the
     * event falls back to the device default. The event is non-null past the early return, because
     * a time other than 0 can only come from an event.
     */
    public String getTelematicsEventTimeString(Context context) {
        long time = telematicsEvent != null ? telematicsEvent.getTime() : 0L;
        if(time == 0) {
            return context.getString(R.string.NA);
        }
        Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone tz = telematicsEvent.getTimeZone();
        tz = tz == null ? TimeZone.getDefault() : tz;
        long millis = time + tz.getOffset(time);
        return DateUtils.formatDateRange(context, formatter, millis, millis,
                DateUtils.FORMAT_SHOW_DATE |
                        DateUtils.FORMAT_SHOW_TIME |
                        DateUtils.FORMAT_ABBREV_MONTH |
                        DateUtils.FORMAT_SHOW_YEAR, "UTC"
        ).toString();
    }

    /**
     * Only speed, acceleration and brake events get a label; other types and a missing event give
     * an empty string.
     */
    public String getTelematicsEventTypeString(Context context) {
        TelematicsEventType telematicsEventType = telematicsEvent != null ? telematicsEvent.getType() : TelematicsEventType.UNKNOWN;
        switch (telematicsEventType) {
            case SPEED: return context.getString(R.string.Speeding);
            case ACCEL: return context.getString(R.string.Acceleration);
            case BRAKE: return context.getString(R.string.Brake);
            default: return "";
        }
    }

    public int getTimeEstimateMinutes() {
        return timeEstimateMinutes;
    }

    public String getTitle() {
        return title;
    }

    public Job.Type getType() {
        return type;
    }

    public long getUpdatedDate() {
        return updatedDate;
    }

    /**
     * Prefers the explicit url. For a link-type job with an empty url, the description is returned
     * as the address; every other case gives an empty string.
     */
    public String getUrl() {
        if(url != null && !url.isEmpty()) {
            return url;
        } else if(type == Job.Type.link && !description.isEmpty()) {
            return description;
        }
        return "";
    }

    /**
     * Appends, depth-first, every task nested directly in sectionId, and recurses into each
     * section at depth+1. It returns the number of non-section tasks in that whole subtree. For
     * example, section A holding t1 and section B, where B holds t2 and t3, gives B a count of 2
     * and A a count of 3.
     */
    private int addTasksForSection(int depth, int sectionId, List<JobTask> jobTasks, boolean isCollapsedByHierarchy) {
        int count = 0;
        for (JobTask jobTask : jobTasks) {
            if(jobTask.NestedInId() == sectionId) {
                BWJobTask bwJobTask = BWJobTask.newInstance(jobTask, depth);
                // Each task is added before its children, which produces the pre-order that
                // toggleJobTaskSection walks.
                tasks.add(bwJobTask);
                if(jobTask.JobTaskType() == JobTask.JobTaskType._section_) {
                    boolean childrenCollapsed;
                    // A section not hidden by an ancestor keeps its own stored collapsed flag, and
                    // that flag decides whether its children are hidden. Under a hidden ancestor,
                    // the section and all of its descendants become collapsedByHierarchy.
                    if (!isCollapsedByHierarchy) {
                        childrenCollapsed = jobTask.IsCollapsed();
                        bwJobTask.setCollapsedState(childrenCollapsed ? BWJobTask.CollapsedState.collapsed : BWJobTask.CollapsedState.expanded);
                    } else {
                        bwJobTask.setCollapsedState(BWJobTask.CollapsedState.collapsedByHierarchy);
                        childrenCollapsed = isCollapsedByHierarchy;
                    }
                    // Nested sections add their own counts, so a section's count covers its whole
                    // subtree.
                    count += addTasksForSection(depth+1, jobTask.Id(), jobTasks, childrenCollapsed);
                } else {
                    count++;
                    bwJobTask.setCollapsedState(isCollapsedByHierarchy ? BWJobTask.CollapsedState.collapsedByHierarchy : BWJobTask.CollapsedState.expanded);
                }
            }
        }
        // Stores the count on the section row whose id is sectionId. The cast expects
        // BWJobTask.newInstance to have produced a BWJobTaskSection for section-type tasks. The
        // root call with id 0 updates no row unless some section has id 0.
        for(BWJobTask bwJobTask : tasks) {
            if(bwJobTask.getId() == sectionId && bwJobTask.getJobTaskType() == JobTask.JobTaskType._section_) {
                ((BWJobTaskSection) bwJobTask).setTasksCount(count);
            }
        }
        return count;
    }

    /**
     * && binds tighter than ||, so the job is writable for an assignee while it is not
     * done-locked, or for the customer when customer writing is enabled.
     */
    private boolean isWritable(Context context) {
        return isAssignee(context) && !isLockedForAssignee(context) || isCustomer(context) && isWritableByCustomer;
    }

    /**
     * Compares each assignee id with the signed-in consumer id; the result is false for an empty
     * assignee list.
     */
    public boolean isAssignee(Context context) {
        AccountManager accountManager = AccountManager.getInstance(context);
        for (BWHumanIdentity identity : assignees) {
            if(identity.getId() == accountManager.getConsumerId()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCreator(Context context) {
        // Both isCreator and isCustomer read getId on their identity directly; the Job constructor
        // always builds those identities.
        long userId = AccountManager.getInstance(context).getConsumerId();
        return creatorIdentity.getId() == userId;
    }

    public boolean isCustomer(Context context) {
        long userId = AccountManager.getInstance(context).getConsumerId();
        return customerIdentity.getId() == userId;
    }

    public boolean hasCustomer() {
        return hasCustomer;
    }

    /**
     * A schedulable job counts as dated when its start or end is set. Any other job counts as
     * dated when it has a due time or a positive minute estimate.
     */
    public boolean hasDate() {
        return isSchedulable && (startTimeStamp > 0 || endTimeStamp > 0) || (!isSchedulable && (dueTimeStamp > 0 || timeEstimateMinutes > 0));
    }

    /**
     * Needs the estimate flag, some scheduled time and some estimated time all at once.
     */
    public boolean hasDateEstimate() {
        return hasTimeEstimate && (startTimeStamp > 0 || endTimeStamp > 0) && (startTimeStampEstimate > 0 || endTimeStampEstimate > 0);
    }

    public boolean hasEntity() {
        return hasEntity;
    }

    public boolean hasJourneyCreator() {
        return hasJourneyCreator;
    }

    public boolean hasLinks() {
        return !links.isEmpty();
    }

    public boolean hasPoints() {
        return hasPoints;
    }

    public boolean hasTelematicsEvent() {
        return telematicsEvent != null;
    }

    public boolean hasTimeEstimate() {
        return hasTimeEstimate;
    }

    /**
     * The lock applies only once progress is done, only to assignees, and only when the
     * lock-on-done flag is set.
     */
    public boolean isLockedForAssignee(Context context) {
        return progress == Job.Progress.done && isAssignee(context) && isLockedForAssigneeOnDone;
    }

    public boolean isLockedForAssigneeOnDone() {
        return isLockedForAssigneeOnDone;
    }

    public boolean isOffsite() {
        return isOffsite;
    }

    /**
     * Assignees can always read; the customer can read only when customer reading is enabled.
     */
    public boolean isReadable(Context context) {
        return  isAssignee(context) || (isCustomer(context) && isReadableByCustomer);
    }

    public boolean isReadableByCustomer() {
        return isReadableByCustomer;
    }

    public boolean isSchedulable() {
        return isSchedulable;
    }

    public boolean isSystemAutoUpdate() {
        return isSystemAutoUpdate;
    }

    /**
     * A vehicle id of 0 means no vehicle is assigned.
     */
    public boolean isVehicleMissing() {
        return isVehicleRequired && entityIdentity.getId() == 0;
    }

    public boolean isVehicleRequired() {
        return isVehicleRequired;
    }

    public boolean isWritableByCustomer() {
        return isWritableByCustomer;
    }

    /**
     * Keys each entry by the assignee id widened to long; if two assignees share an id, the later
     * one's keys replace the earlier ones.
     */
    public Map<Long, List<String>> getAssigneesSecureIds() {
        Map<Long, List<String>> map = new HashMap<>();
        for(BWHumanIdentity i : assignees) {
            map.put((long) i.getId(), i.getPrivateKeys());
        }
        return map;
    }

    /**
     * Creates the list on demand, so adding works even when attachments is null.
     */
    public void addAttachment(BWAttachment attachment) {
        if(attachments == null) {
            attachments = new ArrayList<>();
        }
        attachments.add(attachment);
    }

    /**
     * Scans from the end and removes only the first match found that way, which is the last
     * attachment with that id. Nothing changes when no attachment matches or the list is null.
     */
    public void removeAttachment(int attachmentId) {
        if(attachments == null) { return;}

        for(int i = attachments.size()-1; i >= 0; --i) {
            if(attachments.get(i).getId() == attachmentId) {
                attachments.remove(i);
                break;
            }
        }
    }

    public void setDueTimeStamp(long dueTimeStamp) {
        this.dueTimeStamp = dueTimeStamp;
    }

    public void setEndTimeStamp(long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setEndTimeStampEstimate(long endTimeStampEstimate) {
        this.endTimeStampEstimate = endTimeStampEstimate;
    }

    public void setGeoFenceCollectionId(String geoFenceCollectionId) {
        this.geoFenceCollectionId = geoFenceCollectionId;
    }

    public void setGeoFenceId(String geoFenceId) {
        this.geoFenceId = geoFenceId;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setProgress(Job.Progress progress) {
        this.progress = progress;
    }

    public void setStartTimeStamp(long startTimeStamp) {
        this.startTimeStamp = startTimeStamp;
    }

    public void setStartTimeStampEstimate(long startTimeStampEstimate) {
        this.startTimeStampEstimate = startTimeStampEstimate;
    }

    public void setState(Job.State state) {
        this.state = state;
    }

    public void setVehicle(BWVehicleIdentity vehicle) {
        entityIdentity = vehicle;
    }

    public Job.State state() {
        return state;
    }

    /**
     * Walks the depth-first list, finds the section with taskId and flips its state. Following
     * rows with greater depth are its descendants, until a row at the same or a shallower depth
     * ends the subtree. Collapsing hides every descendant. Expanding reveals only direct children:
     * child sections become collapsed and leaves become expanded, so deeper rows stay hidden until
     * their own section is toggled. Example: rows S(0), a(1), T(1), b(2), c(0); expanding S shows
     * a, sets T to collapsed, leaves b hidden and stops at c.
     */
    public void toggleJobTaskSection(int taskId) {
        int parentTaskDepth = -1;
        boolean collapse = false;
        for(BWJobTask jobTask : getTasks()) {
            int depth = jobTask.getDepth();
            if (jobTask.getId() == taskId) {
                if (jobTask.getJobTaskType() == JobTask.JobTaskType._section_) {
                    parentTaskDepth = depth;
                    BWJobTaskSection bwJobTaskSection = (BWJobTaskSection) jobTask;
                    collapse = !bwJobTaskSection.isCollapsed();
                    bwJobTaskSection.setCollapsedState(collapse ?
                            BWJobTask.CollapsedState.collapsed : BWJobTask.CollapsedState.expanded);
                } else {
                    // An id that names a non-section task ends the walk with no change.
                    break;
                }
            } else if (parentTaskDepth > -1){
                if(depth <= parentTaskDepth) {
                    break;
                } else if (collapse){
                    jobTask.setCollapsedState(BWJobTask.CollapsedState.collapsedByHierarchy);
                } else if(depth == parentTaskDepth + 1) {
                    if(jobTask.getJobTaskType() == JobTask.JobTaskType._section_) {
                        jobTask.setCollapsedState(BWJobTask.CollapsedState.collapsed);
                    }
                    else {
                        jobTask.setCollapsedState(BWJobTask.CollapsedState.expanded);
                    }
                }
            }
        }
    }

    /**
     * Recomputes section totals starting at root id 0; the totals change only when this runs.
     */
    public void updateInfoForSections() {
        updateInfoForSection(0);
    }

    /**
     * Recursively ORs the edited flags and sums the points of the tasks nested in sectionId,
     * taking each nested section's totals from the recursive call. It stores both on the matching
     * section row and returns them. For example, a section with leaves worth 2 and 3 and a
     * subsection totalling 4 gets 9 points, and it is marked edited if any leaf inside it is
     * edited.
     */
    private Pair<Boolean, Integer> updateInfoForSection(int sectionId) {
        List<BWJobTask> tasks = getTasks();
        boolean edited = false;
        int points = 0;
        for (BWJobTask jt : tasks) {
            if (jt.getNestedInId() == sectionId) {
                if(jt.getJobTaskType() != JobTask.JobTaskType._section_) {
                    edited |= jt.isEdited();
                    points += jt.getPoints();
                } else {
                    Pair<Boolean, Integer> pair = updateInfoForSection(jt.getId());
                    edited |= pair.first;
                    points += pair.second;
                }
            }
        }
        for(BWJobTask jobTask : tasks) {
            if(jobTask.getId() == sectionId && jobTask.getJobTaskType() == JobTask.JobTaskType._section_) {
                BWJobTaskSection section = (BWJobTaskSection) jobTask;
                section.setEdited(edited);
                section.setPoints(points);
                break;
            }
        }
        return new Pair<>(edited, points);
    }

    /**
     * Same shape as the other three private formatters: the NA text for 0; otherwise the time is
     * shifted by the zone offset and formatted as UTC with a numeric date and the time.
     * withoutYear swaps FORMAT_SHOW_YEAR for FORMAT_NO_YEAR.
     */
    private String getEndDateEstimateString(Context context, boolean withoutYear) {
        if (endTimeStampEstimate == 0) {
            return context.getString(R.string.NA);
        }
        Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone tz = endTimeZoneEstimate == null ? TimeZone.getDefault() : endTimeZoneEstimate;
        long millis = endTimeStampEstimate + tz.getOffset(endTimeStampEstimate);
        return DateUtils.formatDateRange(context, formatter, millis, millis,
                DateUtils.FORMAT_SHOW_DATE |
                        (withoutYear ? DateUtils.FORMAT_NO_YEAR : DateUtils.FORMAT_SHOW_YEAR) |
                        DateUtils.FORMAT_SHOW_TIME |
                        DateUtils.FORMAT_NUMERIC_DATE, "UTC"
        ).toString();
    }

    /**
     * Formats the scheduled end in endTimeZone, or in the default zone when that is null.
     */
    private String getEndDateString(Context context, boolean withoutYear) {
        if (endTimeStamp == 0) {
            return context.getString(R.string.NA);
        }
        Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone tz = endTimeZone == null ? TimeZone.getDefault() : endTimeZone;
        long millis = endTimeStamp + tz.getOffset(endTimeStamp);
        return DateUtils.formatDateRange(context, formatter, millis, millis,
                DateUtils.FORMAT_SHOW_DATE |
                        (withoutYear ? DateUtils.FORMAT_NO_YEAR : DateUtils.FORMAT_SHOW_YEAR) |
                        DateUtils.FORMAT_SHOW_TIME |
                        DateUtils.FORMAT_NUMERIC_DATE, "UTC"
        ).toString();
    }

    /**
     * Formats the estimated start in its estimate zone, or in the default zone when that is null.
     */
    private String getStartDateEstimateString(Context context, boolean withoutYear) {
        if (startTimeStampEstimate == 0) {
            return context.getString(R.string.NA);
        }
        Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone tz = startTimeZoneEstimate == null ? TimeZone.getDefault() : startTimeZoneEstimate;
        long millis = startTimeStampEstimate + tz.getOffset(startTimeStampEstimate);
        return DateUtils.formatDateRange(context, formatter, millis, millis,
                DateUtils.FORMAT_SHOW_DATE |
                        (withoutYear ? DateUtils.FORMAT_NO_YEAR : DateUtils.FORMAT_SHOW_YEAR) |
                        DateUtils.FORMAT_SHOW_TIME |
                        DateUtils.FORMAT_NUMERIC_DATE, "UTC"
        ).toString();
    }

    /**
     * Formats the scheduled start in startTimeZone, or in the default zone when that is null.
     */
    private String getStartDateString(Context context, boolean withoutYear) {
        if (startTimeStamp == 0) {
            return context.getString(R.string.NA);
        }
        Formatter formatter = new Formatter(new StringBuilder(50), Locale.getDefault());
        TimeZone tz = startTimeZone == null ? TimeZone.getDefault() : startTimeZone;
        long millis = startTimeStamp + tz.getOffset(startTimeStamp);
        return DateUtils.formatDateRange(context, formatter, millis, millis,
                DateUtils.FORMAT_SHOW_DATE |
                        (withoutYear ? DateUtils.FORMAT_NO_YEAR : DateUtils.FORMAT_SHOW_YEAR) |
                        DateUtils.FORMAT_SHOW_TIME |
                        DateUtils.FORMAT_NUMERIC_DATE, "UTC"
        ).toString();
    }
}
