/*
 * Collects a one-time snapshot of app and device identity into final public strings when a Data is
 * constructed. The constructor gets the package name and two manifest meta-data values through the
 * package manager, a stable UUID derived from ANDROID_ID, and a phone device id that is read only
 * when READ_PHONE_STATE is granted. It also builds a JSON description of the device and keeps its
 * MD5 digest. That JSON is built by reflection: GetFields copies the public static fields of
 * BuildConfig, Build and Build.VERSION, and GetGetters calls the public no-argument getters of
 * each sensor the SensorManager lists. Collection errors are logged or printed and leave empty
 * strings or partial JSON, while package-manager failures throw out of the constructor.
 */
package com.mivaren.context;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import compat.DrawableLoader;

import com.mivaren.BuildConfig;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Data
{
    public final String appId;
    public final String userId;
    public final String launchOptions;
    public final String apiKey;
    public final String deviceInfo;
    public final String deviceInfoMd5;
    public final String devName;
    public final String devModel;
    public final String deviceId;
    public final String osName;
    public final String osVersion;
    public final String area;
    public final String target;
    public final String adId;
    public final String telephonyId;

    public Data(Context context, String apiKey, String userId, LaunchOptions options)
    {
        this.appId = PackageName(context);
        this.userId = userId;
        // A null LaunchOptions is stored as an empty string rather than null.
        this.launchOptions = options != null ? options.jsonString() : "";
        this.apiKey = apiKey;
        // DevInfo must run before Md5 because the digest is taken over the finished deviceInfo
        // string. DevInfo also calls TelephonyId, so the phone id is read again for the
        // telephonyId field below.
        this.deviceInfo = DevInfo(context);
        this.deviceInfoMd5 = Md5(deviceInfo);
        this.deviceId = DeviceId(context);
        this.devName = "";
        this.devModel = Build.MANUFACTURER + " " + Build.MODEL;
        this.osName = "Android";
        this.osVersion = Integer.toString(Build.VERSION.SDK_INT);
        this.area = Area(context);
        this.target = Target(context);
        this.adId = "";
        this.telephonyId = TelephonyId(context);
    }

    private static final String TAG = "AndroidData" ;
    private static final String LOG_AREA = "Data";

    /**
     * Builds a name-based UUID (MD5, version 3) from the UTF-8 bytes of ANDROID_ID, so the same
     * ANDROID_ID always yields the same id, then upper-cases its text form.
     */
    public static String DeviceId(Context context)
    {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // The random UUID survives only if the UTF-8 conversion throws
        // UnsupportedEncodingException; otherwise the name-based one replaces it.
        UUID uuid = UUID.randomUUID();
        try {
            uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return uuid.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * Reads the area string from the application's manifest meta-data. A missing meta-data bundle,
     * a missing key or an empty value all fall back to "US". The value is cast to String, so a
     * non-string meta-data entry throws ClassCastException.
     */
    public static String Area(Context context)
    {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to read package info missing");
        } catch (Exception e) {
            throw new RuntimeException("Package manager has died", e);
        }

        String area = appInfo.metaData != null ? (String)appInfo.metaData.get("com.tourmalinelabs.area") : null;
        if (area == null || area.isEmpty())
        {
            area = "US";
        }

        return area;
    }

    /**
     * Same lookup and failure rules as Area, for the target key, defaulting to "REL" when the
     * value is absent or empty.
     */
    public static String Target(Context context)
    {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to read package info missing");
        } catch (Exception e) {
            throw new RuntimeException("Package manager has died", e);
        }

        String target = appInfo.metaData != null ? (String)appInfo.metaData.get("com.tourmalinelabs.target") : null;
        if (target == null || target.isEmpty())
        {
            target = "REL";
        }

        return target;
    }

    /**
     * Returns the package name as reported in ApplicationInfo, with the same exceptions as Area
     * when the lookup fails.
     */
    public static String PackageName(Context context)
    {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("Failed to read package info missing");
        } catch (Exception e) {
            throw new RuntimeException("Package manager has died", e);
        }

        return appInfo.packageName;
    }

    /**
     * Returns "" unless READ_PHONE_STATE is granted and the telephony service exists; each failing
     * step logs a debug line through Diag. When the call succeeds, its result is returned as is,
     * which may be null.
     */
    private static String TelephonyId(Context context)
    {
        String telephonyId = "";
        if (DrawableLoader.checkPermission(context, android.Manifest.permission.READ_PHONE_STATE)
            == PackageManager.PERMISSION_GRANTED)
        {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null)
            {
                try
                {
                    // getDeviceId can throw, for example SecurityException on platforms that
                    // restrict it, so any exception is caught and the empty string is kept.
                    telephonyId = tm.getDeviceId();
                }
                catch (Exception ex)
                {
                    Diag.d(TAG, "TelephonyId getDeviceId exception: " + ex.getMessage());
                }
            }
            else
            {
                Diag.d(TAG, "TelephonyId TelephonyManager is null");
            }
        }
        else
        {
            Diag.d(TAG, "TelephonyId missing READ_PHONE_STATE permission");
        }

        return telephonyId;
    }

    /**
     * Hashes the platform-default-charset bytes of value with MD5 and Base64-encodes the 16-byte
     * digest. With Base64.DEFAULT that gives 24 characters ending in "==", followed by a newline.
     * Any exception leaves the result "".
     */
    private String Md5(final String value)
    {
        String digest = "";

        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update (value.getBytes());
            digest = Base64.encodeToString(md.digest(), Base64.DEFAULT);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return digest;
    }

    /**
     * Assembles the device description JSON under the keys OS, TelephonyId, BuildConfig, Build,
     * Version and Sensors. A JSONException stops at the failing key, and the partially filled
     * object is still returned. A null TelephonyId removes that key, since JSONObject.put with a
     * null value removes the mapping.
     */
    private String DevInfo(Context context)
    {
        JSONObject obj = new JSONObject();

        try
        {
            obj.put("OS", "Android");
            obj.put("TelephonyId", TelephonyId(context));
            obj.put("BuildConfig", GetFields(BuildConfig.class));
            obj.put("Build", GetFields(Build.class));
            obj.put("Version", GetFields(Build.VERSION.class));
            obj.put("Sensors", GetSensors(context));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return obj.toString();
    }

    /**
     * Maps each public field declared directly on clazz to its value, storing "" for null;
     * inherited fields are not visited. Values are read with a null receiver, so only static
     * fields succeed, and an instance field throws, is logged under LOG_AREA and is skipped.
     */
    private JSONObject GetFields(Class<?> clazz)
    {
        JSONObject fields = new JSONObject();

        for (Field field : clazz.getDeclaredFields())
        {
            if (Modifier.isPublic(field.getModifiers()) )
            {
                try
                {
                    Object value = field.get(null);
                    if (value == null)
                    {
                        fields.put(field.getName(), "");
                    }
                    else
                    {
                        fields.put(field.getName(), value);
                    }
                }
                catch (JSONException e)
                {
                    // JSONObject.put rejects NaN and infinite doubles; such a field is logged and
                    // left out while the loop goes on.
                    Diag.w(TAG, "Error creating json");
                }
                catch (Exception e)
                {
                    Diag.w(LOG_AREA, "Error getting fields: " + e);
                }
            }
        }

        return fields;
    }

    /**
     * Convenience overload with no exclusions; GetSensors calls this one.
     */
    private JSONObject GetGetters(Object objects)
    {
        return GetGetters(objects, new ArrayList<String>());
    }

    /**
     * A getter here is a public, parameterless method whose name starts with "get" but not with
     * either of the two listed prefixes.
     */
    private boolean IsGetter(java.lang.reflect.Method method)
    {
        return  Modifier.isPublic(method.getModifiers()) &&
                method.getName().startsWith("get") &&
                !method.getName().startsWith("getUAField")  &&
                !method.getName().startsWith("getMmsU")  &&
                method.getParameterTypes().length == 0;
    }

    /**
     * True when name starts with any entry of exclude; an empty list excludes nothing. Callers
     * pass the name already stripped of its "get".
     */
    private boolean ShouldExclude(String name, List<String> exclude)
    {
        for (String e : exclude)
        {
            if (name.startsWith(e))
                return true;
        }

        return false;
    }

    /**
     * Calls each accepted getter declared on the object's runtime class and stores each result as
     * a string. getDeclaredMethods does not reach inherited getters. Each key is the method name
     * without "get", so getVendor becomes "Vendor".
     */
    private JSONObject GetGetters(Object object, List<String> exclude)
    {
        JSONObject getters = new JSONObject();

        for (java.lang.reflect.Method method : object.getClass().getDeclaredMethods())
        {
            String name = method.getName().substring(3);
            if (!IsGetter(method) || ShouldExclude(name, exclude))
            {
                continue;
            }

            String value;

            try
            {
                Class<?> returnType = method.getReturnType();
                // A null result, or any exception from invoke or from the getter itself, stores
                // "". Non-String results go through toString, so a float 0.5 becomes "0.5" and
                // every value in the object is a string.
                Object nValue = method.invoke(object);
                if (nValue == null)
                {
                    value = "";
                }
                else if(returnType.equals(String.class))
                {
                    value = (String) nValue;
                }
                else
                {
                    value = nValue.toString();
                }

                if (value == null)
                {
                    value = "";
                }
            }
            catch(Exception ex)
            {
                value = "";
            }

            try
            {
                getters.put(name, value);
            }
            catch (JSONException e)
            {
                Diag.w(TAG, "Error creating json");
            }
        }

        return getters;
    }

    /**
     * Keys each sensor's getter JSON by its name, so sensors sharing a name overwrite each other
     * and only the last is kept. With no SensorManager the object is empty, and a JSONException
     * ends the loop with the sensors added so far.
     */
    private JSONObject GetSensors(Context context)
    {
        JSONObject sensors = new JSONObject();

        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            try {
                for (Sensor sensor : sm.getSensorList(Sensor.TYPE_ALL)) {
                    sensors.put(sensor.getName(), GetGetters(sensor));
                }
            } catch (JSONException e) {
                Diag.w(TAG, "Error creating json");
            }
        }
        return sensors;
    }
}
