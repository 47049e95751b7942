/*
 * Fixes the creation order for subclasses: after NormalActivity's onCreate it calls preGUI, sets
 * the layout from getContentView, then GUI and postGUI.
 */
package com.fendatra.util.activity.impl;

import android.os.Bundle;

public abstract class SkeletonActivity extends NormalActivity implements SkeletonActivityBase {
    
    /**
     * Final, so subclasses hook in through the callbacks.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        preGUI(savedInstanceState);
        
        int contentLayout = getContentView(savedInstanceState);
        if (contentLayout != 0) {
            setContentView(contentLayout);
        }
        
        GUI(savedInstanceState);

        postGUI(savedInstanceState);
        
    }

}
