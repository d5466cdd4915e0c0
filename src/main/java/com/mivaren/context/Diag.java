/*
 * Static logging front end that routes every level through l, which passes a one-letter level
 * code, the tag and the message to ContextEngine.NtvLog. Overloads taking a Throwable first
 * flatten it with ThrowableString, so only strings reach ContextEngine. Registering and
 * unregistering listeners is delegated to ContextEngine as well.
 */
package com.mivaren.context;

import android.util.Log;

import java.util.Arrays;

public class Diag
{
    /**
     * A null throwable yields "msg: no exception". Otherwise the form is "[ msg: toString ][
     * Reason: cause ][ Stacktrace: [frames] ]", where a missing cause prints as "null".
     */
    public static String ThrowableString(String str,  Throwable throwable)
    {
        if (throwable == null)
            return str + ": no exception";
        return "[ " + str + ": " + throwable.toString() + " ][ "
                +  "Reason: " + throwable.getCause() + " ][ "
                + "Stacktrace: " + Arrays.toString(throwable.getStackTrace()) + " ]";
    }

    public static void d(String tag, String msg)
	{
		l(Log.DEBUG, 'D', tag, msg);
	}

    public static void d(String tag, String msg, Throwable throwable)
    {
        l(Log.DEBUG, 'D', tag, msg, throwable);
    }

    public static void e(String tag, String msg)
	{
		l(Log.ERROR, 'E', tag, msg);
	}

    public static void e(String tag, String msg, Throwable throwable)
    {
        l(Log.ERROR, 'E', tag, msg, throwable);
    }

    public static void i(String tag, String msg)
	{
		l(Log.INFO, 'I', tag, msg);
	}

    public static void i(String tag, String msg, Throwable throwable)
    {
        l(Log.INFO, 'I', tag, msg, throwable);
    }

    /**
     * The only method that calls ContextEngine; every level helper and the Throwable overload
     * funnel here.
     */
    public static void l(int level, char level_char, String tag, String msg)
	{
		ContextEngine.NtvLog(level_char, tag, msg);
    }

    public static void l(int level, char level_char, String tag, String msg, Throwable throwable)
    {
        l(level, level_char, tag, ThrowableString(msg, throwable));
    }

    public static void v(String tag, String msg)
	{
		l(Log.VERBOSE, 'V', tag, msg);
	}

    public static void v(String tag, String msg, Throwable throwable)
    {
        l(Log.VERBOSE, 'V', tag, msg, throwable);
    }

    public static void w(String tag, String msg)
	{
		l(Log.WARN, 'W', tag, msg);
	}

    public static void w(String tag, String msg, Throwable throwable)
    {
        l(Log.WARN, 'W', tag, msg, throwable);
    }

    public static void RegisterListener(LogLstnr listener)
	{
        ContextEngine.RegisterDiagListener(listener);
    }

    public static void UnregisterListener(LogLstnr listener)
	{
        ContextEngine.UnregisterDiagListener(listener);
    }
}
