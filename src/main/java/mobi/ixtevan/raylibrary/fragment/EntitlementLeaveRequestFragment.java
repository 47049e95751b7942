/*
 * Shows the leave_request_list layout with no data loading; each lifecycle hook only calls the
 * base class, and no toolbar configuration is returned.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.os.Bundle;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public class EntitlementLeaveRequestFragment extends RayBaseFragment {
    @Override
    public void preGUI(Bundle inState) {
        super.preGUI(inState);
    }

    @Override
    public int getContentView(Bundle inState) {
        return R.layout.leave_request_list;
    }

    @Override
    public void GUI(Bundle inState) {
        super.GUI(inState);
    }

    @Override
    public void postGUI(Bundle inState) {
        super.postGUI(inState);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }
}
