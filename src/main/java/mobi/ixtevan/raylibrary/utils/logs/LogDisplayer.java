/*
 * Keeps an app log on disk for later upload. Each accepted message is timestamped on a new thread,
 * queued, and appended in batches to a primary file in the internal cache, which rolls over into a
 * secondary file once it reaches 256 KiB. The single instance is built eagerly, and building it
 * clears the cache directories except for the two log parts. getAllLogFiles gathers the non-empty
 * parts plus a fresh logcat dump written to external files storage, and SendLogsUtility reads and
 * sends them.
 */
package mobi.ixtevan.raylibrary.utils.logs;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import mobi.ixtevan.raylibrary.App;

public class LogDisplayer {

    // File names are declared before the instance so the constructor sees them initialized
    private static final String SYSTEM_LOG_FILE_NAME = App.appName + "SystemLogs.txt";
    private static final String CACHE_LOG_FILE_PRIMARY = App.appName + "MyLogsPart1.txt";
    private static final String CACHE_LOG_FILE_SECONDARY = App.appName + "MyLogsPart2.txt";

    private static final LogDisplayer ourInstance = new LogDisplayer();
    /**
     * 256 × 1024 = 262,144 bytes, compared with the primary file's length before each batch write.
     */
    private final double MAX_LOG_FILE_SIZE = 256 * 1024;
    /**
     * Shared between writer threads; messages wait here until a storeLogsToCache call drains them.
     */
    private BlockingQueue<String> blockingQueue;

    private boolean isExecuting = false;

    public static synchronized LogDisplayer getInstance() {
        return ourInstance;
    }

    /**
     * clearCache runs once here, so each process start deletes the other internal cache files, all
     * external cache files and the system log dump, while keeping both log parts.
     */
    private LogDisplayer() {
        blockingQueue = new LinkedBlockingQueue<>();
        clearCache();
    }

