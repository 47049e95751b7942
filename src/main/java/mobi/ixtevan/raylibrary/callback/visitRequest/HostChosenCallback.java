/*
 * Callback through which a chosen HostItem is passed on to a listener.
 */
package mobi.ixtevan.raylibrary.callback.visitRequest;

import mobi.ixtevan.raylibrary.object.RequestSponsorship.HostItem;

public interface HostChosenCallback {
    void onDataSent(HostItem hostItem);
}
