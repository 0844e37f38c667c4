package app.crawl;

import app.db.Clock;
import app.db.TextUtils;
import nxd.config.Settings;

/** The debug and verbose switches of the settings, and the time text shown with records. */
public class DebugFlags {

    public static boolean isDebugEnabled() {
        return Settings.getInstance().debug;
    }

    public static boolean isVerboseEnabled() {
        return Settings.getInstance().verbose;
    }

    // Seconds since the epoch become date and time; a stored timestamp loses its fraction.
    public static String formatTime(String ctime) {
        if (TextUtils.isNotEmpty(ctime) && TextUtils.isAllDigits(ctime)) {
            return Clock.formatTime(TextUtils.toIntOrZero(ctime));
        }
        return TextUtils.left(ctime, 19);
    }
}
