package mobi.ixtevan.mediaengine;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Takes a picture with the camera or lets the user choose an image or a video, copies the chosen content to a local
 * file and reports the result to its host (the activity or fragment, which implements {@link MediaChooseCallback}).
 * The host forwards {@link #onActivityResult(int, int, Intent)} and {@link #onSaveInstanceState(Bundle)}.
 */
public class MediaEngine {

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    private static final int REQUEST_IMAGE_TAKE = 0x4D01;
    private static final int REQUEST_IMAGE_CHOOSE = 0x4D02;
    private static final int REQUEST_VIDEO_CHOOSE = 0x4D03;

    private static final String STATE_ID = "mobi.ixtevan.mediaengine.id";
    private static final String STATE_TAKE_PATH = "mobi.ixtevan.mediaengine.takepath";

    private static final String TAG = "mediaengine";

    // the host keeps its engine alive; the registry only lets the dialogs find it
    private static final HashMap<Integer, WeakReference<MediaEngine>> engines = new HashMap<>();
    private static int lastId = 0;

    private final int mId;
    private final ActivityManager mActivityManager;
    private final FileCreator mFileCreator;
    private final LoadingListener mLoadingListener;
    private String mTakePath;

    private MediaEngine(int id, ActivityManager activityManager, FileCreator fileCreator, LoadingListener loadingListener) {
        if (id == 0) {
            id = ++lastId;
        } else if (id > lastId) {
            lastId = id;
        }
        mId = id;
        mActivityManager = activityManager;
        mFileCreator = fileCreator;
        mLoadingListener = loadingListener;
        engines.put(mId, new WeakReference<>(this));
    }

    static MediaEngine get(int id) {
        WeakReference<MediaEngine> engine = engines.get(id);
        return engine != null ? engine.get() : null;
    }

    /**
     * Opens the camera to take a picture into a new file.
     *
     * @param context a context
     */
    public void performImageTake(Context context) {
        try {
            File file = mFileCreator.createFile(context, "jpg");
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mTakePath = file.getAbsolutePath();
            mActivityManager.startActivityForResult(intent, REQUEST_IMAGE_TAKE);
        } catch (Exception e) {
            mTakePath = null;
            deliver(new Result(TYPE_IMAGE, null, e, false));
        }
    }

    /**
     * Lets the user choose an image.
     */
    public void performImageChoose() {
        choose("image/*", REQUEST_IMAGE_CHOOSE, TYPE_IMAGE);
    }

    /**
     * Lets the user choose a video.
     */
    public void performVideoChoose() {
        choose("video/*", REQUEST_VIDEO_CHOOSE, TYPE_VIDEO);
    }

    /**
     * Reports a canceled result to the host.
     */
    public void performCancel() {
        deliver(new Result(TYPE_IMAGE, null, null, true));
    }

    /**
     * @return true if the result belonged to this engine
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_IMAGE_TAKE && requestCode != REQUEST_IMAGE_CHOOSE && requestCode != REQUEST_VIDEO_CHOOSE) {
            return false;
        }
        int type = requestCode == REQUEST_VIDEO_CHOOSE ? TYPE_VIDEO : TYPE_IMAGE;
        if (resultCode != Activity.RESULT_OK) {
            mTakePath = null;
            deliver(new Result(type, null, null, true));
        } else if (requestCode == REQUEST_IMAGE_TAKE) {
            String path = mTakePath;
            mTakePath = null;
            if (path != null && new File(path).length() > 0) {
                deliver(new Result(type, path, null, false));
            } else {
                deliver(new Result(type, null, new FileNotFoundException("No picture was taken: " + path), false));
            }
        } else {
            load(data != null ? data.getData() : null, type);
        }
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_ID, mId);
        outState.putString(STATE_TAKE_PATH, mTakePath);
    }

    private void choose(String mimeType, int requestCode, int type) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        try {
            mActivityManager.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            deliver(new Result(type, null, e, false));
        }
    }

    private void load(Uri uri, final int type) {
        if (uri == null) {
            deliver(new Result(type, null, new FileNotFoundException("No media was returned"), false));
        } else if ("file".equals(uri.getScheme())) {
            deliver(new Result(type, uri.getPath(), null, false));
        } else {
            new FileLoadTask(mActivityManager.getContext().getApplicationContext(), mFileCreator) {
                @Override
                protected void onPreExecute() {
                    if (mLoadingListener != null) {
                        mLoadingListener.onLoadingStarted();
                    }
                }

                @Override
                protected void onPostExecute(String path) {
                    if (mLoadingListener != null) {
                        mLoadingListener.onLoadingDone();
                    }
                    if (path != null) {
                        deliver(new Result(type, path, null, false));
                    } else {
                        deliver(new Result(type, null, mException, false));
                    }
                }
            }.execute(uri);
        }
    }

    private void deliver(Result result) {
        mActivityManager.getCallback().onResult(this, result);
    }

    /**
     * Receives the results of the engine; implemented by the host.
     */
    public interface MediaChooseCallback {
        void onResult(MediaEngine engine, Result result);
    }

    /**
     * Told while chosen content is being copied to a local file.
     */
    public interface LoadingListener {
        void onLoadingStarted();

        void onLoadingDone();
    }

    /**
     * Creates the local files the engine writes to.
     */
    public interface FileCreator {
        /**
         * @param context   a context
         * @param extension extension of the file without the dot, or null if unknown
         * @return a new empty file
         */
        File createFile(Context context, String extension) throws Exception;
    }

    /**
     * Result of a request.
     */
    public static class Result {

        private final int type;
        private final String path;
        private final Exception exception;
        private final boolean canceled;

        Result(int type, String path, Exception exception, boolean canceled) {
            this.type = type;
            this.path = path;
            this.exception = exception;
            this.canceled = canceled;
        }

        public boolean isError() {
            return !canceled && path == null;
        }

        public boolean isCanceled() {
            return canceled;
        }

        public Exception getException() {
            return exception;
        }

        /**
         * @return the path of the local file
         */
        public String getPath() {
            return path;
        }

        /**
         * @return {@link #TYPE_IMAGE} or {@link #TYPE_VIDEO}
         */
        public int getType() {
            return type;
        }
    }

    public static class Builder {

        private final ActivityManager mActivityManager;
        private final Bundle mSavedInstanceState;
        private LoadingListener mLoadingListener;

        /**
         * @param activity           the host, implementing {@link MediaChooseCallback}
         * @param savedInstanceState the saved state of the host
         */
        public Builder(FragmentActivity activity, Bundle savedInstanceState) {
            this(ActivityManager.StaticBuilder.build(activity), savedInstanceState);
        }

        /**
         * @param fragment           the host, implementing {@link MediaChooseCallback}
         * @param savedInstanceState the saved state of the host
         */
        public Builder(android.support.v4.app.Fragment fragment, Bundle savedInstanceState) {
            this(ActivityManager.StaticBuilder.build(fragment), savedInstanceState);
        }

        private Builder(ActivityManager activityManager, Bundle savedInstanceState) {
            mActivityManager = activityManager;
            mSavedInstanceState = savedInstanceState;
        }

        public Builder setLoadingListener(LoadingListener loadingListener) {
            mLoadingListener = loadingListener;
            return this;
        }

        public MediaEngine build() {
            int id = mSavedInstanceState != null ? mSavedInstanceState.getInt(STATE_ID, 0) : 0;
            MediaEngine engine = new MediaEngine(id, mActivityManager,
                    new DefaultFileCreator(), mLoadingListener);
            if (mSavedInstanceState != null) {
                engine.mTakePath = mSavedInstanceState.getString(STATE_TAKE_PATH);
            }
            return engine;
        }
    }

}
