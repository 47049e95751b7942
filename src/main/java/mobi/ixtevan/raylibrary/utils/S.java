/*
 * Static helpers for an Android app. S handles the soft keyboard, a connection-error dialog and
 * date reformatting. ImagesManager shrinks photos and re-encodes them as JPEG, utils formats times
 * and relative ages, and prefs persists app state. prefs uses three stores: plain
 * SharedPreferences values in the file named by prefname, Gson JSON strings in that same file
 * reached through App.getAppContext(), and serializable objects in Cacher. Most getters supply a
 * default or an empty collection when a key is absent, and getUserProfile and getDomains migrate
 * data kept in an older form the first time they read it.
 */
package mobi.ixtevan.raylibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import mobi.ixtevan.cache.Cacher;
import mobi.ixtevan.cache.Policy;
import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.FooApplication;
import mobi.ixtevan.framework.feature.language.FeatureMultiLanguage;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.Session;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.constant.PathConstants;
import mobi.ixtevan.raylibrary.data.api.model.attendance.AttendanceRecord;
import mobi.ixtevan.raylibrary.features.attendance.settings.AttendanceSettings;
import mobi.ixtevan.raylibrary.object.Address;
import mobi.ixtevan.raylibrary.object.Booking;
import mobi.ixtevan.raylibrary.object.CreditCard;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Event;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.FoodItem;
import mobi.ixtevan.raylibrary.object.Task;
import mobi.ixtevan.raylibrary.object.User;
import mobi.ixtevan.raylibrary.object.bot.BotServiceObject;

import org.altbeacon.beacon.Region;

/**
 * Only static members and static nested classes, so no instance of S carries state; the one
 * mutable shared value is the attendance settings map held in prefs.
 */
@SuppressWarnings({"unused"})
public class S {


    // Keys for the to-do and assigned task maps, which prefs stores as Gson JSON in the preference
    // file; they are package-private, so other classes in this package can read them too.
    static final String GET_TODO_TASKS = "GET_TODO_TASKS";
    static final String GET_ASSIGNED_TASKS = "GET_ASSIGNED_TASKS";
    // A compile-time constant, so any check against it is fixed when the calling code is compiled,
    // not at run time.
    public static final boolean sandbox = false;

    // Looks up whatever Foo has registered under R.id.feature_multilanguage and casts it; anything
    // of another type registered there would throw ClassCastException here.
    public static String getCurrentLanguage() {
        return ((FeatureMultiLanguage) Foo.get(R.id.feature_multilanguage)).getCurrentLanguage();
    }

    // Hides the keyboard for the view that currently has focus. With no focused view it returns
    // false without calling the input method manager. Otherwise it returns the negation of what
    // hideSoftInputFromWindow reported.
    public static boolean hideKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {

            InputMethodManager imm = (InputMethodManager) activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);

