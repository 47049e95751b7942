/*
 * Runs one Talab request as an AsyncTask on a background thread, with a static read/write lock
 * shared by every inquiry. Inquiries with shouldLock run alone, other inquiries run side by side,
 * and shouldOverrideLock skips the lock entirely. The six-argument run stores the request,
 * handler, parser, client and progress listeners, then starts the task; doInBackground then builds
 * the URL, lets the subclass set headers in updateHeaders, and executes synchronously.
 */
package mobi.ixtevan.http;

import android.os.AsyncTask;
import android.os.Build;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.http.NameValuePair;
import org.apache.http.impl.client.AbstractHttpClient;

public abstract class BaseInquiry<T extends Serializable> extends AsyncTask<NameValuePair, String, TalabParser<T>> implements TalabRunner<T> {

    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    private Talab<T> talab = new TalabImpl<>();
    private Talab.ProgressListener uploadListener, downloadListener;
    private TalabParser<T> parser;
    private TalabHandler<T> handler;
    private AbstractHttpClient mProvider;

    protected boolean shouldLock = false;
    protected boolean shouldOverrideLock = false;

    public Talab<T> getTalab() {
        return talab;
    }

    @Override
    protected TalabParser<T> doInBackground(NameValuePair... params) {

        // The flags are read again in the finally block, so they must not change while the task
        // runs, or the wrong lock would be released.
        if (!shouldOverrideLock) {
            if (shouldLock) {
                lock.writeLock().lock();
            } else {
                lock.readLock().lock();
            }
        }
        try {
            // A malformed URL skips the request and returns null, after the lock is released.
            URL url = new URL(talab.getUrl());
            updateHeaders(url);
            return talab.executeSync(handler, parser, mProvider, uploadListener, downloadListener);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } finally {
            if (!shouldOverrideLock) {
                if (shouldLock) {
                    lock.writeLock().unlock();
                } else {
                    lock.readLock().unlock();
                }
            }
        }
        return null;
    }

    public void setShouldLock(boolean shouldLock) {
        this.shouldLock = shouldLock;
    }

    public void setShouldOverrideLock(boolean shouldOverrideLock) {
        this.shouldOverrideLock = shouldOverrideLock;
    }

    public abstract void updateHeaders(URL url);

    public void run(NameValuePair... params) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            execute(params);
        } else {
            // From Honeycomb on, the thread pool is chosen so inquiries do not queue on the
            // default serial executor.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        }
    }

    @Override
    public void run(final Talab<T> talab, TalabHandler<T> handler, TalabParser<T> parser, AbstractHttpClient mProvider, Talab.ProgressListener uploadListener, Talab.ProgressListener downloadListener) {
        this.talab = talab;
        this.handler = handler;
        this.parser = parser;
        this.mProvider = mProvider;
        this.uploadListener = uploadListener;
        this.downloadListener = downloadListener;
        // Calls the varargs run with no parameters, so doInBackground receives an empty array.
        run();
    }

}
