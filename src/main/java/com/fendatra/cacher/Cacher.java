package com.fendatra.cacher;

import android.content.Context;
import android.util.Log;

import com.fendatra.cacher.data.ExtendedResource;
import com.fendatra.cacher.data.Resource;
import com.fendatra.cacher.sql.CacheAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Process-wide cache of text resources: a size-bounded in-memory map in front of files in the app
 * cache dir, indexed by rows in a db table.
 */
public class Cacher {

    private final static String LOGTAG = "fendatra-cacher";

    private static Cacher instance;
    //memory storage for resources
    private double mMaxMemory = 1048576;//in bytes
    private double mMemoryUsage = 0;
    //ram cache
    private Hashtable<String, ExtendedResource> ram = new Hashtable<>();
    private boolean mLogExceptions = false;
    private boolean mLogEvents = false;
    //sql helper
    private CacheAdapter sql;
    //application Context
    private Context mContext;

    /**
     * Destroys the instance of Cacher.
     * While destroying, it clears the Ram cache and the references
     */
    public static void destroy() {
        // After this, getInstance() returns null until getInstance(Context) builds a new Cacher.
        Cacher c = instance;
        if (c != null) {
            c.clear();
            c.mContext = null;
            c.sql = null;
        }
        instance = null;
    }

    /**
     * Used while destroying
     */
    private synchronized void clear() {
        ram.clear();
        mMemoryUsage = 0;
    }

    /**
     * Clears Ram cache as well as persistent caches
     */
    public synchronized void deleteCache() {
        // Files are deleted one by one before the table is cleared; a file that cannot be deleted
        // is only logged and its row still goes.
        ArrayList<Resource> resources = sql.getResources();
        for (int i = 0; i < resources.size(); i++) {
            Resource res = resources.get(i);
            File file = new File(res.getLocation());
            if (file.delete()) {
                log("Deleted: " + res.getResource());
            } else {
                log("Unable to Delete:" + res.getResource());
            }
        }
        sql.clearCacheTable();
        ram.clear();
        mMemoryUsage = 0;
    }

    /**
     * Clears Ram cache
     */
    public synchronized void clearRamCache() {
        ram.clear();
        mMemoryUsage = 0;
    }

    /**
     * Entry point for resources
     *
     * @param resource
     * @return null if no cache or a String object is found
     */
    public String get(String resource) {
        // Lookup order is ram, then db row, then file on disk; each miss past ram cleans up
        // whatever it found stale.
        log("Resource Requested: " + resource);
        //first check in ram
        String content = getResourceFromRam(resource);
        //found in ram
        if (content != null) {
            log("Resource found in ram: " + resource);
            return content;
        }
        //not in ram check in db, its ok if it is not
        Resource res = sql.getResource(resource);
        log("Resource " + (res == null ? "not " : "") + "found: " + resource);
        // if not found then there is no use to proceed further, there is no res in ram
        // and no cached resource file
        if (res == null) {
            return null;
        }
        File file = new File(res.getLocation());
        if (file.exists()) {
            // file exists, check if file life over
            // if life not valid delete the resource and its file
            if (res.getLife() < System.currentTimeMillis() && res.getLife() != 0) {
                log("Resource life ended: " + resource);
                file.delete();
                sql.deleteResource(resource);
                return null;
            }
        } else {
            // file doesn't exist, drop the stale db entry
            log("Deleting - Resource not found: " + resource);
            // A row without its file can never be served, so it is dropped and the call is a miss.
            sql.deleteResource(resource);
            return null;
        }
        //last action
        //res exists
        //file exists
        //file life is valid

        //so fetch it
        log("Resource Content returned: " + resource);

        // A read failure yields null, and null content is not put in ram.
        content = read(file);
        //check that content has some value
        if (content != null) {
            //if resource can be accomodated in ram, then put in ram
            if (putResourceInRam(res, content)) {
                log("Put in Ram Resource: " + resource);
            } else {
                log("Ram full for Resource: " + resource);
            }
        }

        return content;
    }

    /**
     * This method accepts no byte[] so use only for normal text only and not for files or binary data etc
     *
     * @param resource
     * @param content
     * @param life     number of milliseconds to keep data for, this is added to present time to give death time
     * @return returns true or flase depending upon success of caching
     */
    public boolean set(String resource, String content, long life) {

        // getBytes() uses the default charset, the same one read() decodes with, so text comes
        // back unchanged.
        Resource res = setPersistentCache(resource, content.getBytes(), life);
        if (res != null) {
            log("Setting Resource: " + resource);
            //if resource can be accomodated in ram, then put in ram
            if (putResourceInRam(res, content)) {
                log("Put in Ram Resource: " + resource);
            } else {
                log("Ram full for Resource: " + resource);
            }
            return true;
        }
        return false;
    }

