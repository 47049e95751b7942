/*
 * Extends FooPetitionListener so that loader and connection-error UI go through RayLoader and S,
 * unless the listener is silenced through setSilent. The constructor passes the activity and true
 * to the superclass. onFailed does nothing and handleException returns true, which leaves only
 * onSuccessful for subclasses to implement.
 */
package mobi.ixtevan.raylibrary.base;

import android.app.Activity;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.http.listener.FooPetitionListener;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.utils.RayLoader;
import mobi.ixtevan.raylibrary.utils.S;

public abstract class PetitionListener extends FooPetitionListener {


    @Override
    public FooPetitionListener setSilent(boolean silent) {
        // A local copy is kept because showLoader, hideLoader and onConnectionNotAvailable read
        // it. It starts false, so the UI is shown until setSilent(true) is called.
        this.silent = silent;
        return super.setSilent(silent);
    }

    private boolean silent;

    @Override
    public void showLoader() {
        if (!silent)
            ((RayLoader) Foo.get(R.id.ray_loader)).showOverlay(getActivity());
    }

    @Override
    public void hideLoader() {
        if (!silent)
            ((RayLoader) Foo.get(R.id.ray_loader)).hideOverlay(getActivity());
    }

    public PetitionListener(Activity activity) {
        super(activity, true);
    }

    @Override
    public void onConnectionNotAvailable(Inquiry<String> inquiry) {
        if (!silent) {
            S.showConnectionError(getActivity());
        }
    }

    @Override
    public void onRequestError(Inquiry<String> inquiry) {
        super.onRequestError(inquiry);
    }

    @Override
    protected boolean handleException(String message, BaseHandler handler) {
        // Returns true whatever the message or handler.
        return true;
    }

    @Override
    public void onFailed() {

    }

    @Override
    public abstract void onSuccessful(Object result, boolean inquirySucceed);


}
