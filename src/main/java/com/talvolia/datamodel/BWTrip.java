package com.talvolia.datamodel;

import android.content.Context;
import android.location.Location;

import com.aware360.iDriveAware.R;
import com.mivaren.context.Drive;
import com.mivaren.context.DriveScore;
import com.mivaren.context.Point;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * One recorded trip as the trip list shows it and the trips table stores it: times, addresses,
 * route and its bounds, the duty category, the user's tag, the organizations that see it, and its
 * scores.
 */
public class BWTrip {

    /**
     * Newest first.
     */
    public static final Comparator<BWTrip> COMPARATOR_REVERSED = new Comparator<BWTrip>() {
        @Override
        public int compare(BWTrip t1, BWTrip t2) {
            return Long.compare(t2.startTime, t1.startTime);
        }
    };

    /**
     * The id of the sample trip; a drive with this id is the sample, not a recorded trip.
     */
    public static final UUID DUMMY_TRIP_ID = UUID.nameUUIDFromBytes("sample-trip-sf".getBytes());

    private UUID id;
    private String tripCategoryId;
    private double distanceMeters;
    private String startAddress;
    private String endAddress;
    private long startTime;
    private long endTime;
    private TimeZone startTimeZone;
    private TimeZone endTimeZone;
    private double southWestLat;
    private double southWestLng;
    private double northEastLat;
    private double northEastLng;
    private PointList mapPoints;
    private String driveId;
    private boolean isDummy;
    private ArrayList<Integer> orgIds;
    private String tag;
    private int synced;
    private int scoreMain;
    private int scoreSub1;
    private int scoreSub2;
    private final ArrayList<BWOrganization> organizations = new ArrayList<>();
    private boolean manualMonitoring;

    /**
     * A row of the trips table, in column order. Null JSON columns become empty lists.
     */
    public BWTrip(UUID id, String tripCategoryId, double distanceMeters, String startAddress, String endAddress,
                  long startTime, long endTime, TimeZone startTimeZone, TimeZone endTimeZone,
                  double southWestLat, double southWestLng, double northEastLat, double northEastLng,
                  PointList mapPoints, String driveId, boolean isDummy, ArrayList<Integer> orgIds, String tag,
                  int synced, int scoreMain, int scoreSub1, int scoreSub2) {
        this.id = id;
        this.tripCategoryId = tripCategoryId;
        this.distanceMeters = distanceMeters;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startTimeZone = startTimeZone;
        this.endTimeZone = endTimeZone;
        this.southWestLat = southWestLat;
        this.southWestLng = southWestLng;
        this.northEastLat = northEastLat;
        this.northEastLng = northEastLng;
        this.mapPoints = mapPoints != null ? mapPoints : new PointList();
        this.driveId = driveId;
        this.isDummy = isDummy;
        this.orgIds = orgIds != null ? orgIds : new ArrayList<Integer>();
        this.tag = tag;
        this.synced = synced;
        this.scoreMain = scoreMain;
        this.scoreSub1 = scoreSub1;
        this.scoreSub2 = scoreSub2;
    }

    /**
     * A drive reported by the engine. The organizations that see it are the ones of its org
     * categories; its score is set when the drive carries one.
     */
    public BWTrip(Drive drive) {
        this(drive.Id(), drive.TripCategoryId(), drive.Distance(), drive.StartAddress(), drive.EndAddress(),
                drive.StartTime(), drive.EndTime(), drive.StartTimeZone(), drive.EndTimeZone(),
                drive.SouthWestBound() != null ? drive.SouthWestBound().Latitude() : 0,
                drive.SouthWestBound() != null ? drive.SouthWestBound().Longitude() : 0,
                drive.NorthEastBound() != null ? drive.NorthEastBound().Latitude() : 0,
                drive.NorthEastBound() != null ? drive.NorthEastBound().Longitude() : 0,
                new PointList(drive.Locations()), drive.Id().toString(), DUMMY_TRIP_ID.equals(drive.Id()),
                null, drive.ContextTag(), 0, 0, 0, 0);
        Map<Integer, String> orgCats = drive.OrgCats();
        if (orgCats != null) {
            orgIds.addAll(orgCats.keySet());
        }
        if (drive.Score() != null) {
            setScore(drive.Score());
        }
    }

