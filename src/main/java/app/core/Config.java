/*
 * Reads build switches and settings from the app's manifest meta-data through AppMetaData, each
 * with a fixed default when the key is absent. It also gives a locale from resources and a GitHub
 * token that a saved preference can override. The enums name the regions, score kinds and build
 * targets that callers choose between.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;

import app.settings.store.MivarenPrefs;

import com.aware360.iDriveAware.R;

import java.util.Locale;

public final class Config {

    public enum Region {
        US,
        EU
    }

    public enum ScoreType {
        SCORE_MIVAREN,
        SCORE_ACCUSCORE,
        SCORE_LAFARGE
    }

    public enum Target {
        DEV,
        STG,
        REL
    }

    /**
     * Switches default to false unless noted otherwise; sign-up, public deployment and the root
     * check default to true.
     */
    public static boolean isDataCollectorEnabled(Context context) {
        return AppMetaData.getBooleanMetaData(context, "app.datacollector.enable", false);
    }

    public static boolean isDebugEnabled(Context context) {
        return AppMetaData.getBooleanMetaData(context, "debug.enable", false);
    }

    public static boolean isLoginSignupEnabled(Context context) {
        return AppMetaData.getBooleanMetaData(context, "login.signup.enable", true);
    }

    public static boolean isPublicDeploymentEnabled(Context context) {
        return AppMetaData.getBooleanMetaData(context, "public.deployment.enable", true);
    }

    public static boolean isDeviceRootCheckEnabled(Context context) {
        return AppMetaData.getBooleanMetaData(context, "device.rooted.enable", true);
    }

    public static boolean isThemeEnabled(Context context) {
        return AppMetaData.getBooleanMetaData(context, "theme.enable", false);
    }

    public static boolean isActivityRecognitionBypassed(Context context) {
        return AppMetaData.getBooleanMetaData(context, "activity.recognition.permission.bypass", false);
    }

    /**
     * The backend's base URL when this build points the REST client at a server of its own (the
     * loopback stand-in); null keeps the hosts that the client names.
     */
    public static String getBackendUrl(Context context) {
        return AppMetaData.getStringMetaData(context, "backend.base_url");
    }

    /**
     * Meta-data key of the API key the backend expects in every request's api-key header.
     */
    public static final String API_KEY = "com.tourmalinelabs.api_key";

    public static String getApiKey(Context context) {
        return AppMetaData.getStringMetaData(context, API_KEY);
    }

    /**
     * Prefers the locale string resource. When the build has none, it falls back to the device's
     * default language code, e.g. "en".
     */
    public static String getLocale(Context context) {
        try {
            return context.getResources().getString(R.string.locale);
        } catch (Resources.NotFoundException e) {
            return Locale.getDefault().getLanguage();
        }
    }

    /**
     * The match is exact and case-sensitive: "STG" and "DEV" pick those targets, and anything
     * else, such as a missing value or "stg", gives REL.
     */
    public static Target getTarget(Context context) {
        String stringMetaData = AppMetaData.getStringMetaData(context, "com.tourmalinelabs.target");
        if (stringMetaData == null) {
            stringMetaData = "";
        }
        return !stringMetaData.equals("STG") ? !stringMetaData.equals("DEV") ? Target.REL : Target.DEV : Target.STG;
    }

    /**
     * A non-empty token saved in preferences wins. Null or empty falls back to the meta-data
     * value, which may itself be null.
     */
    public static String getGitHubToken(Context context) {
        String token = ((MivarenPrefs) MivarenPrefs.getInstance(context)).getString("keyGitHubToken");
        return (token == null || token.isEmpty()) ? AppMetaData.getStringMetaData(context, "com.github.token") : token;
    }

    /**
     * Only the exact values "accuscore" and "lafarge" change the result. Anything else, or no
     * value, gives SCORE_MIVAREN.
     */
    public static ScoreType getScoreType(Context context) {
        String stringMetaData = AppMetaData.getStringMetaData(context, "score.type");
        ScoreType scoreType = ScoreType.SCORE_MIVAREN;
        if (stringMetaData != null) {
            scoreType = stringMetaData.equals("accuscore") ? ScoreType.SCORE_ACCUSCORE : stringMetaData.equals("lafarge") ? ScoreType.SCORE_LAFARGE : scoreType;
        }
        return scoreType;
    }
}