    /**
     * Writes the content to a file and records it in the db
     *
     * @param resource
     * @param content
     * @param life     number of milliseconds to keep data for, this is added to present time to give death time
     * @return the stored resource, or null if there is no context
     */
    private synchronized Resource setPersistentCache(final String resource, final byte[] content, final long life) {

        //check if we have privilage to perform set
        if (mContext == null) {
            return null;
        }

        long death;
        //set death time, we could set it to "0" so that it doesn't die
        if (life != CacheType.CACHE_NEVER_DIE) {
            // e.g. life 60000 at current time T stores T+60000; CACHE_NEVER_DIE stores 0, which
            // readers treat as never expiring.
            death = life + System.currentTimeMillis();
        } else {
            death = life;
        }

        //check if it existed before
        Resource resres = sql.getResource(resource);
        log("Setting " + (resres == null ? "new" : "old") + " Resource: " + resource);
        // build "this time" res
        boolean wasRewritten = (resres != null);
        // An existing entry keeps its file path, so a rewrite overwrites that file in place and
        // gets no new name.
        String location = (wasRewritten) ? resres.getLocation() : getFile(resource);

        //data file
        File datafile = new File(location);

        //if it existed, then we need not increase data size count
        if (wasRewritten) {
            //write our data in the file
            if (write(datafile, content)) {
                //update our resource
                resres = new Resource(resource, location, content.length, System.currentTimeMillis(), death);
                log("Overwriting old Resource succeeded: " + resource);
                //update db too
                sql.updateResource(resres);
            } else {
                log("Overwriting old Resource failed: " + resource);
            }

        } else {
            //if it didn't exist before we ofcourse increase our datasize count
            //some other file already has this name
            if (datafile.exists()) {
                //Create new file name (file0, file1 and so on)
                log("Getting new File for Setting Resource: " + resource);
                // The suffix goes on the full path: "<path>0", "<path>1", and so on, up to the
                // first name not on disk.
                int num = 0;
                String candidate;
                do {
                    candidate = location + String.valueOf(num);
                    datafile = new File(candidate);
                    ++num;
                } while (datafile.exists());
                location = candidate;
            }

            //write our data in the file
            if (write(datafile, content)) {
                //update our resource
                resres = new Resource(resource, location, content.length, System.currentTimeMillis(), death);
                log("Setting new Resource succeeded: " + resource);
                //update db to
                sql.addResource(resres);
            } else {
                log("Setting new Resource failed: " + resource);
            }
        }
        return resres;
    }

    /**
     * How much memory to use for Ram cache, if a resource can be allocated in this memory,
     * then it is allocated
     *
     * @param memory in bytes
     */
    public void setMaxMemoryToUse(int memory) {
        // Only checked on later inserts; entries already in ram stay even if usage is above the
        // new limit.
        mMaxMemory = memory;
    }

    /**
     * @param context object, usually application Context, its here to be able to use 'getCacheDir()' method
     */
    protected Cacher(Context context) {
        loge("new instanceeeeeeeeeeeeeeeeeeeeeeeee");
        sql = new CacheAdapter(context);
        mContext = context;
    }

    /**
     * Gets a resource from Ram
     *
     * @param resource
     * @return null if no object found
     */
    private String getResourceFromRam(String resource) {
        try {
            // find the resource and check if it hasn't "died"
            ExtendedResource extres = ram.get(resource);
            // A missing key leaves extres null; the exception that follows is caught and treated
            // as a miss. An expired entry is also a miss, so get() goes on to the db and file
            // checks.
            if (extres.getLife() == 0 || (extres.getLife()) > System.currentTimeMillis()) {
                return extres.getContents();
            }
        } catch (Exception e) {
            log(e);
        }
        return null;
    }

