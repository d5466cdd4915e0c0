/*
 * Base for model objects that wrap one org.json JSONObject, held in the public jsonObj field, and
 * read or write typed values on it by key. Subclasses pass JSON in through a constructor and build
 * their getters on these helpers. Nested arrays become lists of subclass instances through
 * reflection, timezones go through TZ, and timestamps accept either epoch milliseconds or a date
 * string. Most helpers log through Diag and return a fallback instead of throwing.
 */
package com.mivaren.context;

import com.mivaren.util.TZ;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CkBase {
    private static final String TAG = "CkBase";

    //region Constructors

    public CkBase() {
        jsonObj = new JSONObject();
    }

    public CkBase(JSONObject json) {
        jsonObj = json;
    }

    /**
     * On malformed text the warning is logged and jsonObj is left null.
     */
    public CkBase(String json) {
        try {
            jsonObj = new JSONObject(json);
        } catch (JSONException e) {
            Diag.w(TAG, "Failed to create vehicle", e);
        }
    }

    //endregion

    //region Fields

    public JSONObject jsonObj;

    //endregion

    //region Public Methods

        //region static

    public static String optString(JSONObject obj, String key, String def) {
        // isNull is true both for an absent key and for a JSON null, so a JSON null returns def
        // instead of being turned into text by optString.
        return  obj.isNull(key)?def:obj.optString(key, def);
    }

        //region instance

    public <T extends CkBase> ArrayList<T> GetObjectArray(String field,
        Class<T> ctorClz) {
          // Each array element is passed to T's single-JSONObject constructor, found by
          // reflection, so T must declare one. Any failure stops the loop and returns the objects
          // built so far; a missing field gives an empty list.
          ArrayList<T> alObjs = new ArrayList<T>();

          try {
            JSONArray aAnlyt = jsonObj.getJSONArray(field);
            int cAnlyt = aAnlyt.length();

            // getDeclaredConstructor also finds non-public constructors; if one is not accessible,
            // newInstance throws IllegalAccessException, which is caught below.
            Constructor<T> ctor = ctorClz.getDeclaredConstructor(new Class[]{JSONObject.class});

            for (int i = 0; i < cAnlyt; i++) {
              alObjs.add(ctor.newInstance(aAnlyt.getJSONObject(i)));
            }
          } catch (JSONException e) {
            Diag.w(TAG, "Failed to find field " + field, e);
          } catch (NoSuchMethodException e) {
            Diag.w(TAG, "Failed to find ctor class " + ctorClz, e);
          } catch (IllegalAccessException e) {
            Diag.w(TAG, "Failed to construct object", e);
          } catch (InstantiationException e) {
            Diag.w(TAG, "Failed to instantiate", e);
          } catch (InvocationTargetException e) {
            Diag.w(TAG, "Failed to invoke constructor", e);
          }

          return alObjs;
    }

    public SimpleTimeZone GetTimezone(String key, long valAsOf) {
        try {
            return TZ.ParseTz(jsonObj.getString(key), valAsOf);
        } catch (JSONException e) {
            // A missing key falls back to the device zone's raw offset and ID; SimpleTimeZone
            // built this way has no daylight-saving rules.
            TimeZone tz = TimeZone.getDefault();
            return new SimpleTimeZone(tz.getRawOffset(), tz.getID());
        }
    }

    public TimeZone GetTimeZoneIfExist(String key) {
        try {
            return TZ.ParseTzIfExist(jsonObj.getString(key));
        } catch (JSONException e) {
        }

        // Null means the key is absent, so callers can keep their own default zone.
        return null;
    }

    public void SetTimezone(String key, TimeZone tz) {
        try {
            String tzStr = TZ.ToSvrFmt(tz);
            jsonObj.put(key, tzStr);
        } catch (JSONException e) {
            Diag.w(TAG, "Failed to set timezone for " + key, e);
        }
    }

        //endregion

        //region public

    public JSONObject ToJson() {
        return jsonObj;
    }

    public String ToJsonStr() {
        return ToJson().toString();
    }

        //endregion

        //region micro-encoding

    public UUID GetUuid(String key) {
        // A missing or malformed value makes UUID.fromString throw IllegalArgumentException, which
        // is not caught here.
        return UUID.fromString(jsonObj.optString(key, ""));
    }

    public void SetUuid(String key, UUID uuid) {
        try {
            jsonObj.put(key, uuid.toString());
        } catch (JSONException e) {
            Diag.w(TAG, "Failed to set uuid for " + key, e);
        }
    }

    public long getTimeStamp(String key, String tzKey){
        // optLong also accepts numeric strings; the -1 default and any value up to zero fall
        // through to date-string parsing.
        long ts = jsonObj.optLong(key, -1);

        // Try to parse timestamp to long. We are expecting Unix timestamp to be above zero
        if (ts > 0) return ts;

        // Fall back to the value as a date string
        String dateStr = optString(jsonObj, key,"");
        // A missing, null or empty value gives 0, the same result as a failed parse.
        if (dateStr.isEmpty())
            return 0;

        try {
            // The trailing Z is a quoted literal, so no offset is read from the text; the zone
            // comes from tzKey when present, and otherwise the formatter's default zone is used.
            String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            DateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            TimeZone timeZone = GetTimeZoneIfExist(tzKey);
            if (timeZone != null)
                format.setTimeZone(timeZone);

            Date date = format.parse(dateStr);
            return date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }

        //endregion

    //endregion

}
