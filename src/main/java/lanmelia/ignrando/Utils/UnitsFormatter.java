package lanmelia.ignrando.Utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Display strings for distances (given in meters), byte counts and durations (given in seconds).
 * The app has metric units only; numbers follow the default locale's separators.
 */
public class UnitsFormatter {

    public static String FormatDistance(Context ctx, double meters) {
        return FormatDistance(ctx, meters, false, false);
    }

    public static String FormatDistance(Context ctx, Double meters) {
        return FormatDistance(ctx, meters, false, false);
    }

    public static String FormatDistance(Context ctx, double meters, boolean metersOnly) {
        return FormatDistance(ctx, meters, metersOnly, false);
    }

    /**
     * metersOnly keeps meters whatever the value (altitudes); otherwise 1000 m and more are shown
     * in km. showSign puts a "+" before positive values.
     */
    public static String FormatDistance(Context ctx, double meters, boolean metersOnly, boolean showSign) {
        String sign = (showSign && meters > 0) ? "+" : "";
        double abs = Math.abs(meters);
        if (metersOnly || abs < 1000)
            return String.format(Locale.getDefault(), "%s%d m", sign, Math.round(meters));
        if (abs < 10000)
            return String.format(Locale.getDefault(), "%s%.2f km", sign, meters / 1000.0);
        return String.format(Locale.getDefault(), "%s%.1f km", sign, meters / 1000.0);
    }

    /**
     * A distance not known yet (null) is shown as 0 m.
     */
    public static String FormatDistance(Context ctx, Double meters, boolean metersOnly, boolean showSign) {
        return FormatDistance(ctx, meters == null ? 0 : meters.doubleValue(), metersOnly, showSign);
    }

    public static String FormatDistanceKms(Context ctx, double meters) {
        return String.format(Locale.getDefault(), "%.1f km", meters / 1000.0);
    }

    public static String FormatBytes(Context ctx, long bytes) {
        if (bytes < 1024)
            return String.format(Locale.getDefault(), "%d B", bytes);
        double kb = bytes / 1024.0;
        if (kb < 1024)
            return String.format(Locale.getDefault(), "%.1f KB", kb);
        double mb = kb / 1024.0;
        if (mb < 1024)
            return String.format(Locale.getDefault(), "%.1f MB", mb);
        return String.format(Locale.getDefault(), "%.2f GB", mb / 1024.0);
    }

    /**
     * Days, hours, minutes and, with withSeconds, seconds, from the largest non-zero unit on, at
     * most maxParts of them; zero parts are left out. compact drops the spaces: "3h15min" instead
     * of "3 h 15 min".
     */
    public static String FormatTime(Context ctx, int seconds, int maxParts, boolean withSeconds, boolean compact) {
        if (seconds < 0)
            seconds = 0;
        int[] values = {seconds / 86400, (seconds % 86400) / 3600, (seconds % 3600) / 60, seconds % 60};
        String[] units = {"d", "h", "min", "s"};
        int count = withSeconds ? 4 : 3;
        int first = 0;
        while (first < count - 1 && values[first] == 0)
            first++;
        List<String> parts = new ArrayList<>();
        int last = Math.min(count, first + Math.max(1, maxParts));
        for (int i = first; i < last; i++) {
            if (values[i] == 0 && !parts.isEmpty())
                continue;
            parts.add(String.format(Locale.getDefault(), compact ? "%d%s" : "%d %s", values[i], units[i]));
        }
        StringBuilder sb = new StringBuilder();
        for (String p : parts) {
            if (sb.length() > 0 && !compact)
                sb.append(' ');
            sb.append(p);
        }
        return sb.toString();
    }

    /**
     * Hours and minutes as "1:05"; with 3 parts, seconds too: "1:05:09".
     */
    public static String FormatTimeJustNumber(int seconds, int parts) {
        if (seconds < 0)
            seconds = 0;
        int h = seconds / 3600;
        int m = (seconds % 3600) / 60;
        int s = seconds % 60;
        if (parts >= 3)
            return String.format(Locale.getDefault(), "%d:%02d:%02d", h, m, s);
        if (parts == 2)
            return String.format(Locale.getDefault(), "%d:%02d", h, m);
        return String.format(Locale.getDefault(), "%d", h);
    }
}