            // Flags 0 asks for no special hide behaviour; the window token identifies which
            // window's input to close.
            return !imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                    .getWindowToken(), 0);

        }


        return false;
    }

    // Focus is requested before showSoftInput because that call is meant for the view that will
    // receive the input. A null activity makes the call do nothing, but view must not be null.
    public static void showSoftKeyboard(Activity acitivty, View view) {
        if (acitivty != null) {
            InputMethodManager imm = (InputMethodManager) acitivty.getSystemService(Context.INPUT_METHOD_SERVICE);
            view.requestFocus();
            imm.showSoftInput(view, 0);
        }
    }


    public static void todo(final Class clazz, final String comment, StackTraceElement[] stackTraceElements) {
        Log.i("TODO", clazz.getClass() + ": " + comment + " (" + stackTraceElements[2].getLineNumber() + ")");
    }

    // Builds a dialog with one neutral OK button that only dismisses it. The optional listener is
    // a dismiss listener, so it runs for the OK button and also when the dialog is cancelled by
    // back press or an outside touch.
    private static void showAlertDialog(Context context, String title, String message, DialogInterface.OnDismissListener dismisEvent) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // A null listener is skipped, leaving the dialog with no dismiss callback.
        if (dismisEvent != null) {
            dialog.setOnDismissListener(dismisEvent);
        }
        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();

                    }
                });
        dialog.show();
    }


    // A null context is ignored, because the title and message are read through it as localized
    // strings.
    public static void showConnectionError(Context context) {
        if (context != null) {
            showAlertDialog(context, context.getString(R.string.connection_error), context.getString(R.string.please_make_sure_you_are_connected_to_the_internet), null);
        }
    }


    // Parses a "yyyy-MM-dd HH:mm:ss" timestamp and formats it again with newFormat, both in the
    // default locale and time zone. For example, a value whose time part is 14:07:00 gives "14:07"
    // with newFormat "HH:mm".
    public static String changeDateFormat(String timestamp, String newFormat) {
        SimpleDateFormat oldSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        // On a parse failure the stack trace is printed and date stays null;
        // SimpleDateFormat.format then throws NullPointerException on it, so bad input ends in
        // that exception instead of a return value.
        try {
            date = oldSimpleDateFormat.parse(timestamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The same variable now holds the output formatter; the input pattern is no longer needed.
        oldSimpleDateFormat = new SimpleDateFormat(newFormat);
        return oldSimpleDateFormat.format(date);
    }


    // Image helpers that reduce photos before storing them. The source is decoded with an integer
    // sample size so its longer side comes out near 1536 pixels, and the bitmap is written as JPEG
    // at quality 95.
    public final static class ImagesManager {

        /**
         * Recompresses a camera capture in place: input and output are the same File, so the
         * original bytes are replaced by the smaller JPEG when the write succeeds.
         */
        public static String compressImageFromCamera(String uri, Context context) throws IOException {
            File file = new File(uri);
            File outputFile = file;
            return compressImage(file, outputFile);

        }

        /**
         * Writes the reduced copy of a gallery image to a new file named "upload-" plus the
         * current epoch milliseconds plus ".jpg" in PathConstants.IMAGES_PATH, and leaves the
         * source file as it was. createAppFolder runs first so that the target directory exists.
         */
        public static String compressImageFromGallery(String stringImgPath, Context context) throws IOException {
            File file = new File(stringImgPath);
            createAppFolder();
            File outputFile = new File(PathConstants.IMAGES_PATH, "upload-" + System.currentTimeMillis() + ".jpg");
            return compressImage(file, outputFile);
        }

        /**
         * mkdir makes one directory level and does not create missing parents, so the folders are
         * checked and made in the order app, media, images. A failed mkdir is not reported.
         */
        private static void createAppFolder() {
            File appFolder = new File(PathConstants.APP_FOLDER_PATH);
            File mediaFolder = new File(PathConstants.MEDIA_PATH);
            File imageFolder = new File(PathConstants.IMAGES_PATH);
            if (!appFolder.exists()) {
                appFolder.mkdir();
            }
            if (!mediaFolder.exists()) {
                mediaFolder.mkdir();
            }
            if (!imageFolder.exists()) {
                imageFolder.mkdir();
            }
        }


        /**
         * Returns the absolute path of outputFile after writing the reduced JPEG there, or the
         * path of inputFile when the image cannot be decoded. The file is read twice: first for
         * its dimensions only, then for pixels with a sample size based on those dimensions. I/O
         * errors are printed and not rethrown.
         */
        public static String compressImage(File inputFile, File outputFile) {
            Bitmap bm = null;
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeStream fill outWidth and outHeight without allocating
            // pixel memory. This lets the size be checked before a full-size decode could use too
            // much memory.
            options.inJustDecodeBounds = true;
            try {

                FileInputStream fis = new FileInputStream(inputFile);
                BitmapFactory.decodeStream(fis, null, options);
                fis.close();
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            // Despite its name, scaleByHeight ends up as the longer side divided by minSize.
            // Example: 4000x3000 gives 4000 / 1536 ≈ 2.60; images with neither side above 1536
            // keep the value 1.
            double scaleByHeight = 1;
            int minSize = 1536;

            if (options.outHeight > minSize || options.outWidth > minSize) {

                // Takes the larger dimension so that both sides end up near or below the limit; a
                // square image uses the width branch.
                if (options.outHeight > options.outWidth) {
                    scaleByHeight = ((double) options.outHeight) / ((double) minSize);
                } else {
                    scaleByHeight = ((double) options.outWidth) / ((double) minSize);
                }
            }

            BitmapFactory.Options options2 = new BitmapFactory.Options();

            // round the scale up to the next whole number
            if (scaleByHeight % 1 > 0) {
                // Subtracting the fractional part and adding 1 gives the ceiling, so 2.60 becomes
                // 3. The decoder rounds inSampleSize down to a power of two, so 3 decodes at 2:
                // 4000x3000 comes out 2000x1500, which can still be above 1536.
                scaleByHeight = scaleByHeight - scaleByHeight % 1 + 1;
            }

            // A sample size of 1 decodes at full size; N keeps about one pixel in N along each
            // side.
            options2.inSampleSize = (int) (scaleByHeight);

            FileInputStream fis1 = null;
            try {
                fis1 = new FileInputStream(inputFile);
                bm = BitmapFactory.decodeStream(fis1, null, options2);
                fis1.close();
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            // A null bitmap means the second decode failed; the input path is returned and nothing
            // is written to outputFile.
            if (bm == null) {
                return inputFile.getAbsolutePath();
            }

            try {
                // Quality 95 JPEG. A failed write is only printed, and the output path is still
                // returned below, even if the file is partly written or missing.
                FileOutputStream out = new FileOutputStream(outputFile);
                bm.compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return outputFile.getAbsolutePath();
        }

        /**
         * Returns ceil(picHeight / picWidth) rounded up to a power of two. Example: 3000 and 1000
         * give a ratio of 3 and a result of 4; 1000 and 3000 give ceil(0.33) = 1 and a result of
         * 1. A zero in either argument returns 1 before any division.
         */
        public static int calculateInSampleSize(
                long picWidth, long picHeight) {

            if (picWidth == 0 || picHeight == 0) {
                return 1;
            }

            double inMax = picHeight;
            double outMax = picWidth;

            int samplesize = (int) Math.ceil(inMax / outMax);

            // log(n) / log(2) is log base 2; taking its ceiling and raising 2 to it gives the
            // smallest power of two not below samplesize.
            samplesize = (int) Math.pow(
                    2.0, // Base
                    Math.ceil((Math.log(samplesize) / Math.log(2.0)))); // Exponent

            return samplesize;

        }


    }


    // Display and date helpers. The time formatters take epoch milliseconds as a number or a
    // decimal string and use the default locale and time zone; string inputs go through
    // Long.parseLong, which throws NumberFormatException on non-numeric text or null.
    public final static class utils {

        /**
         * Converts density-independent pixels to pixels with the screen density and truncates the
         * result. Example: 10.5 dp at density 1.5 gives 15.75, returned as 15.
         */
        public static int dipToPixels(Context context, float dipValue) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);

        }

        public static String getTime(String timestamp) {
            return getTime(Long.parseLong(timestamp));
        }

        /**
         * 24-hour hours and minutes, both zero-padded, so a quarter past three in the afternoon
         * reads "15:15".
         */
        public static String getTime(long timestamp) {
            return getFormattedTimeString(timestamp, "HH:mm");
        }

        /**
         * Pattern gives zero-padded day, zero-padded month and a four-digit year, joined by " - "
         * with spaces.
         */
        public static String getDateFormated(long timestamp) {
            return getFormattedTimeString(timestamp, "dd - MM - yyyy");
        }

        public static String getDate(String timestamp) {
            return getDate(Long.parseLong(timestamp));
        }

        /**
         * Short month name in the default locale, day without padding, then the year.
         */
        public static String getDate(long timestamp) {
            return getFormattedTimeString(timestamp, "MMM d yyyy");
        }

        public static String getFormattedTimeString(String timestamp, String format) {
            return getFormattedTimeString(Long.parseLong(timestamp), format);
        }

        /**
         * A new SimpleDateFormat is built on every call, so no formatter state is shared between
         * threads.
         */
        public static String getFormattedTimeString(long timestamp, String format) {
            return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timestamp));
        }

        /**
         * Options for Universal Image Loader that use one placeholder drawable for loading,
         * failure and an empty URI. Images are cached in memory and on disk, EXIF orientation is
         * not applied, and the view is not cleared before a new load.
         */
        public static DisplayImageOptions displayImageOptionsWithPlaceHolder(int placeHolder) {
            return new DisplayImageOptions.Builder()
                    .resetViewBeforeLoading(false)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .considerExifParams(false)
                    .showImageOnFail(placeHolder)
                    .showImageOnLoading(placeHolder)
                    .showImageForEmptyUri(placeHolder
                    ).build();
        }

        /**
         * Turns a millisecond timestamp into a relative age label. Whole seconds, minutes, hours
         * and days are found by integer division, and the largest non-zero unit decides: a day or
         * more gives the absolute date, then hours, then minutes, otherwise the just-now string.
         * Example: 95 minutes ago gives minutes 95, hours 1 and days 0, so the one-hour label is
         * shown.
         */
        public static String getNewsDate(String timestamp, Context context) {
            String date = "";
            Calendar currentDate = Calendar.getInstance();
            long currentMilis = System.currentTimeMillis();

            long difference = currentMilis - (Long.parseLong(timestamp));

            // Seconds are held in an int, which covers roughly 68 years of difference. A timestamp
            // in the future gives negative counts; those are non-zero, so they still select a
            // branch and usually end in a default case.
            int seconds = (int) (difference / 1000);
            int minutes = seconds / 60;
            int hours = minutes / 60;
            // Days are minutes divided by 1440 (24 × 60), so 1439 minutes is still zero days.
            int days = minutes / 1440;


            // Ages of a day or more are shown as "MMM d yyyy"; the factor of 1 means the timestamp
            // is already in milliseconds.
            if (days != 0)
                date = getDate(timestamp, 1);
            else if (hours != 0)
                switch (hours) {
                    case 1:
                        date = context.getResources().getString(R.string.one_hour_ago);
                        break;
                    case 2:
                        date = context.getResources().getString(R.string.two_hours_ago);
                        break;
                    default:
                        // Both branches build the same text: a leading space, the count in the
                        // default locale's integer format, a space, and the localized hours-ago
                        // string. Locales with their own digit shapes show the count in those
                        // digits.
                        if (hours <= 10)
                            date = " " + NumberFormat.getIntegerInstance().format(hours) + " " + context.getResources().getString(R.string.hours_ago);
                        else
                            date = " " + NumberFormat.getIntegerInstance().format(hours) + " " + context.getResources().getString(R.string.hours_ago);
                        break;
                }
            else if (minutes != 0)
                switch (minutes) {
                    case 1:
                        date = context.getResources().getString(R.string.one_minute_ago);
                        break;
                    case 2:
                        date = context.getResources().getString(R.string.one_minute_ago);
                        break;
                    default:
                        // Same text as the hours case but with the minutes-ago string, for example
                        // " 25 " followed by that string.
                        if (minutes <= 10)
                            date = " " + NumberFormat.getIntegerInstance().format(minutes) + " " + context.getResources().getString(R.string.minutes_ago);
                        else
                            date = " " + NumberFormat.getIntegerInstance().format(minutes) + " " + context.getResources().getString(R.string.minutes_ago);

                        break;
                }
            else
                date = context.getResources().getString(R.string.just_now);

            return date;
        }

        /**
         * Multiplies the parsed value by factor before formatting as "MMM d yyyy", so a seconds
         * value with factor 1000 becomes milliseconds. Any exception, including an unparsable
         * number, is swallowed and gives an empty string.
         */
        public static String getDate(String timestamp, long factor) {
            String date = "";
            try {
                date = getDate(Long.parseLong(timestamp) * factor);
                return date;
            } catch (Exception e) {
            }
            return date;
        }

        /**
         * Writes to logcat under the tag "Ray" only when FooApplication.DEBUG is set; otherwise
         * the message is dropped.
         */
        public static void showLog(String message) {
            if (FooApplication.DEBUG) {
                Log.d("Ray", message);
            }
        }

        /**
         * Like getNewsDate but counts only minutes, with no move up to hours or days: three hours
         * ago gives " 180 " followed by the minutes-ago string. Under one minute gives the
         * just-now string.
         */
        public static String getNewsLastUpdatedDate(String timestamp, Context context) {
            String date = "";
            long currentMilis = System.currentTimeMillis();

            long difference = currentMilis - (Long.parseLong(timestamp));

            int seconds = (int) (difference / 1000);
            int minutes = seconds / 60;


            if (minutes != 0)
                switch (minutes) {
                    case 1:
                        date = context.getResources().getString(R.string.one_minute_ago);
                        break;
                    case 2:
                        date = context.getResources().getString(R.string.two_minutes_ago);
                        break;
                    default:
                        if (minutes <= 10)
                            date = " " + NumberFormat.getIntegerInstance().format(minutes) + " " + context.getResources().getString(R.string.minutes_ago);
                        else
                            date = " " + NumberFormat.getIntegerInstance().format(minutes) + " " + context.getResources().getString(R.string.minutes_ago);
                        break;
                }
            else
                date = context.getResources().getString(R.string.just_now);

            return date;
        }

        /**
         * True only on API levels below 19.
         */
        public static boolean isOld() {
            if (Build.VERSION.SDK_INT < 19) {
                return true;
            } else {
                return false;
            }

        }

        /**
         * Builds an int from the numeric characters of s that come before the first '@', then
         * appends wallNumber. Unicode digits are kept as they are. Other characters with a
         * non-negative numeric value are replaced by that value, so the letter 'a' adds "10".
         * Characters without one are skipped.
         */
        public static int parseNumbers(String s, String wallNumber) {
            String longString = "";
            int ii = s.length();
            for (int i = 0; i < ii; i++) {
                if (s.charAt(i) == '@')
                    break;
                if (Character.isDigit(s.charAt(i))) {
                    longString += s.charAt(i);
                } else if (Character.getNumericValue(s.charAt(i)) >= 0) {
                    longString += String.valueOf(Character.getNumericValue(s.charAt(i)));
                }
            }
            // wallNumber is appended without checks, so any non-digit in it, or an empty total,
            // makes Integer.parseInt throw NumberFormatException.
            longString += wallNumber;


            // When the digits exceed nine characters, the eight characters just before the last
            // one are parsed. Example: s "1234567" and wallNumber "890" give "1234567890", length
            // 10, and substring(1, 9) = "23456789". Staying at or under nine digits keeps the
            // value inside the int range.
            if (longString.length() > 9) {
                return Integer.parseInt(longString.substring(longString.length() - 9, longString.length() - 1));
            } else {
                return Integer.parseInt(longString);
            }
        }

        public static String getDateForMessage(String timestamp, Context context, String format, boolean isChatDate) {
            return getDateForMessage(Long.parseLong(timestamp), context, format, isChatDate);
        }

        /**
         * Chooses a label by age. For today it gives the today string in chat mode or an "HH:mm"
         * time otherwise. For other days a difference under 2 gives yesterday, under 7 gives the
         * weekday name, and anything older uses format. isToday uses the calendar, but dayDiff
         * counts whole 24-hour periods, so a message from late on the previous day that is only 10
         * hours old has dayDiff 0 and reads as yesterday.
         */
        public static String getDateForMessage(long timestamp, Context context, String format, boolean isChatDate) {
            Date d = new Date(timestamp);
            Date now = Calendar.getInstance().getTime();
            long diff = now.getTime() - d.getTime();
            final long dayDiff = TimeUnit.MILLISECONDS.toDays(diff);
            if (DateUtils.isToday(timestamp)) {
                return isChatDate ? context.getResources().getString(R.string.today) : getTime(timestamp);
            } else {
                if (dayDiff < 2) {
                    return context.getResources().getString(R.string.yesterday);
                } else if (dayDiff < 7) {
                    // "EEEE" is the full weekday name in the default locale.
                    return new SimpleDateFormat("EEEE").format(d);
                } else {
                    return getDateRaw(timestamp, format);
                }
            }
        }

        /**
         * SimpleDateFormat throws IllegalArgumentException for an invalid pattern; any such
         * failure returns the literal "xx".
         */
        public static String getDateRaw(long timestamp, String format) {
            try {
                return new SimpleDateFormat(format).format(new Date(timestamp));
            } catch (Exception ex) {
                return "xx";
            }
        }
    }

    // String constant for a command type; the class only groups it under a name.
    public final static class commandtype {
        public final static String SUBSCRIBE_DATA = "subscribedata";
    }

    // Keeps app state across restarts. Each getter must read from the same store its setter writes
    // to: Context-based SharedPreferences calls, Gson JSON strings in that same file through
    // App.getAppContext(), or serialized objects in Cacher.
    public static final class prefs {

        /**
         * Key names used in the preference file or cache. Changing a value leaves any data already
         * saved under the old key out of reach.
         */
        private static final String userid = "uid";
        private static final String password = "password";
        private static final String username = "username";
        private static final String avatar = "avatar";
        private static final String inappsound = "inappsound";
        private static final String busy = "busy";
        private static final String phonetimestamp = "phonetimestamp";
        private static final String servertimestamp = "servertimestamp";
        private static final String mobilenumber = "mobilenumber";
        private static final String loggedIn = "isloggedin";
        private static final String draft = "draft";
        private static final String intro = "intro";
        private static final String CART_ITEMS = "cart_items";
        private static final String MY_EVENTS = "my_events";
        private static final String CURRENT_ADDRESS = "current_address";
        private static final String RESTAURANT_ID = "restaurant_id";
        private static final String SUBMIT_FORMS_VALUE = "submit_forms_value";
        private static final String FILES_UIDS = "files_uids";
        private static final String USABILITY = "usability";
        private static final String REQUIREMENTS_CHECKED = "requirements_checked";
        private static final String RECORDS_UIDS = "records_uids";
        private static final String USER = "user";
        private static final String UPCOMING_BOOKINGS = "upcoming_bookings";
        private static final String EVENTS_IDS = "events_ids";
        private static final String PENDING_FILES = "pending_files";
        private static final String ATTACHMENTS_PATHS = "attachments_paths";
        private static final String LAST_LOGIN_TIME = "last_login_time";
        private static final String NOTIFICATIONS = "notif_enabled";
        private static final String DOMAINS = "domains";
        private static final String DOMAIN_ATTENDANCE_SETTINGS = "domain_attendance_settings";
        private static final String IS_REGISTERED_FOR_PUSH = "is_registered_for_push";
        private static final String PUSH_REGISTRATION_ID = "push_registration_id";
        private static final String RECEIVED_PUSH_IDS = "received_push_ids";
        private static final String ANALYTICS_START_DATE = "analytics_start_date";
        private static final String PUBLISH_CHANNEL = "publish_channel";
        private static final String language = "language";
        public static final String BANNERS = "banners";
        public static final String themechange = "themecolor1";
        /**
         * Name of the single SharedPreferences file used by every Context-based and JSON helper
         * here; clearPrefs wipes this file only.
         */
        public static final String prefname = "fooprefs";


        private static boolean connection;
        /**
         * In-memory copy of the attendance settings. It is set on every save and filled on the
         * first successful read, so later reads skip Cacher; being static, it lasts as long as the
         * process.
         */
        private static Map<String, AttendanceSettings> attendanceSettingsMap;


        /**
         * Written with commit, so the call blocks until the value is stored; the String setter
         * does not check context, so null throws here.
         */
        public static void setUserID(Context context, String id) {
            setPref(context, userid, id);
        }


        public static String getUserID(Context context) {
            return getPref(context, userid);
        }


        public static void setPassword(Context context, String pass) {
            setPref(context, password, pass);

        }


        /**
         * Returns null when no password has been stored.
         */
        public static String getPassword(Context context) {
            return getPref(context, password);
        }


        /**
         * Goes through setCache, so userProfile must be Serializable or the cast there throws
         * ClassCastException.
         */
        public static void setUserProfile(User userProfile) {
            setCache(USER, userProfile);
        }

        /**
         * Returns the cached profile, or null when none is stored.
         */
        public static User getUserProfile() {

            Object cachedUser = getCache(USER);

            // migrate a user cached with the old http object type
            if (cachedUser != null) {
                // The type is matched by canonical class name. The converted User is written back,
                // so the conversion runs only on the first read and later reads get the new type
                // directly.
                if (cachedUser.getClass().getCanonicalName().equals(mobi.ixtevan.http.objects.User.class.getCanonicalName())) {
                    cachedUser = new User((mobi.ixtevan.http.objects.User) cachedUser);
                    setCache(USER, cachedUser);
                }
            }
            return (User) cachedUser;
        }

        public static void setLastLoginTime(long time) {
            setCache(LAST_LOGIN_TIME, time);
        }


        /**
         * Unboxes the cached Long; 0 means no login time has been saved.
         */
        public static long getLastLoginTime() {
            Object lastLoginTimeCache = getCache(LAST_LOGIN_TIME);
            if (lastLoginTimeCache == null)
                return 0L;
            else
                return (long) lastLoginTimeCache;
        }

        public static String getAvatarUrl(Context context) {
            return getPref(context, avatar);
        }

        public static void setBusy(Context context, boolean status) {
            setPref(context, busy, status);

        }

        /**
         * In-app sound counts as on until a value is stored; isBusy below defaults to off.
         */
        public static boolean isInAppSound(Context context) {
            return getPref(context, inappsound, true);
        }

        public static boolean isBusy(Context context) {
            return getPref(context, busy, false);
        }

        public static String getUsername(Context context) {
            return getPref(context, username);
        }

        public static String getMobileNumber(Context context) {
            return getPref(context, mobilenumber);
        }

        /**
         * Falls back to "English" when no language has been stored.
         */
        public static String getLanguage(Context context) {
            return getPref(context, language, "English");
        }

        public static void setMobileNumber(Context context, String mobileNumber) {
            setPref(context, mobilenumber, mobileNumber);

        }

        /**
         * A stored flag wins. Only when none exists does the current Session state become the
         * answer, although Session.get() is called every time because the default is evaluated
         * before the lookup.
         */
        public static boolean isLoggedIn(Context context) {
            return getPref(context, loggedIn, Session.get().isLoggedIn());
        }

        public static void setLoggedIn(Context context, boolean isLoggedIn) {
            setPref(context, loggedIn, isLoggedIn);

        }

        /**
         * -1 means no server timestamp is stored; the phone timestamp below uses the same marker.
         */
        public static long getServerTimestamp(Context context) {
            return getPref(context, servertimestamp, -1L);
        }


        public static long getPhoneTimestamp(Context context) {
            return getPref(context, phonetimestamp, -1L);
        }

        /**
         * String lookup with null as the default, used by all the plain string getters above.
         */
        private static String getPref(Context context, String prefkey) {
            return getPref(context, prefkey, null);
        }

        /**
         * Tints the drawable with the app color using SRC_ATOP, which colors only the pixels the
         * icon already covers and keeps its transparency.
         */
        public static Drawable tintIcon(Context context, int drawableId) {
            Drawable drawable = context.getResources().getDrawable(drawableId);
            drawable.setColorFilter(context.getResources().getColor(R.color.color_app), PorterDuff.Mode.SRC_ATOP);
            return drawable;
        }


        private static boolean getPref(Context context, String prefkey,
                                       boolean defvalue) {

            SharedPreferences prefs = context.getSharedPreferences(prefname,
                    Activity.MODE_PRIVATE);
            return prefs.getBoolean(prefkey, defvalue);

        }

        /**
         * Reads the domains map from its JSON string with a LinkedHashMap<String, Domain> type
         * token, so the stored key order comes back too. getDomains treats a null result as a miss
         * and then tries the old cache.
         */
        private static Object getDomainPref(String prefkey) {
            SharedPreferences prefs = App.getAppContext().getSharedPreferences(prefname,
                    Activity.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = prefs.getString(prefkey, "");
            Type type = new TypeToken<LinkedHashMap<String, Domain>>() {
            }.getType();
            return gson.fromJson(json, type);

        }

        /**
         * Reads any JSON value under prefkey as the given type. The caller must request the same
         * shape that setPref(String, Serializable) stored, or Gson fails or builds the wrong
         * structure.
         */
        private static Object getPref(String prefkey, Type type) {
            SharedPreferences prefs = App.getAppContext().getSharedPreferences(prefname,
                    Activity.MODE_PRIVATE);
            return new Gson().fromJson(prefs.getString(prefkey, ""), type);
        }

        /**
         * Stores value as a Gson JSON string with apply, which writes to disk in the background.
         * Nothing is stored when App.getAppContext() is null.
         */
        private static void setPref(String prefkey, Serializable value) {
            if (App.getAppContext() != null) {
                SharedPreferences prefs = App.getAppContext().getSharedPreferences(prefname,
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(prefkey, new Gson().toJson(value));
                editor.apply();
            }
        }


        /**
         * Boolean write committed synchronously; it returns the commit result, or false without
         * writing when context is null.
         */
        private static boolean setPref(Context context, String prefkey,
                                       boolean value) {
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences(prefname,
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(prefkey, value);

                return editor.commit();
            }
            return false;
        }

        /**
         * Casts to Serializable, so a value that is not serializable throws ClassCastException
         * here. Primitives passed in are autoboxed to Boolean, Integer or Long, which are
         * serializable.
         */
        private static boolean setCache(String prefkey, Object value) {
            return Cacher.get().setSerializable(prefkey, (Serializable) value);
        }

        /**
         * Java picks this overload for any argument whose static type is String, so such values go
         * through Cacher.set instead of setSerializable, while getCache always reads with
         * getSerializable.
         */
        private static boolean setCache(String prefkey, String value) {
            return Cacher.get().set(prefkey, value);
        }

        /**
         * Returns a plain Object, and each caller casts it. Reading a key under a different type
         * than it was written with throws ClassCastException in the caller.
         */
        public static Object getCache(String prefkey) {
            return Cacher.get().getSerializable(prefkey, Policy.Factory.AlwaysUseCache());
        }

        /**
         * String write committed synchronously, with no null check on context.
         */
        private static boolean setPref(Context context, String prefkey,
                                       String value) {
            SharedPreferences prefs = context.getSharedPreferences(prefname,
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(prefkey, value);
            return editor.commit();
        }

        private static String getPref(Context context, String prefkey,
                                      String defvalue) {
            SharedPreferences prefs = context.getSharedPreferences(prefname,
                    Activity.MODE_PRIVATE);
            return prefs.getString(prefkey, defvalue);
        }

        /**
         * Long lookup; SharedPreferences throws ClassCastException if the key holds a value of
         * another type.
         */
        private static long getPref(Context context, String prefkey,
                                    long defvalue) {
            SharedPreferences prefs = context.getSharedPreferences(prefname,
                    Activity.MODE_PRIVATE);
            return prefs.getLong(prefkey, defvalue);
        }


        public static void setRequirementsChecked(boolean requirementsChecked) {
            setCache(REQUIREMENTS_CHECKED, requirementsChecked);
        }

        /**
         * A missing entry reads as false.
         */
        public static boolean getRequirementsChecked() {
            Object cache = getCache(REQUIREMENTS_CHECKED);
            return cache != null ? (boolean) cache : false;
        }

        public static void setRecordsUids(HashMap<String, Boolean> map) {
            setCache(RECORDS_UIDS, map);
        }

        /**
         * When nothing is cached, a new empty map is returned but not stored, so changes made to
         * it persist only after setRecordsUids is called; the other collection getters here work
         * the same way.
         */
        public static HashMap<String, Boolean> getRecordsUids() {
            Object cache = getCache(RECORDS_UIDS);
            return cache != null ? (HashMap<String, Boolean>) cache : new HashMap<String, Boolean>();
        }

        public static void setAnalyticsStartDate(long time) {
            setCache(ANALYTICS_START_DATE, time);
        }

        public static long getAnalyticsStartDate() {
            Object cache = getCache(ANALYTICS_START_DATE);
            // 0 means no start date has been recorded.
            return cache != null ? (long) cache : 0l;
        }

        /**
         * The map is stored under the FILES_UIDS key even though the methods speak of paths.
         */
        public static void setFilesPaths(HashMap<String, String> map) {
            setCache(FILES_UIDS, map);
        }

        public static HashMap<String, String> getFilesPaths() {
            Object cache = getCache(FILES_UIDS);
            return cache != null ? (HashMap<String, String>) cache : new HashMap<String, String>();
        }

        public static void setCommentsAttachmentsPaths(HashMap<String, String> map) {
            setCache(ATTACHMENTS_PATHS, map);
        }

        public static HashMap<String, String> getCommentsAttachmentsPaths() {
            Object cache = getCache(ATTACHMENTS_PATHS);
            return cache != null ? (HashMap<String, String>) cache : new HashMap<String, String>();
        }

        public static void setPendingFiles(HashMap<String, String> map) {
            setCache(PENDING_FILES, map);
        }

        public static HashMap<String, String> getPendingFiles() {
            Object cache = getCache(PENDING_FILES);
            return cache != null ? (HashMap<String, String>) cache : new HashMap<String, String>();
        }

        public static void setEventsIDs(HashMap<String, ArrayList<Long>> map) {
            setCache(EVENTS_IDS, map);
        }

        public static HashMap<String, ArrayList<Long>> getEventsIDs() {
            Object cache = getCache(EVENTS_IDS);
            return cache != null ? (HashMap<String, ArrayList<Long>>) cache : new HashMap<String, ArrayList<Long>>();
        }

        /**
         * Returns null when no id is cached; unboxing that result in a caller would throw
         * NullPointerException.
         */
        public static Integer getLastRestaurantId() {
            return (Integer) getCache(RESTAURANT_ID);
        }

        public static void setLastRestaurantId(Integer restaurantId) {
            setCache(RESTAURANT_ID, restaurantId);
        }

        public static void setCartItems(ArrayList<FoodItem> item) {
            setCache(CART_ITEMS, item);
        }

        /**
         * Returns the cached cart list, or a new unsaved empty list.
         */
        public static ArrayList<FoodItem> getCartItems() {
            Object cache = getCache(CART_ITEMS);
            return cache != null ? (ArrayList<FoodItem>) cache : new ArrayList<FoodItem>();
        }

        public static void setCurrentAddress(Address address) {
            setCache(CURRENT_ADDRESS, address);
        }

        /**
         * Null when no address has been saved.
         */
        public static Address getCurrentAddress() {
            Object cache = getCache(CURRENT_ADDRESS);
            return (Address) cache;
        }


        /**
         * Reads the whole cart, removes by index and writes the list back. An index outside
         * 0..size-1 throws IndexOutOfBoundsException and nothing is saved. With an int argument,
         * remove works by position, not by equality.
         */
        public static void removeItemFromCart(int position) {
            ArrayList<FoodItem> items = getCartItems();
            items.remove(position);
            setCartItems(items);
        }


        public static void setUpcomingBookings(ArrayList<Booking> bookings) {
            setCache(UPCOMING_BOOKINGS, bookings);
        }

        public static ArrayList<Booking> getUpcomingBookings() {
            Object cache = getCache(UPCOMING_BOOKINGS);
            return cache != null ? (ArrayList<Booking>) cache : new ArrayList<Booking>();
        }


        public static void setSubmitForms(int number) {
            setCache(SUBMIT_FORMS_VALUE, number);
        }

        /**
         * A count of 0 is returned when nothing is cached.
         */
        public static int getSubmitForms() {
            Object cache = getCache(SUBMIT_FORMS_VALUE);
            return cache != null ? (int) cache : 0;
        }


        /**
         * Each booking has its own key, formed as "valet_" plus bookingId. The first read for an
         * unknown booking stores SRV_CAN_DROP_OFF and returns it, so the default is saved from
         * then on.
         */
        public static BotServiceObject.ServiceStateEnum getValetStatus(String bookingId) {
            Object object = getCache(String.format("valet_%s", bookingId));
            if (object == null) {
                setValetStatus(bookingId, BotServiceObject.ServiceStateEnum.SRV_CAN_DROP_OFF);
                return BotServiceObject.ServiceStateEnum.SRV_CAN_DROP_OFF;
            }
            return (BotServiceObject.ServiceStateEnum) object;
        }

        /**
         * Same pattern with an "event_" key and SRV_DEFAULT as the saved default; a stored value
         * is read from the cache a second time for the return.
         */
        public static BotServiceObject.ServiceStateEnum getEventStatus(String eventId) {
            Object object = getCache(String.format("event_%s", eventId));
            if (object == null) {
                setEventStatus(eventId, BotServiceObject.ServiceStateEnum.SRV_DEFAULT);
                return BotServiceObject.ServiceStateEnum.SRV_DEFAULT;
            }
            return (BotServiceObject.ServiceStateEnum) getCache(String.format("event_%s", eventId));
        }

        public static void setValetStatus(String bookingId, BotServiceObject.ServiceStateEnum status) {
            setCache(String.format("valet_%s", bookingId), status);
        }

        public static void setEventStatus(String eventId, BotServiceObject.ServiceStateEnum status) {
            setCache(String.format("event_%s", eventId), status);
        }

        public static void setNotificationsEnabled(boolean enable) {
            setCache(NOTIFICATIONS, enable);
        }

        /**
         * Notifications count as enabled until false is saved.
         */
        public static boolean isNotificationsEnabled() {
            Object cache = getCache(NOTIFICATIONS);
            return cache == null || (boolean) cache;
        }

        /**
         * Mode 0 is the same as MODE_PRIVATE. Only the preference file is cleared, including the
         * JSON values; Cacher entries and the in-memory attendance settings remain.
         */
        public static void clearPrefs(Context context) {
            context.getSharedPreferences(prefname, 0).edit().clear().apply();
        }

        /**
         * Each draft is keyed by user and chat. For user "7" and chat "42" the key is
         * "draft_7_42"; returns null when no draft is stored.
         */
        public static String getDraftMessage(Context context, String userId, String chatID) {
            return getPref(context, draft + "_" + userId + "_" + chatID);
        }

        public static boolean setDraftMessage(Context context, String userId, String chatID, String value) {
            return setPref(context, draft + "_" + userId + "_" + chatID, value);
        }

        /**
         * Null when no session is cached.
         */
        public static Session getSession() {
            Object o = getCache("session");
            Session s = o != null ? (Session) o : null;
            return s;
        }

        public static boolean setSession(Session session) {
            return setCache("session", session);
        }

        /**
         * The intro is shown until a false value is stored.
         */
        public static boolean isShouldShowIntro(Context c) {
            return getPref(c, intro, true);
        }

        public static boolean setShouldShowIntro(Context c, boolean showagain) {
            return setPref(c, intro, showagain);
        }

        public static boolean setMyEvents(ArrayList<Event> myEvents) {
            return setCache(MY_EVENTS, myEvents);
        }

        /**
         * Returns the cached list, or a new unsaved empty list.
         */
        public static ArrayList<Event> getMyEvents() {
            Object cache = getCache(MY_EVENTS);
            return (ArrayList<Event>) (cache != null ? cache : new ArrayList<Event>());
        }

        /**
         * Searches either the cached active events or the archived events for eventID and returns
         * the first match, or null when none match. The chosen list is loaded from the cache on
         * every call.
         */
        public static Event getEventByID(int eventID, boolean isArchived) {
            if (!isArchived) {
                ArrayList<Event> eventss = getMyEvents();
                for (int i = 0; i < eventss.size(); i++) {
                    if (eventID == eventss.get(i).getId()) {
                        return eventss.get(i);
                    }
                }
            } else {
                ArrayList<Event> eventss = getArchivedEvents();
                for (int i = 0; i < eventss.size(); i++) {
                    if (eventID == eventss.get(i).getId()) {
                        return eventss.get(i);
                    }
                }
            }
            return null;
        }

        public static boolean setRegisteredForPush(boolean isRegist) {
            return setCache(IS_REGISTERED_FOR_PUSH, isRegist);
        }

        public static boolean isRegisteredForPush() {
            Object cache = getCache(IS_REGISTERED_FOR_PUSH);
            // Treated as not registered until true is cached.
            return cache != null ? (boolean) cache : false;
        }

        public static boolean setPushRegistrationID(String push_registrationID) {
            return setCache(PUSH_REGISTRATION_ID, push_registrationID);
        }

        /**
         * Returns an empty string instead of null when no id is cached; the cache is read twice.
         */
        public static String getPushRegistrationID() {
            if (getCache(PUSH_REGISTRATION_ID) != null) {
                return (String) getCache(PUSH_REGISTRATION_ID);
            } else {
                return "";
            }
        }

        public static boolean setReceivedPushIDs(Set<String> push_registrationID) {
            return setCache(RECEIVED_PUSH_IDS, push_registrationID);
        }

        /**
         * Returns a new unsaved HashSet when nothing is cached.
         */
        public static Set<String> getReceivedPushIDs() {
            Object cache = getCache(RECEIVED_PUSH_IDS);
            return (Set<String>) (cache != null ? cache : new HashSet<String>());
        }

        /**
         * True when message matches none of the three localized joined-group, joined-chat and
         * created-group strings. A null message throws NullPointerException.
         */
        public static boolean checkMessage(Context c, String message) {
            return !message.equals(c.getString(R.string.you_joined_the_group)) && !message.equals(c.getString(R.string.you_joined_the_chat)) && !message.equals(c.getString(R.string.you_created_the_group));
        }

        /**
         * USD and EUR use two decimals through String.format in the default locale, so 1234.5
         * gives "1234.50" with a period decimal separator. LBP and SAR use grouped whole numbers:
         * DecimalFormat rounds half-even, so 1234567.6 gives "1,234,568", with the grouping symbol
         * taken from the locale. Any other currency returns null, and a null currency throws.
         */
        public static String getFormatterPrice(String currency, double value) {
            DecimalFormat formatter2 = null;
            if (currency.equals("USD") || currency.equals("EUR")) {
                return String.format("%.2f", value);
            } else if (currency.equals("LBP") || currency.equals("SAR")) {
                formatter2 = new DecimalFormat("#,###,###");
                return formatter2.format(value);
            }
            return null;
        }

        /**
         * Synchronized on prefs.class, so two concurrent saves cannot interleave their edits.
         */
        public static synchronized void setDomains(LinkedHashMap<String, Domain> map) {
            setPref(DOMAINS, map);
        }

        /**
         * Updates the memory copy and then Cacher, so readers in this process see the new map even
         * before Cacher has it.
         */
        public static synchronized void setDomainsAttendanceSettings(Map<String, AttendanceSettings> domainAttendanceSettingsMap) {
            prefs.attendanceSettingsMap = domainAttendanceSettingsMap;
            setCache(DOMAIN_ATTENDANCE_SETTINGS, domainAttendanceSettingsMap);
        }

        /**
         * Checks memory first, then Cacher, and keeps a cached map in the field. When both are
         * empty it returns a new empty map without remembering it, so the next call checks Cacher
         * again.
         */
        public static Map<String, AttendanceSettings> getDomainsAttendanceSettings() {
            if (prefs.attendanceSettingsMap != null) return prefs.attendanceSettingsMap;
            Object cache = getCache(DOMAIN_ATTENDANCE_SETTINGS);
            if (cache != null) {
                prefs.attendanceSettingsMap = (Map<String, AttendanceSettings>) cache;
                return prefs.attendanceSettingsMap;
            }
            return new HashMap<>();
        }

        /**
         * The JSON preference entry is the current store. When it yields nothing, the Cacher entry
         * under the same key is read and, if found, copied into preferences through setDomains, so
         * later reads take the JSON path. The Cacher entry is left in place.
         */
        public static LinkedHashMap<String, Domain> getDomains() {
            Object cache = getDomainPref(DOMAINS);
            if (cache == null) {
                //old cache
                cache = getCache(DOMAINS);

                if (cache != null) {
                    setDomains((LinkedHashMap<String, Domain>) cache);
                }
            }
            return (LinkedHashMap<String, Domain>) (cache != null ? cache : new LinkedHashMap<String, Domain>());
        }

        /**
         * A null or empty result from DomainManager is not saved, so it leaves the stored domains
         * as they were.
         */
        public static void updateDomains() {
            LinkedHashMap<String, Domain> domains = DomainManager.getDomains();
            if (domains != null && domains.size() > 0) {
                setDomains(domains);
            }
        }

        /**
         * Returns the same map it saved so that callers can chain.
         */
        public static synchronized LinkedHashMap<Feature, Integer> setFeatures(LinkedHashMap<Feature, Integer> features) {
            setCache(USABILITY, features);

            return features;
        }

        /**
         * Adds one to the usage count for feature and saves the map. Example: 3 becomes 4, and a
         * missing key or null count becomes 1. It returns null and records nothing when the cached
         * map is missing or empty, so counting only starts once setFeatures has stored a map with
         * at least one entry.
         */
        public static LinkedHashMap<Feature, Integer> setUsabilityFeatures(Feature feature) {
            LinkedHashMap<Feature, Integer> featureIntegerLinkedHashMap = (LinkedHashMap<Feature, Integer>) getCache(USABILITY);
            if (featureIntegerLinkedHashMap == null || featureIntegerLinkedHashMap.keySet().size() <= 0) {
                return null;
            } else {
                if (featureIntegerLinkedHashMap.containsKey(feature)) {
                    if (featureIntegerLinkedHashMap.get(feature) != null)
                        featureIntegerLinkedHashMap.put(feature, featureIntegerLinkedHashMap.get(feature) + 1);
                    else
                        featureIntegerLinkedHashMap.put(feature, 1);
                } else {
                    featureIntegerLinkedHashMap.put(feature, 1);
                }
                setFeatures(featureIntegerLinkedHashMap);
                return featureIntegerLinkedHashMap;
            }
        }


        /**
         * When nothing is cached, it stores one empty map and returns a different new one, so
         * edits to the returned map are not saved unless passed to setFeatures. When a map exists,
         * it is saved again unchanged and returned.
         */
        public static LinkedHashMap<Feature, Integer> getUsabilityFeatures() {
            Object features = getCache(USABILITY);
            if (features == null) {
                setCache(USABILITY, new LinkedHashMap<Feature, Integer>());
                return new LinkedHashMap<Feature, Integer>();
            } else {
                setCache(USABILITY, features);
                return (LinkedHashMap<Feature, Integer>) features;
            }
        }

        /**
         * Replaces the counts with an empty map; setUsabilityFeatures then returns null until
         * setFeatures stores entries.
         */
        public static void resetFeature() {
            setCache(USABILITY, new LinkedHashMap<Feature, Integer>());
        }


        /**
         * The String overload of setCache is used here; the id is returned so that callers can
         * chain.
         */
        public static String setActiveDomainId(String domainId) {
            setCache("ACTIVE_DOMAIN", domainId);
            return domainId;
        }

        public static String getActiveDomainId() {
            return (String) getCache("ACTIVE_DOMAIN");
        }

        /**
         * Chat layout is assumed until false is cached; the cache is read twice.
         */
        public static boolean isChat() {
            return getCache("IS_CHAT") != null ? (boolean) getCache("IS_CHAT") : true;
        }

        public static void setChatLayout(boolean isChat) {
            setCache("IS_CHAT", isChat);
        }

        public static void setWalletFingerPrint(boolean isFingerPrint) {
            setCache("Wallet_Finger_Print", isFingerPrint);
        }

        /**
         * The wallet flags here all read as false until set.
         */
        public static boolean getWalletFingerPrint() {
            return getCache("Wallet_Finger_Print") != null ? (boolean) getCache("Wallet_Finger_Print") : false;
        }

        public static void setWalletPinCode(List<String> pinCode) {
            setCache("WALLET_PIN_CODE", pinCode);
        }

        /**
         * Returns null when no PIN code list is cached.
         */
        public static List<String> getWalletPinCode() {
            return (List<String>) getCache("WALLET_PIN_CODE");
        }

        public static void setCloseWallet(boolean isClose) {
            setCache("CLOSE_WALLET", isClose);
        }

        public static boolean isWalletClosed() {
            return getCache("CLOSE_WALLET") != null ? (boolean) getCache("CLOSE_WALLET") : false;
        }

        public static void setWalletPolicyAccepted(Boolean isAccepted) {
            setCache("WALLET_POLICY", isAccepted);
        }

        public static boolean isWalletPolicyAccepted() {
            return getCache("WALLET_POLICY") != null ? (boolean) getCache("WALLET_POLICY") : false;
        }

        public static void setFoodPaymentMethod(String method) {
            setCache("FOOD_PAYMENT_METHOD", method);
        }

        /**
         * Returns "1" when no food payment method is cached; the dues and donate getters below
         * return "3".
         */
        public static String getFoodPaymentMethod() {
            return getCache("FOOD_PAYMENT_METHOD") != null ? (String) getCache("FOOD_PAYMENT_METHOD") : "1";
        }

        public static void setDuesPaymentMethod(String method) {
            setCache("DUES_PAYMENT_METHOD", method);
        }

        public static String getDuesPaymentMethod() {
            return getCache("DUES_PAYMENT_METHOD") != null ? (String) getCache("DUES_PAYMENT_METHOD") : "3";
        }

        public static void setDonatePaymentMethod(String method) {
            setCache("DONATE_PAYMENT_METHOD", method);
        }

        public static String getDonatePaymentMethod() {
            return getCache("DONATE_PAYMENT_METHOD") != null ? (String) getCache("DONATE_PAYMENT_METHOD") : "3";
        }

        public static void setDefaultCreditCard(CreditCard creditCard) {
            setCache("CREDIT_CARD", creditCard);
        }

        public static CreditCard getDefaultCreditCard() {
            return (CreditCard) getCache("CREDIT_CARD");
        }

        public static void setVisitor(boolean isVisitor) {
            setCache("VISITOR", isVisitor);
        }

        /**
         * Not a visitor unless true has been cached.
         */
        public static boolean isVisitor() {
            return getCache("VISITOR") == null ? false : (boolean) getCache("VISITOR");
        }

        public static void setPolicyUrl(String url) {
            setCache("POLICY_URL", url);
        }

        /**
         * Null when no policy URL has been saved.
         */
        public static String getPolicyUrl() {
            return (String) getCache("POLICY_URL");
        }

        public static void setRestaurantOrderCount(int count) {
            setCache("RESTAURANT_ORDER_COUNT", count);
        }

        /**
         * 0 when no count is cached.
         */
        public static int getRestaurantOrderCount() {
            return getCache("RESTAURANT_ORDER_COUNT") == null ? 0 : (int) getCache("RESTAURANT_ORDER_COUNT");
        }

        public static void setArchivedEvents(ArrayList<Event> events) {
            setCache("ARCHIVED_EVENTS", events);
        }

        /**
         * Returns a new unsaved empty list when nothing is cached.
         */
        public static ArrayList<Event> getArchivedEvents() {
            return getCache("ARCHIVED_EVENTS") == null ? new ArrayList<Event>() : (ArrayList<Event>) getCache("ARCHIVED_EVENTS");
        }

        public static void saveFeatureName(String featureName) {
            setCache("FEATURE_NAME", featureName);
        }

        /**
         * An empty string stands for no saved feature name.
         */
        public static String getFeatureName() {
            return getCache("FEATURE_NAME") == null ? "" : (String) getCache("FEATURE_NAME");
        }

        public static void saveRegionID(String regionID) {
            setCache("REGION_ID", regionID);
        }

        /**
         * Null when no region id has been saved.
         */
        public static String getRegionID() {
            return (String) getCache("REGION_ID");
        }

        /**
         * Stores the list under NOTIFICATION_MESSAGES, replacing any earlier list.
         */
        public static void setMessage(ArrayList<String> messages) {
            setCache("NOTIFICATION_MESSAGES", messages);
        }

        /**
         * False when nothing is cached.
         */
        public static boolean isBotMessagesUnread() {
            return getCache("BOT_MESSAGES_UNREAD") != null && (boolean) getCache("BOT_MESSAGES_UNREAD");
        }

        /**
         * Saves the flag, and only a true value calls MainActivity.showBotDot. A null argument is
         * cached and then throws NullPointerException when unboxed in the if.
         */
        public static void setBotMessagesUnread(Boolean isMessagesUnread) {
            setCache("BOT_MESSAGES_UNREAD", isMessagesUnread);
            if (isMessagesUnread) {
                MainActivity.showBotDot();
            }
        }

        /**
         * Adds domainID to the cached list of domains with unread chat, keeping each id once,
         * saves the list, and calls MainActivity.showChatDot whether or not the id was already
         * there.
         */
        public static void setChatMessagesUnread(String domainID) {
            ArrayList<String> unreadChatDomains = (ArrayList<String>) getCache("UNREAD_CHAT_MESSAGES_BY_DOMAIN");
            if (unreadChatDomains == null) {
                unreadChatDomains = new ArrayList<>();
                unreadChatDomains.add(domainID);
            } else {
                if (!unreadChatDomains.contains(domainID))
                    unreadChatDomains.add(domainID);
            }

            setCache("UNREAD_CHAT_MESSAGES_BY_DOMAIN", unreadChatDomains);
            MainActivity.showChatDot();

        }

        /**
         * Writes back only when activeDomainID was actually in the list; remove(Object) drops the
         * first equal entry.
         */
        public static void removeChatMessagesUnread(String activeDomainID) {
            ArrayList<String> unreadChatDomains = (ArrayList<String>) getCache("UNREAD_CHAT_MESSAGES_BY_DOMAIN");
            if (unreadChatDomains != null && unreadChatDomains.size() > 0) {
                if (unreadChatDomains.contains(activeDomainID)) {
                    unreadChatDomains.remove(activeDomainID);
                    setCache("UNREAD_CHAT_MESSAGES_BY_DOMAIN", unreadChatDomains);
                }
            }
        }

        /**
         * True only when the domain that DomainManager reports as active is in the unread list;
         * other domains with unread chat do not count.
         */
        public static boolean isChatMessagesUnread() {
            ArrayList<String> unreadChatDomains = (ArrayList<String>) getCache("UNREAD_CHAT_MESSAGES_BY_DOMAIN");
            String activeDomainID = DomainManager.getActiveDomainId();
            return unreadChatDomains != null && unreadChatDomains.size() > 0 && unreadChatDomains.contains(activeDomainID);
        }

        /**
         * Returns a new unsaved set when nothing is cached; getBeaconEvents below works the same
         * way.
         */
        public static HashSet<String> getGeofenceEvents() {
            Object object = getCache("GEOFENCE_EVENTS");
            if (object == null) {
                return new HashSet<>();
            } else {
                return (HashSet<String>) object;
            }
        }

        public static void saveGeofenceEvents(HashSet<String> events) {
            setCache("GEOFENCE_EVENTS", events);
        }

        public static HashSet<String> getBeaconEvents() {
            Object object = getCache("BEACON_EVENTS");
            if (object == null) {
                return new HashSet<>();
            } else {
                return (HashSet<String>) object;
            }
        }

        public static void saveBeaconEvents(HashSet<String> events) {
            setCache("BEACON_EVENTS", events);
        }

        /**
         * 0 when no start time is cached; getEndTime below does the same.
         */
        public static long getStartTime() {
            return getCache("START_TIME") == null ? 0l : (long) getCache("START_TIME");
        }

        public static long getEndTime() {
            return getCache("END_TIME") == null ? 0l : (long) getCache("END_TIME");
        }

        /**
         * False until geofencing has been set.
         */
        public static boolean isGeofencing() {
            return getCache("IS_GEOFENCING") == null ? false : (boolean) getCache("IS_GEOFENCING");
        }

        public static void setGeofencing(boolean isLocationSet) {
            setCache("IS_GEOFENCING", isLocationSet);
        }

        /**
         * A TreeMap keeps the days ordered by their string keys; the map is stored whole,
         * replacing the previous week.
         */
        public static void saveLastSeenAttendanceWeek(TreeMap<String, AttendanceRecord> week) {
            setCache("ATTENDANCE_WEEK", week);
        }

        public static TreeMap<String, AttendanceRecord> getLastSeenAttendanceWeek() {
            Object cache = getCache("ATTENDANCE_WEEK");
            if (cache == null) {
                return new TreeMap<>();
            } else {
                return (TreeMap<String, AttendanceRecord>) cache;
            }
        }

        /**
         * False when nothing is cached.
         */
        public static boolean getCompletedBookingAction() {
            return getCache("COMPLETED_BOOKING_ACTION") != null && (boolean) getCache("COMPLETED_BOOKING_ACTION");
        }


        public static void setCompletedBookingAction(boolean isProcessed) {
            setCache("COMPLETED_BOOKING_ACTION", isProcessed);
        }


        /**
         * Sets the channel's flag and saves the map as JSON. An existing key is changed with
         * replace on API 24 and later and with put otherwise; both leave channel mapped to
         * isAppNotification.
         */
        public static void addPublishChannel(String channel, boolean isAppNotification) {
            HashMap<String, Boolean> channels = getPublishChannel();
            if (channels.containsKey(channel) && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                channels.replace(channel, isAppNotification);
            } else {
                channels.put(channel, isAppNotification);
            }
            setPref(PUBLISH_CHANNEL, channels);
        }

        /**
         * Reads the JSON map. If nothing usable is stored, it saves an empty map so the key exists
         * and returns that map; changes made to it persist only through setPref.
         */
        public static HashMap<String, Boolean> getPublishChannel() {
            Type mapType = new TypeToken<HashMap<String, Boolean>>() {
            }.getType();
            HashMap<String, Boolean> channels = new HashMap<>();
            Object cache = getPref(PUBLISH_CHANNEL, mapType);
            if (cache != null) {
                channels = (HashMap<String, Boolean>) cache;
            } else {
                setPref(PUBLISH_CHANNEL, channels);
            }
            return channels;
        }

        /**
         * Gson writes the Integer keys as JSON object names, and the type token turns them back
         * into Integers on read. A new unsaved map is returned when nothing is stored.
         */
        public static HashMap<Integer, Task> getToDoTasks() {
            HashMap<Integer, Task> todoTaskHashMap = (HashMap<Integer, Task>) getPref(GET_TODO_TASKS, new TypeToken<HashMap<Integer, Task>>() {
            }.getType());
            if (todoTaskHashMap == null) {
                todoTaskHashMap = new HashMap<>();
            }
            return todoTaskHashMap;
        }

        public static HashMap<Integer, Task> getAssignedTasks() {
            HashMap<Integer, Task> assignedTaskHashMap = (HashMap<Integer, Task>) getPref(GET_ASSIGNED_TASKS, new TypeToken<HashMap<Integer, Task>>() {
            }.getType());
            if (assignedTaskHashMap == null) {
                assignedTaskHashMap = new HashMap<Integer, Task>();
            }
            return assignedTaskHashMap;
        }

        public static void saveAssignedTasks(HashMap<Integer, Task> tasks) {
            setPref(GET_ASSIGNED_TASKS, tasks);
        }

        public static void saveToDoTasks(HashMap<Integer, Task> tasks) {
            setPref(GET_TODO_TASKS, tasks);
        }

        /**
         * Completion task maps and lists use literal key strings, separate from the GET_TODO_TASKS
         * and GET_ASSIGNED_TASKS constants.
         */
        public static HashMap<Integer, Task> getMyCompletionTasks() {
            HashMap<Integer, Task> completionTaskHashMap = (HashMap<Integer, Task>) getPref("GET_MY_COMPLETION_TASKS", new TypeToken<HashMap<Integer, Task>>() {
            }.getType());
            if (completionTaskHashMap == null) {
                completionTaskHashMap = new HashMap<Integer, Task>();
            }
            return completionTaskHashMap;
        }

        public static HashMap<Integer, Task> getOthersCompletionTasks() {
            HashMap<Integer, Task> completionTaskHashMap = (HashMap<Integer, Task>) getPref("GET_OTHER_COMPLETION_TASKS", new TypeToken<HashMap<Integer, Task>>() {
            }.getType());
            if (completionTaskHashMap == null) {
                completionTaskHashMap = new HashMap<Integer, Task>();
            }
            return completionTaskHashMap;
        }

        public static void saveMyCompletionTasks(HashMap<Integer, Task> tasks) {
            setPref("GET_MY_COMPLETION_TASKS", tasks);
        }

        public static void saveOthersCompletionTasks(HashMap<Integer, Task> tasks) {
            setPref("GET_OTHER_COMPLETION_TASKS", tasks);
        }

        public static ArrayList<Task> getMyCompletionTasksList() {
            ArrayList<Task> taskArrayList = (ArrayList<Task>) getPref("GET_MY_COMPLETION_TASKS_LIST", new TypeToken<ArrayList<Task>>() {
            }.getType());
            if (taskArrayList == null) {
                taskArrayList = new ArrayList<Task>();
            }
            return taskArrayList;
        }

        public static ArrayList<Task> getOthersCompletionTasksList() {
            ArrayList<Task> taskArrayList = (ArrayList<Task>) getPref("GET_OTHER_COMPLETION_TASKS_LIST", new TypeToken<ArrayList<Task>>() {
            }.getType());
            if (taskArrayList == null) {
                taskArrayList = new ArrayList<Task>();
            }
            return taskArrayList;
        }

        public static void saveMyCompletionTasksList(ArrayList<Task> tasks) {
            setPref("GET_MY_COMPLETION_TASKS_LIST", tasks);
        }

        public static void saveOthersCompletionTasksList(ArrayList<Task> tasks) {
            setPref("GET_OTHER_COMPLETION_TASKS_LIST", tasks);
        }

        /**
         * Returns 0 when nothing is stored; a stored value is in whatever unit the matching save
         * method wrote.
         */
        public static Long getTaskLastUpdatedTime() {
            Long isTaskUpdated = (Long) getPref("GET_TASK_LAST_UPDATED_TIME", new TypeToken<Long>() {
            }.getType());
            if (isTaskUpdated == null) {
                isTaskUpdated = new Long(0);
            }
            return isTaskUpdated;
        }

        /**
         * Divides by 1000 with integer division before saving, so a millisecond value becomes
         * seconds and 12,345 becomes 12. A null argument throws NullPointerException on unboxing;
         * the other last-updated savers below work the same way.
         */
        public static void saveTaskLastUpdatedTime(Long time) {
            setPref("GET_TASK_LAST_UPDATED_TIME", time / 1000);
        }

        public static Long getContactLastUpdatedTime() {
            Long lastUpdatedTime = (Long) getPref("GET_CONTACT_LAST_UPDATED_TIME", new TypeToken<Long>() {
            }.getType());
            if (lastUpdatedTime == null) {
                lastUpdatedTime = new Long(0);
            }
            return lastUpdatedTime;
        }

        public static void saveContactLastUpdatedTime(Long time) {
            setPref("GET_CONTACT_LAST_UPDATED_TIME", time / 1000);
        }

        public static Long getMyCompletedTaskLastUpdatedTime() {
            Long lastUpdatedTime = (Long) getPref("GET_MY_COMPLETED_TASK_LAST_UPDATED_TIME", new TypeToken<Long>() {
            }.getType());
            if (lastUpdatedTime == null) {
                lastUpdatedTime = new Long(0);
            }
            return lastUpdatedTime;
        }

        public static void saveMyCompletedTaskLastUpdatedTime(Long time) {
            setPref("GET_MY_COMPLETED_TASK_LAST_UPDATED_TIME", time / 1000);
        }

        public static Long getOthersCompletedTaskLastUpdatedTime() {
            Long lastUpdatedTime = (Long) getPref("GET_OTHERS_COMPLETED_TASK_LAST_UPDATED_TIME", new TypeToken<Long>() {
            }.getType());
            if (lastUpdatedTime == null) {
                lastUpdatedTime = new Long(0);
            }
            return lastUpdatedTime;
        }

        public static void saveOthersCompletedTaskLastUpdatedTime(Long time) {
            setPref("GET_OTHERS_COMPLETED_TASK_LAST_UPDATED_TIME", time / 1000);
        }

        /**
         * The unsubmitted and unedited task lists each replace their stored JSON entirely on every
         * save.
         */
        public static void setUnsubmittedTasks(ArrayList<Task> tasks) {
            setPref("UNSUBMITTED_TASKS", tasks);
        }

        public static ArrayList<Task> getUnsubmittedTasks() {
            ArrayList<Task> taskArrayList = (ArrayList<Task>) getPref("UNSUBMITTED_TASKS", new TypeToken<ArrayList<Task>>() {
            }.getType());
            if (taskArrayList == null) {
                taskArrayList = new ArrayList<>();
            }
            return taskArrayList;
        }

        public static void setUnedittedTodoTasks(ArrayList<Task> tasks) {
            setPref("UNEDITTED_TODO_TASKS", tasks);
        }

        public static ArrayList<Task> getUnedittedTodoTasks() {
            ArrayList<Task> taskArrayList = (ArrayList<Task>) getPref("UNEDITTED_TODO_TASKS", new TypeToken<ArrayList<Task>>() {
            }.getType());
            if (taskArrayList == null) {
                taskArrayList = new ArrayList<>();
            }
            return taskArrayList;
        }

        public static void setUnedittedAssignedTasks(ArrayList<Task> tasks) {
            setPref("UNEDITTED_ASSIGNED_TASKS", tasks);
        }

        public static ArrayList<Task> getUnedittedAssignedTasks() {
            ArrayList<Task> taskArrayList = (ArrayList<Task>) getPref("UNEDITTED_ASSIGNED_TASKS", new TypeToken<ArrayList<Task>>() {
            }.getType());
            if (taskArrayList == null) {
                taskArrayList = new ArrayList<>();
            }
            return taskArrayList;
        }

        /**
         * AltBeacon Region objects go through setCache, so they must be serializable for the cast
         * there.
         */
        public static void saveRegionArrayList(ArrayList<Region> regions) {
            setCache("REGION_ARRAY_LIST", regions);
        }

        public static ArrayList<Region> getRegionArrayList() {
            Object cache = getCache("REGION_ARRAY_LIST");
            if (cache == null) {
                return new ArrayList<>();
            } else {
                return (ArrayList<Region>) cache;
            }
        }


        public static void saveAutoAttendanceMode(int mode) {
            setCache("AUTO_ATTENDANCE_MODE", mode);
        }

        /**
         * Mode 0 is returned when nothing is cached.
         */
        public static int getAutoAttendanceMode() {
            return getCache("AUTO_ATTENDANCE_MODE") == null ? 0 : (int) getCache("AUTO_ATTENDANCE_MODE");
        }

        /**
         * Uses the chat User type, not the profile User stored under USER, and returns a new
         * unsaved list when nothing is stored.
         */
        public static ArrayList<mobi.ixtevan.raylibrary.object.chat.User> getContactsList() {
            ArrayList<mobi.ixtevan.raylibrary.object.chat.User> contactsList = (ArrayList<mobi.ixtevan.raylibrary.object.chat.User>) getPref("GET_CONTACT_LIST", new TypeToken<ArrayList<mobi.ixtevan.raylibrary.object.chat.User>>() {
            }.getType());
            if (contactsList == null) {
                contactsList = new ArrayList<>();
            }
            return contactsList;
        }

        public static void saveContactsList(ArrayList<mobi.ixtevan.raylibrary.object.chat.User> contactsList) {
            setPref("GET_CONTACT_LIST", contactsList);
        }

        /**
         * Stored as JSON under NOTIFICATIONS_ON, apart from the Cacher flag behind
         * isNotificationsEnabled; the two do not affect each other and have different defaults.
         */
        public static void setNotificationsOn(boolean isNotificationsOn) {
            setPref("NOTIFICATIONS_ON", isNotificationsOn);
        }

        /**
         * False when nothing is stored; the Boolean is unboxed and boxed again for the return.
         */
        public static Boolean getNotificationsOn() {
            Boolean isNotificationsOn = (Boolean) getPref("NOTIFICATIONS_ON", new TypeToken<Boolean>() {
            }.getType());
            if (isNotificationsOn == null) {
                isNotificationsOn = new Boolean(false);
            }
            return isNotificationsOn.booleanValue();
        }

        public static void setUpdateDues(boolean updateDues) {
            setCache("UPDATE_DUES", updateDues);
        }

        /**
         * True until false is cached.
         */
        public static boolean getUpdateDues() {
            Object cache = getCache("UPDATE_DUES");
            return cache == null ? true : (boolean) cache;
        }

        /**
         * Stores the time as given, without the division by 1000 applied to the task and contact
         * times.
         */
        public static void saveLostInternetTime(Long time) {
            setPref("LOST_INTERNET_TIME", time);
        }


        /**
         * Returns 0 when nothing is stored.
         */
        public static Long getLostInternetTime() {
            Long lostInternetTime = (Long) getPref("LOST_INTERNET_TIME", new TypeToken<Long>() {
            }.getType());
            if (lostInternetTime == null) {
                lostInternetTime = new Long(0);
            }
            return lostInternetTime;
        }


        public static void setHasAttendanceFeature(boolean hasFeature) {
            setCache("HAS_ATTENDANCE_FEATURE", hasFeature);
        }


        /**
         * False when nothing is cached.
         */
        public static boolean getHasAttendanceFeature() {
            Object cache = getCache("HAS_ATTENDANCE_FEATURE");
            return cache == null ? false : (boolean) cache;
        }
    }
}
