package com.fendatra.util.activity.impl;

import android.os.Bundle;

/**
 * Hooks run by SkeletonActivity.onCreate and SkeletonFragment.onCreateView in the order preGUI,
 * getContentView, GUI, postGUI, once each per call with the same Bundle. If getContentView returns
 * 0, nothing is inflated, and GUI and postGUI still run.
 */
public interface SkeletonActivityBase {
    
    /**
     * Gets called first in {@link SkeletonActivity}'s <code>onCreate</code>, before the content view is set.
     * 
     * @param savedStateInstance The instance state passed to <code>onCreate</code>
     */
    public void preGUI(Bundle savedStateInstance);
    
    /**
     * @param savedStateInstance The instance state passed to <code>onCreate</code>
     * @return The layout resource to use as the content view, or 0 for none
     */
    public int getContentView(Bundle savedStateInstance);
    
    /**
     * Gets called second in {@link SkeletonActivity}'s <code>onCreate</code>, once the content view has been inflated and set.
     * This is a good time to find those views in the layout and start filling them with the proper data.
     *
     * @param savedStateInstance The instance state passed to <code>onCreate</code>
     */
    public void GUI(Bundle savedStateInstance);
    
    /**
     * Gets called third, and last, in {@link SkeletonActivity}'s <code>onCreate</code>, after the GUI itself is initialized.
     * 
     * @param savedInstanceState The instance state passed to <code>onCreate</code>
     */
    public void postGUI(Bundle savedInstanceState);
    
}
