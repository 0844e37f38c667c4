package app.db;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Time helpers: seconds since the epoch and their text forms. */
public class Clock {

    public static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    public static String formatNow(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String formatTime(int seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000L));
    }

    // The value, or the fallback when the value is empty.
    public static String decode(String fallback, String value) {
        return TextUtils.isEmpty(value) ? fallback : value;
    }
}
