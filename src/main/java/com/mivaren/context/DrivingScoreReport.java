/*
 * Wraps the report's JSON and turns each of its four arrays into a new list of typed entries on
 * every call. Each accessor reads through Objects, so a missing array, or an element that is not
 * an object, is skipped rather than thrown on.
 */
package com.mivaren.context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The driver's weekly scores (newest first) with the groups the driver belongs to, the driver's
 * rank in each and each group's distance-weighted sums. A missing list reads as empty.
 */
public class DrivingScoreReport extends CkBase {

    public DrivingScoreReport(JSONObject json) {
        super(json);
    }

    public ArrayList<DriveScore> DriveScores() {
        ArrayList<DriveScore> list = new ArrayList<>();
        for (JSONObject o : Objects("driveScores")) {
            list.add(new DriveScore(o));
        }
        return list;
    }

    public ArrayList<Group> Groups() {
        ArrayList<Group> list = new ArrayList<>();
        for (JSONObject o : Objects("groups")) {
            list.add(new Group(o));
        }
        return list;
    }

    public ArrayList<Rank> Ranks() {
        ArrayList<Rank> list = new ArrayList<>();
        for (JSONObject o : Objects("ranks")) {
            list.add(new Rank(o));
        }
        return list;
    }

    public ArrayList<Stat> Stats() {
        ArrayList<Stat> list = new ArrayList<>();
        for (JSONObject o : Objects("stats")) {
            list.add(new Stat(o));
        }
        return list;
    }

    /**
     * optJSONArray gives null for a missing or non-array key, and optJSONObject gives null for a
     * non-object element. The loop tests arr before reading its length, so either case yields
     * fewer entries or none.
     */
    private ArrayList<JSONObject> Objects(String key) {
        ArrayList<JSONObject> list = new ArrayList<>();
        JSONArray arr = jsonObj.optJSONArray(key);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o != null) {
                list.add(o);
            }
        }
        return list;
    }
}
