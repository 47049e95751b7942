package mobi.ixtevan.raylibrary.base;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.List;

import mobi.ixtevan.framework.base.BaseFragment;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.data.system_permissions.OnRayPermissionsCallback;
import mobi.ixtevan.raylibrary.data.system_permissions.RayDeniedPermission;
import mobi.ixtevan.raylibrary.data.system_permissions.RayPermissionsHandler;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

/**
 * Base of the app's fragments: sets up the RayToolbar of the fragment's layout from toolbarConfig(),
 * tracks the page in analytics and requests runtime permissions through RayPermissionsHandler.
 */
public abstract class RayBaseFragment extends BaseFragment implements OnRayPermissionsCallback {

    protected RayToolbar toolbar;

    public boolean shouldMakeGradient = false;

    private RayPermissionsHandler permissionsHandler = new RayPermissionsHandler(this);

    /**
     * @return the header of this fragment, or null for a fragment without the RayToolbar
     */
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    /**
     * @return the page name reported to analytics, or null to report nothing
     */
    public String getGANAme() {
        return null;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        ToolbarConfig config = toolbarConfig();
        if (config != null) {
            toolbar = (RayToolbar) findViewById(R.id.toolbar);
            toolbar.setupHeader(getActivity(), config);
            if (shouldMakeGradient) {
                toolbar.setGradientLayout();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint() && getGANAme() != null) {
            trackPage(getGANAme());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // pages of a ViewPager become visible without being resumed again
        if (isVisibleToUser && isResumed() && getGANAme() != null) {
            trackPage(getGANAme());
        }
    }

    protected void trackPage(String pageName) {
        Tracker tracker = App.from(getActivity()).getDefaultTracker();
        tracker.setScreenName(pageName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    // ============================= PERMISSIONS =============================

    /**
     * Requests the runtime permissions; the answer comes to the OnRayPermissionsCallback methods.
     */
    protected void requestPermissions(String... permissions) {
        permissionsHandler.requestPermissions(this, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsHandler.onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted() {
    }

    @Override
    public void onPermissionsCancelled() {
    }

    @Override
    public void onPermissionsDenied(List<RayDeniedPermission> deniedPermissions) {
    }

    @Override
    public void onPermissionsError() {
    }
}
