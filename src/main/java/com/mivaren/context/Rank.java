package com.mivaren.context;

import org.json.JSONObject;

public class Rank extends CkBase
{
    /**
     * Private, so outside code builds a Rank only from an already parsed JSONObject.
     */
    private Rank(String json) { super(json); }
    public Rank(JSONObject json) { super(json); }

    /** Returns the rank position of a driver */
    public int RankPosition()
    {
        return jsonObj.optInt("rank", 0);
    }

    /** Returns the group id that a driver is ranked in */
    public int GroupId()
    {
        return jsonObj.optInt("groupId", 0);
    }

    /** Returns the total # of drivers that are in this group */
    public int TotalDrivers()
    {
        return jsonObj.optInt("totalDrivers", 0);
    }
}