    /**
     * A null tag or message is dropped. Each accepted message gets its own thread, so the caller
     * never waits on disk I/O, and any exception on that thread is discarded.
     */
    public void displayLogMessage(final String tag, final String message) {
        if (!isLogValid(tag, message)) {
            return;
        }
        displaySystemLogV(tag, message);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String logMessage = generateLogMessage(tag, message);
                    pushMessageToQueue(logMessage);
                    storeLogsToCache();
                } catch (Exception ignored) {

                }
            }
        }).start();
    }


    private void pushMessageToQueue(String logMessage) {
        blockingQueue.add(logMessage);
    }

    /**
     * Synchronized, so only one thread writes at a time. It drains everything queued, including
     * messages pushed by other threads, into one append. If rotation fails, the queue is left as
     * it is and those messages wait for the next call.
     */
    private synchronized void storeLogsToCache() {
        if (isExecuting)
            return;

        isExecuting = true;

        boolean isCacheValid = optimizeCacheSize();
        if (isCacheValid) {
            StringBuilder stringBuilder = new StringBuilder();
            while (!blockingQueue.isEmpty()) {
                stringBuilder.append(blockingQueue.poll());
            }
            saveLogs(stringBuilder.toString());
        }

        isExecuting = false;
    }

    /**
     * Always appends to the primary part, creating it first if it is absent.
     */
    private void saveLogs(String message) {
        try {
            File messageLogFile = getFileFromCache(CACHE_LOG_FILE_PRIMARY);
            if (!messageLogFile.exists()) {
                messageLogFile.createNewFile();
            }
            writeLogsInFile(message, messageLogFile);
        } catch (Exception ignored) {

        }
    }


    private void writeLogsInFile(String message, File messageLogFile) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(messageLogFile, true);
            fileOutputStream.write(message.getBytes());
            fileOutputStream.close();
        } catch (Exception ignored) {

        }
    }


    private void clearCache() {
        try {
            // listFiles() returns null when the directory cannot be listed. The catch below then
            // absorbs the resulting exception, which also skips the external cleanup.
            File[] files = getCacheDir().listFiles();
            for (File file : files) {
                if (!file.getName().equals(CACHE_LOG_FILE_PRIMARY) && !file.getName().equals(CACHE_LOG_FILE_SECONDARY)) {
                    file.delete();
                }
            }
            File cacheDir = getContext().getExternalCacheDir();
            if (cacheDir != null && cacheDir.listFiles() != null) {
                for (File file : cacheDir.listFiles()) {
                    file.delete();
                }
                // The system log dump lives in external files storage, not in the cache, so it is
                // removed separately.
                deleteSystemLogFile();
            }
        } catch (Exception ignored) {

        }
    }


    /**
     * Once the primary part is at least MAX_LOG_FILE_SIZE, the secondary is recreated empty,
     * filled with a copy of the primary, and the primary is recreated empty. For example, a
     * primary of 262,200 bytes becomes the secondary and new writes start from zero bytes, so only
     * the last full part and the current one are kept. Returns false only when creating a file
     * throws.
     */
    private synchronized boolean optimizeCacheSize() {
        File messageLogFile = getFileFromCache(CACHE_LOG_FILE_PRIMARY);
        if (!messageLogFile.exists()) {
            return true;
        }
        if (messageLogFile.length() >= MAX_LOG_FILE_SIZE) {
            try {
                createFile(CACHE_LOG_FILE_SECONDARY);
                copyFileFromTo(messageLogFile, getFileFromCache(CACHE_LOG_FILE_SECONDARY));
                createFile(CACHE_LOG_FILE_PRIMARY);
            } catch (IOException e) {
                return false;
            }
        }

        return true;
    }

    /**
     * Deletes any existing file of that name, then creates an empty one in its place.
     */
    private void createFile(String fileName) throws IOException {
        File file = getFileFromCache(fileName);
        if (file.exists()) {
            file.delete();
        }
        getFileFromCache(fileName).createNewFile();
    }


    private boolean copyFileFromTo(File sourceFile, File destinationFile) {
        // Returns false without copying if either file is null or missing. The caller creates the
        // destination first so that it exists.
        if (sourceFile == null || !sourceFile.exists() || destinationFile == null || !destinationFile.exists())
            return false;

        try {
            FileInputStream sourceStream = new FileInputStream(sourceFile);
            FileOutputStream destinationStream = new FileOutputStream(destinationFile);
            FileChannel sourceChannel = sourceStream.getChannel();
            FileChannel destinationChannel = destinationStream.getChannel();
            sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);
            sourceStream.close();
            destinationStream.close();
        } catch (IOException e) {
            return false;
        }

        return true;
    }


    /**
     * Produces lines of the form "MM-dd HH:mm:ss.SSS ---- tag: message" ending in a newline, so
     * appended batches stay one entry per line.
     */
    private String generateLogMessage(String tag, String message) {
        String dateTime = getCurrentDateTime();
        return dateTime + " ---- " + tag + ": " + message + "\n";
    }

    private String getCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        java.util.Date date = calendar.getTime();
        return sdf.format(date);
    }


    private File getFileFromCache(String fileName) {
        return new File(getCacheDir(), "/" + fileName);
    }

    private File getCacheDir() {
        return getContext().getCacheDir();
    }

    private Context getContext() {
        return App.getAppContext();
    }

    private File generateSystemLogFile(){
        // The logcat dump is regenerated on every call. Failures are only printed, so the returned
        // file may be missing or empty.
        updateSystemLogFile();
        return getSystemLogFile(getContext());
    }

   private void updateSystemLogFile() {
        StringBuilder log = new StringBuilder();
        try {
            getSystemLogs(log);
            saveSystemLogs(getContext(), log.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks logcat for entries since six hours ago, in the time format that logcat -t accepts. For
     * example, a call at 14:30:00.000 asks from 08:30:00.000, and the calendar moves the day back
     * when that crosses midnight. Output is read line by line until the process stream ends.
     */
    private void getSystemLogs(StringBuilder log) throws IOException {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, -6);
        java.util.Date date = calendar.getTime();
        String dateTime = sdf.format(date);
        Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-t", dateTime});
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 4 * 1024);
        String line;
        String separator = System.getProperty("line.separator");
        while ((line = bufferedReader.readLine()) != null) {
            log.append(line);
            log.append(separator);
        }
    }


    private void saveSystemLogs(Context context, String message) {
        try {
            File messageLogFile = getSystemLogFile(context);
            createSystemLogFile(messageLogFile);
            writeSystemLogsInFile(message, messageLogFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeSystemLogsInFile(String message, File messageLogFile) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(messageLogFile, true);
            fileOutputStream.write(message.getBytes());
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deleting first makes each dump replace the previous one instead of appending to it.
     */
    private void createSystemLogFile(File messageLogFile) throws IOException {
        if (messageLogFile.exists()) {
            messageLogFile.delete();
        }
        messageLogFile.createNewFile();
    }

    private File getSystemLogFile(Context context) {
        return new File(context.getExternalFilesDir(null), SYSTEM_LOG_FILE_NAME);
    }

    private void deleteSystemLogFile() {
        File messageLogFile = getSystemLogFile(getContext());
        if (messageLogFile.exists()) {
            messageLogFile.delete();
        }
    }

    private void displaySystemLogV(String tag, String message) {
    }

    private boolean isLogValid(String tag, String message) {
        return tag != null && message != null;
    }


    /**
     * Package-private. Returns the older secondary part first, then the primary, then a freshly
     * regenerated system dump, leaving out any file that is missing or empty. Never returns null.
     */
    ArrayList<File> getAllLogFiles() {
        ArrayList<File> fileLogs = new ArrayList<>();
        File secondPart = getFileFromCache(CACHE_LOG_FILE_SECONDARY);
        if (secondPart.exists() && secondPart.length() > 0) {
            fileLogs.add(secondPart);
        }
        File firstPart = getFileFromCache(CACHE_LOG_FILE_PRIMARY);
        if (firstPart.exists() && firstPart.length() > 0) {
            fileLogs.add(firstPart);
        }
        File systemLogFile = generateSystemLogFile();
        if (systemLogFile.exists() && systemLogFile.length() > 0) {
            fileLogs.add(systemLogFile);
        }
        return fileLogs;
    }
}
