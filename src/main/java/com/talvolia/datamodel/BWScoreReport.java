package com.talvolia.datamodel;

import android.content.Context;

import com.aware360.iDriveAware.R;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.mivaren.context.DriveScore;
import com.mivaren.context.DrivingScoreReport;
import com.mivaren.context.Group;
import com.mivaren.context.Rank;
import com.mivaren.context.Stat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the screen-level view of a driving score report from one of three source formats and
 * keeps it serializable with Gson. Each public constructor first runs the private one, which sets
 * the report type and creates empty lists. It then fills the headline main score and two
 * sub-scores, the score range used by the rate getters, a per-week history of BWScorePersonal
 * entries and a list of BWScoreGroup entries. The text, progress and hide-when-zero getters switch
 * on reportType to format the same fields differently for each type. serialize and deserialize
 * round-trip the whole object, including the mixed-subclass history list.
 */
public class BWScoreReport {
    /**
     * The range for scoreRate is set per constructor: 0 to 100 for DEFAULT, 0 to 1000 for
     * ACCUSCORE and 0 to 9 for LAFARGE. minScore and maxScore must differ, or scoreRate divides by
     * zero.
     */
    private float maxScore = 100;
    private float minScore = 0;
    private float scoreMain = 0;
    /**
     * The progress fields are filled only by the DrivingScoreReport constructor; the other report
     * types leave them at 0.
     */
    private float scoreProgressMain = 0;
    private float scoreProgressSub1 = 0;
    private float scoreProgressSub2 = 0;
    private float scoreSub1 = 0;
    private float scoreSub2 = 0;

    private ArrayList<BWScoreGroup> bwScoreGroup;
    /**
     * Holds BWScorePersonalDefault entries for DEFAULT and BWScorePersonalLafarge entries for
     * LAFARGE, and stays empty for ACCUSCORE. The headline scores are taken from the entry at
     * index 0.
     */
    private ArrayList<BWScorePersonal> bwScorePersonalHistory;
    private BWScoreReportType reportType = BWScoreReportType.DEFAULT;


    private static GsonBuilder gsonBuilder = new GsonBuilder();

    /**
     * Lets Gson record which subclass each history entry is and rebuild that subclass when
     * reading. A BWScorePersonal subclass missing from this registration cannot be written or read
     * back.
     */
    private static RuntimeTypeAdapterFactory<BWScorePersonal> adapter =
            RuntimeTypeAdapterFactory.of(BWScorePersonal.class)
                    .registerSubtype(BWScorePersonalDefault.class)
                    .registerSubtype(BWScorePersonalLafarge.class);

    /**
     * JSON keys become lower case with underscores, for example score_main and
     * bw_score_personal_history. Gson skips static fields, so the builder, adapter and gson
     * instance are never written out.
     */
    private static Gson gson =
            gsonBuilder
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .registerTypeAdapterFactory(adapter)
                    .create();

    /**
     * All three report types share one main-score label.
     */
    public static String getScoreMainName(Context context, BWScoreReportType reportType) {
        int id = 0;

        switch (reportType) {
            case DEFAULT:
            case LAFARGE:
            case ACCUSCORE:
                id = R.string.total_score;
                break;
        }
        return context.getString(id);
    }


    /**
     * The LAFARGE sub1 label reuses the HarshBrakes string that BWScorePersonalLafarge shows for
     * BRAKE, keeping the headline and the history named alike.
     */
    public static String getScoreSub1Name(Context context, BWScoreReportType reportType) {
        int id = 0;

        switch (reportType) {
            case DEFAULT:
                id = R.string.handling_score;
                break;
            case LAFARGE:
                id = R.string.HarshBrakes;
                break;
            case ACCUSCORE:
                id = R.string.distracted_score;
                break;
        }
        return context.getString(id);
    }

    public static String getScoreSub2Name(Context context, BWScoreReportType reportType) {
        int id = 0;

        switch (reportType) {
            case DEFAULT:
                id = R.string.focus_score;
                break;
            case LAFARGE:
                id = R.string.HarshAccelerations;
                break;
            case ACCUSCORE:
                id = R.string.aggressive_score;
                break;
        }
        return context.getString(id);
    }

