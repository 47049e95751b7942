/*
 * Shows the profile layout and returns a null toolbar configuration, adding no view setup or
 * behaviour beyond that.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class ViewProfileActivity extends RayBaseActivity{



    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_view_profile;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }
}