    /**
     * The sample trip shown before any drive is recorded: a short drive through San Francisco
     * that ended an hour ago.
     */
    public static BWTrip createDummyTripSF() {
        double[][] route = {
                {37.7946, -122.3999}, {37.7903, -122.4052}, {37.7857, -122.4110},
                {37.7812, -122.4166}, {37.7765, -122.4226}, {37.7726, -122.4305}};
        PointList points = new PointList();
        double distance = 0;
        float[] result = new float[1];
        for (int i = 0; i < route.length; i++) {
            points.add(new Point(route[i][0], route[i][1]));
            if (i > 0) {
                Location.distanceBetween(route[i - 1][0], route[i - 1][1], route[i][0], route[i][1], result);
                distance += result[0];
            }
        }
        long end = System.currentTimeMillis() - 60 * 60 * 1000L;
        long start = end - 15 * 60 * 1000L;
        TimeZone tz = TimeZone.getTimeZone("America/Los_Angeles");
        return new BWTrip(DUMMY_TRIP_ID, "OFFDUTY", distance, "Market St & Front St, San Francisco",
                "Haight St & Buchanan St, San Francisco", start, end, tz, tz,
                37.7726, -122.4305, 37.7946, -122.3999, points, DUMMY_TRIP_ID.toString(), true,
                null, "DRIVER", 0, 0, 0, 0);
    }

    /**
     * Main, first and second sub scores, rounded: total, cool driving and alertness, as in the
     * weekly report. No score (none known, or the query failed) leaves them as they are.
     */
    public void setScore(DriveScore score) {
        if (score == null) {
            return;
        }
        scoreMain = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.TOTAL, false));
        scoreSub1 = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.COOL, false));
        scoreSub2 = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.ALERT, false));
    }

    /**
     * The user's tag in the current language; an untagged trip counts as driven by the user.
     */
    public String getTagDisplayable(Context context) {
        int id;
        if ("PASSENGER".equals(tag)) {
            id = R.string.tagPassenger;
        } else if ("PUBLIC_TRANSPORT".equals(tag)) {
            id = R.string.tagPublicTransportation;
        } else if ("WATER".equals(tag)) {
            id = R.string.tagWater;
        } else if ("OTHER".equals(tag)) {
            id = R.string.tagOther;
        } else {
            id = R.string.tagDriver;
        }
        return context.getString(id);
    }

    /**
     * The image cache key of the trip's small map; it changes with the route, and is null for a
     * trip without points.
     */
    public String smallMapImageCacheKey() {
        return mapPoints.isEmpty() ? null : "tripMap_" + id + "_" + mapPoints.size();
    }

    public boolean hasStartAdd() {
        return startAddress != null && !startAddress.isEmpty();
    }

    public boolean hasEndAdd() {
        return endAddress != null && !endAddress.isEmpty();
    }

    public void addOrganization(BWOrganization organization) {
        organizations.add(organization);
    }

    public ArrayList<BWOrganization> getOrganizations() {
        return organizations;
    }

    public ArrayList<Integer> getOrganizationIds() {
        return orgIds;
    }

    public UUID getId() { return id; }
    public String getTripCategoryId() { return tripCategoryId; }
    public void setTripCategoryId(String tripCategoryId) { this.tripCategoryId = tripCategoryId; }
    public double getDistanceMeters() { return distanceMeters; }
    public String getStartAddress() { return startAddress; }
    public void setStartAddress(String startAddress) { this.startAddress = startAddress; }
    public String getEndAddress() { return endAddress; }
    public void setEndAddress(String endAddress) { this.endAddress = endAddress; }
    public long getStartTime() { return startTime; }
    public long getEndTime() { return endTime; }
    public TimeZone getStartTimeZone() { return startTimeZone; }
    public TimeZone getEndTimeZone() { return endTimeZone; }
    public double getSouthWestLat() { return southWestLat; }
    public double getSouthWestLng() { return southWestLng; }
    public double getNorthEastLat() { return northEastLat; }
    public double getNorthEastLng() { return northEastLng; }
    public PointList getMapPoints() { return mapPoints; }
    public String getDriveId() { return driveId; }
    public boolean getIsDummy() { return isDummy; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public int getScoreMain() { return scoreMain; }
    public int getScoreSub1() { return scoreSub1; }
    public int getScoreSub2() { return scoreSub2; }
    public boolean getManualMonitoring() { return manualMonitoring; }
    public void setManualMonitoring(boolean manualMonitoring) { this.manualMonitoring = manualMonitoring; }
}
