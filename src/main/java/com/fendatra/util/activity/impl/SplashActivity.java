/*
 * Shows a splash screen that runs subclass work in the background and then opens the next screen.
 * preGUI creates the shared lock and sets the window style. postGUI starts a task that runs
 * doInBackground and then waits on the lock for whatever is left of getSleepTime. When the wait
 * ends, the task starts the intent from getNextIntent and finishes this activity. A touch can end
 * the wait early, and onDestroy cancels the task.
 */
package com.fendatra.util.activity.impl;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public abstract class SplashActivity extends SkeletonActivity {
    
    private long mStartTime;
    private Object mLock;
    private SplashTask mSplashTask;
    
    private class SplashTask extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            
            // The start time is taken on the UI thread before the background work runs, so
            // getSleepTime covers the time that work takes as well as the wait.
            mStartTime = System.currentTimeMillis();
        }
        
        @Override
        protected Void doInBackground(Void... params) {
            
            SplashActivity.this.doInBackground();
                
            synchronized (mLock) {
                try {
                    // With a sleep time of 2000 ms, work taking 1500 leaves a 500 ms wait. Work
                    // taking 2500 would give a negative value, so max raises it to 1, because
                    // wait(0) would block until notified.
                    mLock.wait(Math.max(1, getSleepTime() - (System.currentTimeMillis() - mStartTime)));
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            
            Intent gotoActivity = getNextIntent();
            
            startActivity(gotoActivity);
            finish();
        }
        
    }
    
    /**
     * @return True to hide the status bar while this activity is shown
     */
    public abstract boolean isFullScreen();
    
    /**
     * @return True to let a touch on this activity end the waiting early
     */
    public abstract boolean isCancelable();
    
    public abstract long getSleepTime();
    
    public abstract Intent getNextIntent();
    
    public abstract void doInBackground();
    
    @Override
    public void preGUI(Bundle savedStateInstance) {
        mLock = new Object();
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        if (isFullScreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isCancelable()) {
            synchronized (mLock) {
                // This wakes the waiting background thread so the next activity opens at once. A
                // touch after the wait has ended has no effect.
                mLock.notifyAll();
            }
        }
        
        return super.onTouchEvent(event);
    }
    
    @Override
    public void GUI(Bundle savedStateInstance) {
        // Intentionally left empty
    }
    
    /**
     * Creates and runs the {@link SplashTask}
     */
    @Override
    public void postGUI(Bundle savedInstanceState) {
        mSplashTask = new SplashTask();
        
        // Before Honeycomb, execute already ran tasks in parallel. Later versions use a serial
        // executor, so the thread pool keeps this task from queuing behind other tasks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            mSplashTask.execute();
        else
            mSplashTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    
    /**
     * Cancels the {@link SplashTask}, so that no next activity is started once the user left
     */
    @Override
    protected void onDestroy() {
        if (mSplashTask != null) {
            // Passing true interrupts the wait, which is caught in the task. A cancelled task does
            // not run onPostExecute.
            mSplashTask.cancel(true);
        }
        super.onDestroy();
    }
    
}