    /**
     * Puts Resource in Ram
     *
     * @param res
     * @param content
     * @return true if the resource fit in the Ram cache
     */
    private boolean putResourceInRam(Resource res, String content) {
        ExtendedResource old = ram.get(res.getResource());
        // Replacing a key subtracts the old entry's length first, so setting the same resource
        // again is not counted twice. Usage is in String.length() units.
        double usage = mMemoryUsage - (old == null ? 0 : old.getContents().length());
        // Strict check: with a max of 1048576 and usage of 1048000, a 576-char string is rejected
        // because the total would equal the limit.
        if (mMaxMemory > (usage + content.length())) {
            ram.put(res.getResource(), new ExtendedResource(res, content));
            //Add the length of the newly inserted resource to Ram Memory usage
            mMemoryUsage = usage + content.length();

            log("Remaining memory: "
                    + String.valueOf(mMaxMemory - mMemoryUsage)
                    + " bytes");

            return true;
        }
        //there wasn't enough space in ram
        return false;
    }

    /**
     * For a particular url, a MD5 hash of it is fetched to create a filename
     *
     * @param resource
     * @return filename
     */
    private String getFile(String resource) {
        // Needs mContext; setPersistentCache returns before reaching this when it is null.
        return new File(mContext.getCacheDir(), MD5(resource)).getAbsolutePath();
    }

    /**
     * To put content into a file
     *
     * @param file
     * @param content
     * @return true if the file was written
     */
    private boolean write(File file, byte[] content) {
        try {
            log("Writing File: " + file.getAbsolutePath());
            FileOutputStream os = new FileOutputStream(file);
            os.write(content);
            os.close();
            return true;
        } catch (Exception e) {
            log(e);
            return false;
        }

    }

    /**
     * To read a file and return it as a string
     *
     * @param file
     * @return the file contents, or null on failure
     */
    private String read(File file) {
        try {
            String value;
            FileInputStream stream = new FileInputStream(file);

            FileChannel fc = stream.getChannel();
            // Maps the whole file and decodes it with the default charset, matching getBytes() in
            // set(). Any exception returns null.
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
            value = Charset.defaultCharset().decode(bb).toString();
            stream.close();
            log("value=" + value);
            return value;
        } catch (Exception e) {
            log(e);
            return null;
        }
    }

    /**
     * Switch on/off logging of exceptions
     *
     * @param logExceptions : weather to turn exception log on or off, by default this is "off"
     */
    public void setLogExceptions(boolean logExceptions) {
        mLogExceptions = logExceptions;
    }

    /**
     * Switch on/off logging of events
     *
     * @param logEvents : weather to turn events log on or off, by default this is "off"
     */
    public void setLogEvents(boolean logEvents) {
        mLogEvents = logEvents;
    }

    /**
     * Sort of an intelligent logger
     *
     * @param msg
     */
    private void log(final String msg) {
        if (mLogEvents) {
            Log.d(LOGTAG, msg);
        }
    }

    /**
     * Sort of an intelligent logger
     *
     * @param msg
     */
    private void loge(final String msg) {
        // Gated by the events flag, not the exceptions flag.
        if (mLogEvents) {
            Log.e(LOGTAG, msg);
        }
    }

    /**
     * Sort of an intelligent logger
     *
     * @param e
     */
    private void log(Exception e) {
        if (mLogExceptions) {
            Log.d(LOGTAG, "Exception", e);
        }
    }

    /**
     * @param context
     * @return an instance of class Cacher
     */
    public static Cacher getInstance(Context context) {
        //create a new instance if one does't exist
        if (instance == null) {
            // The context is used only on first creation; later calls ignore it and return the
            // existing instance.
            instance = new Cacher(context);
        }
        return instance;
    }

    /**
     * Null before the first getInstance(Context) and after destroy().
     */
    public static Cacher getInstance() {
        return instance;
    }

    /**
     * Replacement for '"key".hashCode()'
     *
     * @param text
     * @return String MD5 representation of text
     */
    private static String MD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] md5hash;
            md.update(text.getBytes());
            md5hash = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < md5hash.length; i++) {
                // & binds tighter than |, so each byte becomes 0x100 plus its value; dropping the
                // leading "1" keeps two digits, e.g. 0x0A gives "10a" and then "0a".
                hexString.append(Integer.toHexString(0xFF & md5hash[i] | 0x100).substring(1, 3));

            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            // Without MD5 the resource itself becomes the filename, with "/", ":" and "~"
            // replaced.
            return hash(text);
        }
    }

    /**
     * Fallback filename when MD5 is unavailable
     *
     * @param str
     * @return str with path-unsafe characters replaced
     */
    private static String hash(String str) {
        return str.replace("/", "l").replace(":", "+").replace("~", "s");
    }

}
