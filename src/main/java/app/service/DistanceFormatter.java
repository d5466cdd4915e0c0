/*
 * Formats distances, speeds and weights for display in either imperial or metric units, chosen
 * once from the device country when the class loads. Distances come in as meters, speeds as meters
 * per second and weights as pounds. Each result is a number followed by a localized unit label.
 * Decimal output goes through one shared NumberFormat whose fraction digits are reset on each
 * call.
 */
package app.service;

import android.content.Context;

import com.aware360.iDriveAware.R;
import app.core.DistanceUnit;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public final class DistanceFormatter implements JobStore {
    /**
     * Created lazily on first use and reused; its maximum fraction digits are whatever the last
     * getNumberFormat call set.
     */
    public static NumberFormat cachedFormat;
    /**
     * Whole numbers with thousands grouping, used only by formatWeight.
     */
    public static DecimalFormat wholeNumberFormat = new DecimalFormat("#,###,###");
    public static DistanceUnit unitSystem;

    public enum DistanceStep {
        Unit,
        Decade,
        Hundred
    }

    static {

        boolean usesImperial;
        // Read once at class load, so a later locale change does not switch units; an empty or
        // unlisted country falls to metric.
        String identifier = Locale.getDefault().getCountry().toUpperCase();

        switch (identifier) {
            case "430":
            case "104":
            case "LR":
            case "MM":
            case "US":
            case "840":
            case "GB":
            case "826":
                usesImperial = true;
                break;
            default:
                usesImperial = false;
                break;
        }
        if (usesImperial) {
            unitSystem = DistanceUnit.IMPERIAL;
        } else {
            unitSystem = DistanceUnit.METRIC;
        }
    }

    public static NumberFormat getNumberFormat(int maximumFractionDigits) {
        if (cachedFormat == null) {
            cachedFormat = NumberFormat.getInstance();
        }
        cachedFormat.setMaximumFractionDigits(maximumFractionDigits);
        return cachedFormat;
    }

    public static String formatDistanceShort(Context context, double distance) {
        String unitString;
        double newValue;
        if (unitSystem == DistanceUnit.IMPERIAL) {
            unitString = context.getResources().getString(R.string.mi);
            // Example: 1609.344 m is 1.609344 km, times 0.621371192 gives 1.0, printed as 1 with
            // at most one fraction digit; the metric branch prints 1.6.
            newValue = metersToKm(distance) * 0.621371192;

        } else {
            unitString = context.getResources().getString(R.string.km);
            newValue = metersToKm(distance);
        }
        return String.format("%s %s", new Object[]{getNumberFormat(1).format(newValue), unitString});
    }

    public static String formatDistanceRounded(Context context, double distance) {
        String unitString;
        double newValue;
        if (unitSystem == DistanceUnit.IMPERIAL) {
            unitString = context.getResources().getString(R.string.mi);
            newValue = metersToKm(distance) * 0.621371192;
        } else {
            unitString = context.getResources().getString(R.string.km);
            newValue = metersToKm(distance);
        }
        return String.format("%s %s", new Object[]{getNumberFormat(0).format(newValue), unitString});
    }

    public static String formatSpeed(Context context, double speed) {
        String unitString;
        double num;
        if (unitSystem == DistanceUnit.IMPERIAL) {
            unitString = context.getResources().getString(R.string.mph);
            // Meters per second times 3.6 gives km/h: 10 m/s is 36 km/h, or about 22 mph after
            // conversion, shown with no fraction digits.
            num = speed * 3.6 * 0.621371192;
        } else {
            unitString = context.getResources().getString(R.string.kph);
            num = speed * 3.6;
        }
        return String.format("%s %s", new Object[]{getNumberFormat(0).format(num), unitString});
    }

    public static String formatWeight(Context context, double weight, DistanceStep distStep) {
        // Rounding step: Unit keeps the divisor at 1, Decade truncates to tens, Hundred to
        // hundreds.
        double divisor = 1.0;
        switch (distStep) {
            case Decade:
                divisor = 10.0;
                break;
            case Hundred:
                divisor = 100.0;
                break;
            default:
                break;
        }
        String unitString;

        if (unitSystem == DistanceUnit.IMPERIAL) {
            unitString = context.getResources().getString(R.string.lb);
            // Truncates rather than rounds: 1234 lb with Hundred is (int) 12.34 = 12, times 100,
            // shown as 1,200.
            return String.format("%s %s", new Object[]{wholeNumberFormat.format((int) (weight / divisor) * (int) divisor), unitString});
        }
        unitString = context.getResources().getString(R.string.kg);
        // Converts pounds to kilograms first: 1234 / 2.20462 is about 559.7, divided by 100 and
        // truncated gives 5, shown as 500.
        return String.format("%s %s", new Object[]{wholeNumberFormat.format((int) (weight / 2.20462 / divisor) * (int) divisor), unitString});
    }

    public static double metersToKm(double meters) {
        return meters / 1000.0;
    }
}
