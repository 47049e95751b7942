package mobi.ixtevan.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Application cache. Keeps Strings and Serializable objects by key in files of the application (with a copy in RAM),
 * and gives the SharedPreferences of each class with {@link #of(Class)}.
 */
public class Cacher {

	private static final String DIRECTORY = "cacher";

	private static Cacher instance;

	private final Context mContext;
	private final File mDirectory;
	private final HashMap<String, Serializable> mRam = new HashMap<String, Serializable>();

	private Cacher(Context context) {
		mContext = context.getApplicationContext();
		mDirectory = mContext.getDir(DIRECTORY, Context.MODE_PRIVATE);
	}

	/**
	 * Creates the cache of the application; later calls for the same application return the same instance.
	 *
	 * @param context a context
	 * @return the cache
	 */
	public static synchronized Cacher init(Context context) {
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			instance = new Cacher(context);
		}
		return instance;
	}

	public static Cacher get() {
		return instance;
	}

	/**
	 * @param clazz the class that owns the preferences
	 * @return the SharedPreferences named after the class
	 */
	public static SharedPreferences of(Class<?> clazz) {
		return instance.mContext.getSharedPreferences(clazz.getName(), Context.MODE_PRIVATE);
	}

	/**
	 * @return the String stored under the key, or null if there is none or the policy rejects it
	 */
	public String get(String key, Policy policy) {
		Serializable value = getSerializable(key, policy);
		return value instanceof String ? (String) value : null;
	}

	/**
	 * @return the object stored under the key, or null if there is none or the policy rejects it
	 */
	public synchronized Serializable getSerializable(String key, Policy policy) {
		File file = getFile(key);
		if (!file.exists() || !policy.useCache(file.lastModified())) {
			return null;
		}
		if (mRam.containsKey(key)) {
			return mRam.get(key);
		}
		Serializable value = read(file);
		if (value != null) {
			mRam.put(key, value);
		}
		return value;
	}

	public boolean set(String key, String value) {
		return setSerializable(key, value);
	}

	public <T extends Serializable> boolean set(String key, T value) {
		return setSerializable(key, value);
	}

	/**
	 * Stores the object under the key; a null value removes the key.
	 *
	 * @return true if the value was stored
	 */
	public synchronized boolean setSerializable(String key, Serializable value) {
		File file = getFile(key);
		mRam.remove(key);
		if (value == null) {
			return !file.exists() || file.delete();
		}
		// the next get reads a copy back, as from the disk: later changes to the caller's object are not stored
		return write(file, value);
	}

	/**
	 * Removes every stored value.
	 */
	public synchronized void empty() {
		mRam.clear();
		File[] files = mDirectory.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private File getFile(String key) {
		return new File(mDirectory, MD5(key));
	}

	private static Serializable read(File file) {
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return (Serializable) in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static boolean write(File file, Serializable value) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(value);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String MD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] hash = md.digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			return text.replace("/", "l").replace(":", "+").replace("~", "s");
		}
	}

}
