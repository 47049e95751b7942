package mobi.ixtevan.raylibrary.utils;

public class DateTimeHelper {

    /**
     * @return the current Unix time in seconds
     */
    public static long getCurrentTimestampSec() {
        return System.currentTimeMillis() / 1000;
    }
}
