/*
 * Turns a ttTrip row, fetched with the TripColumns projection, into a BWTrip, parsing the id as a
 * UUID, the two time zone strings through ConnectivityUtils and the two JSON columns through Gson.
 * castToIntSql passes an expression to b0_2.d between the pieces "CAST(" and " AS INT)".
 */
package app.db;

import android.database.Cursor;

import androidx.appcompat.widget.b0_2;

import com.talvolia.datamodel.BWTrip;
import com.talvolia.datamodel.PointList;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.TimeZone;
import java.util.UUID;

import app.util.ConnectivityUtils;

public final class TripReader {
    public final BWTrip readTrip(Cursor cursor) {
        // Text that is not in UUID form makes UUID.fromString throw IllegalArgumentException, so
        // one bad row fails the whole read.
        UUID id = UUID.fromString(cursor.getString(1));
        String tripCategoryId = cursor.getString(2);
        double distanceMeters = cursor.getDouble(3);
        String startAddress = cursor.getString(4);
        String endAddress = cursor.getString(5);
        long startTime = cursor.getLong(6);
        long endTime = cursor.getLong(7);
        TimeZone startTimeZone = ConnectivityUtils.parseTimeZone(cursor.getString(8));
        TimeZone endTimeZone = ConnectivityUtils.parseTimeZone(cursor.getString(9));
        double southWestLat = cursor.getDouble(10);
        double southWestLng = cursor.getDouble(11);
        double northEastLat = cursor.getDouble(12);
        double northEastLng = cursor.getDouble(13);
        String mapPointsJson = cursor.getString(14);
        GsonBuilder builder = new GsonBuilder();
        FieldNamingPolicy policy = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES;
        // The naming policy binds a JSON key like start_time to a field startTime; a null
        // mapPoints column gives Gson null input and so a null PointList.
        PointList mapPoints = builder.setFieldNamingPolicy(policy).create().fromJson(mapPointsJson, PointList.class);
        String driveId = cursor.getString(15);
        boolean isDummy = cursor.getInt(16) == 1;
        String orgIdsJson = cursor.getString(17);
        // The TypeToken subclass carries the Integer element type; without it Gson would fill the
        // list with Double values, such as 3.0 for 3.
        Type orgIdsType = new IntegerListTypeToken().getType();
        ArrayList orgIds = (ArrayList) new GsonBuilder().setFieldNamingPolicy(policy).create().fromJson(orgIdsJson, orgIdsType);
        String tag = cursor.getString(18);
        int synced = cursor.getInt(19);
        int scoreMain = cursor.getInt(20);
        int scoreSub1 = cursor.getInt(21);
        int scoreSub2 = cursor.getInt(22);
        return new BWTrip(id, tripCategoryId, distanceMeters, startAddress, endAddress, startTime, endTime, startTimeZone, endTimeZone, southWestLat, southWestLng, northEastLat, northEastLng, mapPoints, driveId, isDummy, orgIds, tag, synced, scoreMain, scoreSub1, scoreSub2);
    }

    public final String castToIntSql(String expression) {
        return b0_2.d("CAST(", expression, " AS INT)");
    }
}