    /**
     * Clamps the value into [minScore, maxScore] and scales it to 0..1. For example, 75 with
     * DEFAULT gives 0.75, 1200 with ACCUSCORE clamps to 1000 and gives 1.0, and 4.5 with LAFARGE
     * gives 0.5.
     */
    private float scoreRate(float value) {
        float rate = Math.max(minScore, Math.min(maxScore, value));
        return (rate - minScore) / (maxScore - minScore);
    }

    /**
     * Every public constructor calls this first, so both lists are non-null before any entry is
     * added.
     */
    private BWScoreReport(BWScoreReportType reportType) {
        this.reportType = reportType;
        bwScoreGroup = new ArrayList<>();
        bwScorePersonalHistory = new ArrayList<>();
    }


    public BWScoreReport(DrivingScoreReport report) {
        this(BWScoreReportType.DEFAULT);
        minScore = 0;
        maxScore = 100;

        ArrayList<DriveScore> scores = report.DriveScores();

        for(int i = 0; i < scores.size(); ++i) {
            DriveScore score = scores.get(i);

            String scoreRawWeek = score.Week();

            // Each indicator comes from the COMMON scope with the last flag false and is rounded
            // to the nearest whole number. Math.round of a double returns a long, which is then
            // narrowed to int.
            int scoreTotal = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.TOTAL, false));
            int scoreCool = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.COOL, false));
            int scoreAlert = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.ALERT, false));
            int scoreEco = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.ECO, false));
            int scoreAcceleration = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.ACCELERATION, false));
            int scoreDeceleration = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.DECELERATION, false));
            int scoreCornering = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.CORNERING, false));
            int scoreJerk = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.JERK, false));
            int scoreSwerve = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.SWERVE, false));
            int scorePhone = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.PHONEHANDLING, false));
            int scoreSpeed = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.SPEEDING, false));

            // Only the first score entry feeds the headline, with COOL as sub1 and ALERT as sub2.
            // This matches the handling and focus slots in BWScorePersonalDefault.
            if (i == 0) {
                scoreMain = scoreTotal;
                scoreSub1 = scoreCool;
                scoreSub2 = scoreAlert;
                // Progress is the rounded current score minus the rounded score returned with the
                // last flag true. For example, 78 - 72 gives 6, which getScoreMainProgressText
                // shows as "+6".
                int before = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.TOTAL, true));
                scoreProgressMain = scoreMain - before;
                before = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.COOL, true));
                scoreProgressSub1 = scoreSub1 - before;
                before = (int) Math.round(score.Score(DriveScore.Scope.COMMON, DriveScore.Indicator.ALERT, true));
                scoreProgressSub2 = scoreSub2 - before;
            }

            // ALERT fills the focus parameter and COOL the handling parameter, following the
            // constructor's parameter order rather than the order of these local names.
            BWScorePersonalDefault personal = new BWScorePersonalDefault(reportType,
                    scoreRawWeek,
                    scoreTotal,
                    scoreAlert,
                    scoreCool,
                    scoreEco,
                    scoreAcceleration,
                    scoreDeceleration,
                    scoreCornering,
                    scoreJerk,
                    scoreSwerve,
                    scorePhone,
                    scoreSpeed);

            bwScorePersonalHistory.add(personal);
        }

        // Groups, ranks and stats arrive as separate lists and are joined on group id through this
        // map.
        ArrayList<Group> groups = report.Groups();
        if (groups == null) {
            bwScoreGroup = new ArrayList<>();
        } else {
            Map<Integer, BWScoreGroup> groupsMap = new HashMap<>();

            for(int i = 0; i < groups.size(); ++i) {
                Group group = groups.get(i);
                BWScoreGroup bwGroup = new BWScoreGroup(reportType);
                bwGroup.setTeamName(group.Name());
                bwGroup.setOrgId(group.OrgId());
                bwGroup.setOrgName(group.Organization());
                // If two groups share an id, the later one replaces the earlier.
                groupsMap.put(group.Id(), bwGroup);
            }

            ArrayList<Rank> ranks = report.Ranks();
            for(int i = 0; i < ranks.size(); ++i) {
                Rank rank = ranks.get(i);
                // A rank whose group id has no matching group is ignored, and the same applies to
                // stats below.
                BWScoreGroup group = groupsMap.get(rank.GroupId());
                if (group != null) {
                    group.setGroupRank(rank.RankPosition());
                    group.setGroupSize(rank.TotalDrivers());
                }
            }

            ArrayList<Stat> stats = report.Stats();
            for(int i = 0; i < stats.size(); ++i) {
                Stat stat = stats.get(i);
                BWScoreGroup group = groupsMap.get(stat.GroupId());
                if (group != null) {
                    // group scores are weighted by trip distance
                    int dist = (int)stat.TripDistanceMetersWeeklySumSum();
                    // With zero or negative distance there is no average, and the group's scores
                    // are not set here.
                    if (dist > 0) {
                        group.setScoreMain((int) Math.round(stat.TotalSumWeightedByTripDistanceMetersWeeklySum() / dist));
                        group.setScoreSub1((int) Math.round(stat.CoolSumWeightedByTripDistanceMetersWeeklySum() / dist));
                        group.setScoreSub2((int) Math.round(stat.AlertSumWeightedByTripDistanceMetersWeeklySum() / dist));
                    }
                }
            }

            // HashMap iteration order is unspecified, so the group list order does not follow the
            // input order.
            bwScoreGroup.addAll(groupsMap.values());
        }
    }

    public BWScoreReport(ScoreReportAccuscore s) {
        this(BWScoreReportType.ACCUSCORE);
        minScore = 0;
        // No per-week history is built for ACCUSCORE. The headline uses the current values, while
        // the single group carries last week's values, a fixed orgId of 0 and an empty org name.
        maxScore = 1000;

        scoreMain = s.getCurrent_total();
        scoreSub1 = s.getCurrent_distracted();
        scoreSub2 = s.getCurrent_aggressive();

        BWScoreGroup group = new BWScoreGroup(reportType);
        group.setTeamName(s.getGroup());
        group.setOrgId(0);
        group.setOrgName("");
        group.setGroupRank(s.getGroup_rank());
        group.setGroupSize(s.getGroup_driver_count());
        group.setScoreMain(s.getLast_week_total());
        group.setScoreSub1(s.getLast_week_distracted());
        group.setScoreSub2(s.getLast_week_aggressive());

        bwScoreGroup.add(group);
    }


    public BWScoreReport(List<ScoreReportLafargePersonal> rawPersonal, List<ScoreReportLafargeGroup> rawGroups) {
        this(BWScoreReportType.LAFARGE);
        minScore = 0;
        // Lower is better for LAFARGE, but scoreRate still maps 0 to 0.0 and 9 or more to 1.0.
        maxScore = 9;

        for(int i = 0; i < rawPersonal.size(); ++i) {
            ScoreReportLafargePersonal lp = rawPersonal.get(i);

            String scoreRawWeek = lp.getWeek();
            String tripCategoryId = lp.getTripCategoryId();
            // The source values are narrowed to float here, matching BWScorePersonalLafarge's
            // float fields.
            float totalDistanceMeters = (float) lp.getTotalDistanceMeters();
            float total = (float) lp.getTotal();
            float braking = (float) lp.getBraking();
            float acceleration = (float) lp.getAcceleration();
            float timeOfSpeed = (float) lp.getTimeOfSpeed();
            float fatigue = (float) lp.getFatigue();

            // As in the DrivingScoreReport constructor, the first entry supplies the headline,
            // here total, braking and acceleration.
            if(i == 0) {
                scoreMain = total;
                scoreSub1 = braking;
                scoreSub2 = acceleration;
            }

            BWScorePersonalLafarge personal = new BWScorePersonalLafarge(reportType,
                    scoreRawWeek,
                    tripCategoryId,
                    totalDistanceMeters,
                    total,
                    braking,
                    acceleration,
                    timeOfSpeed,
                    fatigue);

            bwScorePersonalHistory.add(personal);
        }

        // Each raw group becomes one BWScoreGroup in input order, with an empty org name and the
        // org id narrowed to int.
        for(ScoreReportLafargeGroup rawGroup : rawGroups) {
            int orgId = (int)rawGroup.getOrgId();
            String orgName = "";
            String teamName = rawGroup.getTeamName();
            int groupSize = rawGroup.getGroupSize();
            int rank = rawGroup.getRank();
            float total = (float)rawGroup.getTotal();
            float braking = (float)rawGroup.getBraking();
            float acceleration = (float)rawGroup.getAcceleration();

            BWScoreGroup group = new BWScoreGroup(reportType, teamName, total, braking, acceleration, rank, groupSize, orgId, orgName);
            bwScoreGroup.add(group);
        }
    }

    public String getScoreMainName(Context context) {
        return getScoreMainName(context, reportType);
    }

    public String getScoreSub1Name(Context context) {
        return getScoreSub1Name(context, reportType);
    }

    public String getScoreSub2Name(Context context) {
        return getScoreSub2Name(context, reportType);
    }

    public ArrayList<BWScoreGroup> getBwScoreGroup() {
        return bwScoreGroup;
    }

    public ArrayList<BWScorePersonal> getBwScorePersonalHistory() {
        return bwScorePersonalHistory;
    }

    /**
     * LAFARGE keeps zero visible because 0 falls in the best band of BWScorePersonalLafarge.
     */
    public boolean getHideScoreWhenZero() {
        switch (reportType) {
            case DEFAULT:
                return true;
            case LAFARGE:
                return false;
            case ACCUSCORE:
                return true;
        }

        // Fallback for any report type value not matched above.
        return true;
    }

    public String getScoreMainProgressText() {
        switch (reportType) {
            case DEFAULT:
                // For example, a change of 6 prints "+6", -3 prints "-3" and 0 prints "0".
                return (scoreProgressMain > 0 ? "+" : "") + String.valueOf(Math.round(scoreProgressMain));
            case LAFARGE:
                return "";
            case ACCUSCORE:
                return "";
        }

        return "";
    }

    public String getScoreMainText() {
        switch (reportType) {
            case DEFAULT:
                // DEFAULT and ACCUSCORE print whole numbers, while LAFARGE prints two decimals in
                // the default locale, for example 2.5 as "2.50".
                return String.valueOf(Math.round(scoreMain));
            case LAFARGE:
                return String.format("%1.2f", scoreMain);
            case ACCUSCORE:
                return String.valueOf(Math.round(scoreMain));
        }

        return "";
    }

    public BWScoreReportType getReportType() {
        return reportType;
    }

    public float getScoreMainRate() {
        // Each rate getter passes its score through scoreRate, using the range set by the
        // constructor that built this report.
        return scoreRate(scoreMain);
    }

    public float getScoreSub1Rate() {
        return scoreRate(scoreSub1);
    }

    public float getScoreSub2Rate() {
        return scoreRate(scoreSub2);
    }

    public String getScoreSub1ProgressText() {
        switch (reportType) {
            case DEFAULT:
                // Uses >= 0, so a change of 0 prints "+0" here, while getScoreMainProgressText
                // prints "0". For example, -2 prints "-2".
                return (scoreProgressSub1 >= 0 ? "+" : "") + String.valueOf(Math.round(scoreProgressSub1));
            case LAFARGE:
                return "";
            case ACCUSCORE:
                return "";
        }

        return "";
    }

    public String getScoreSub1Text() {
        switch (reportType) {
            case DEFAULT:
                return String.valueOf(Math.round(scoreSub1));
            case LAFARGE:
                return String.format("%1.2f", scoreSub1);
            case ACCUSCORE:
                return String.valueOf(Math.round(scoreSub1));
        }

        return "";
    }

    public String getScoreSub2ProgressText() {
        switch (reportType) {
            case DEFAULT:
                // Same sign rule as getScoreSub1ProgressText, so 0 prints "+0" and 4 prints "+4".
                return (scoreProgressSub2 >= 0 ? "+" : "") + String.valueOf(Math.round(scoreProgressSub2));
            case LAFARGE:
                return "";
            case ACCUSCORE:
                return "";
        }

        return "";
    }

    public String getScoreSub2Text() {
        switch (reportType) {
            case DEFAULT:
                return String.valueOf(Math.round(scoreSub2));
            case LAFARGE:
                return String.format("%1.2f", scoreSub2);
            case ACCUSCORE:
                return String.valueOf(Math.round(scoreSub2));
        }

        return "";
    }

    public String serialize() {
        // Writes every instance field, including minScore, maxScore and the history entries with
        // their subclass labels.
        return gson.toJson(this);
    }

    public static BWScoreReport deserialize(String value) {
        // Gson fills the fields from the JSON, so the score range and report type come from the
        // serialized text. The history entries are restored as their registered subclasses.
        return gson.fromJson(value, BWScoreReport.class);
    }
}
