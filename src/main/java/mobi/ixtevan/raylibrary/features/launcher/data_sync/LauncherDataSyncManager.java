/*
 * Fetches the user's domains, stores them, then fetches contacts and the active domain's features
 * and categories. It reports each outcome to the rest of the app as a local broadcast. The calls
 * run in a fixed chain: start saves the context and calls syncUserDomains. On success,
 * handleDomainsReceived stores the domains and, only if that works, calls syncContactsAndFeatures,
 * which waits for two parallel requests. isActiveDomainDataAvailable is a separate synchronous
 * check of data already stored. The saved context is the shared state that lets both
 * sendLocalBroadcast overloads deliver anything.
 */
package mobi.ixtevan.raylibrary.features.launcher.data_sync;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.data.api.errors.ErrorResponse;
import mobi.ixtevan.raylibrary.data.api.errors.ForceUpdateData;
import mobi.ixtevan.raylibrary.data.api.requests.launcher.GetContactListApiAccess;
import mobi.ixtevan.raylibrary.data.api.requests.launcher.GetFeaturesAndCategoriesByIdApiAccess;
import mobi.ixtevan.raylibrary.data.api.requests.launcher.GetUserDomainsApiAccess;
import mobi.ixtevan.raylibrary.data.api.responses.ApiResponse;
import mobi.ixtevan.raylibrary.data.api.responses.launcher.GetContactListApiResponse;
import mobi.ixtevan.raylibrary.data.api.responses.launcher.GetFeaturesAndCategoriesByIdApiResponse;
import mobi.ixtevan.raylibrary.data.api.responses.launcher.GetUserDomainsApiResponse;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.HomeCategory;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

import org.json.JSONException;

public class LauncherDataSyncManager {

    private static final String TAG = LauncherDataSyncManager.class.getSimpleName();
    /**
     * Holds the user-domains request so that clear in start can dispose an earlier one before a
     * new one is issued.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Set by start; the sendLocalBroadcast overloads skip sending while it is still null.
     */
    private Context context;

    public LauncherDataSyncManager() {
    }

    /**
     * Entry point for a sync run; the context must be set before syncUserDomains because every
     * success or error path ends in a broadcast that needs it.
     */
    public void start(Context context) {


        LogDisplayer.getInstance().displayLogMessage(TAG, "start");
        this.context = context;
        // clear disposes any domains request still in flight, so a late result from a previous run
        // cannot start a second chain.
        compositeDisposable.clear();

        syncUserDomains();
    }

    private void syncUserDomains() {


        LogDisplayer.getInstance().displayLogMessage(TAG, "syncUserDomains");

        Single<ApiResponse> userDomainsRequestSingle = new GetUserDomainsApiAccess().requestUserDomains();
        // The request is subscribed on a new thread, and results are observed on the main thread,
        // so handleDomainsReceived and the broadcasts run there.
        compositeDisposable.add(userDomainsRequestSingle
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResponse>() {
                    @Override
                    public void accept(ApiResponse apiResponse) {
                        LogDisplayer.getInstance().displayLogMessage(TAG, "syncUserDomains onSuccess");

                        GetUserDomainsApiResponse getUserDomainsApiResponse;
                        // The domains request is expected to deliver a GetUserDomainsApiResponse,
                        // so the generic ApiResponse is cast to reach getDomains.
                        getUserDomainsApiResponse = (GetUserDomainsApiResponse) apiResponse;
                        ArrayList<Domain> domains = getUserDomainsApiResponse.getDomains();

                        handleDomainsReceived(domains);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws JSONException {


                        LogDisplayer.getInstance().displayLogMessage(TAG, "syncUserDomains onError");

                        // The error is treated as an ErrorResponse so its error code can pick
                        // which broadcast, if any, is sent.
                        ErrorResponse errorResponse = (ErrorResponse) throwable;

                        switch (errorResponse.getError()) {
                            // Network, response and request failures all fall through to the same
                            // DOMAINS_SYNC_ERROR broadcast.
                            case NO_NETWORK:
                            case BAD_RESPONSE:
                            case BAD_REQUEST:
                            case REQUEST_FAILED:
                                sendLocalBroadcast("mobi.ixtevan.foochat.action.DOMAINS_SYNC_ERROR");
                                break;
                            case INVALID_SESSION:
                                // Session loss is reported as a "logout" broadcast carrying an
                                // empty message, sent directly through the context saved in start.
                                Intent intent = new Intent("logout");
                                intent.putExtra("message", "");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                break;
                            case UPDATE_NEEDED:
                                // The force-update details from the error are passed on as the
                                // title, body, button and url extras of the update broadcast.
                                ForceUpdateData forceUpdateData = errorResponse.getForceUpdateData();
                                String button = forceUpdateData.getOk();
                                String title = forceUpdateData.getTitle();
                                String url = forceUpdateData.getUrl();
                                String body = forceUpdateData.getBody();
                                sendLocalBroadcast("mobi.ixtevan.foochat.action.APP_UPDATE_NEEDED", title, body, button, url);
                                break;
                            // Any other error code sends nothing, so listeners get no result for
                            // this run.
                            default:
                                break;
                        }
                    }
                }));
    }

    private void handleDomainsReceived(ArrayList<Domain> domains) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "handleDomainsReceived");

        // The boolean from storeDomains decides the outcome: true sends the completed broadcast
        // and continues the chain; false reports the domains as unavailable and stops there.
        if (DomainManager.storeDomains(domains)) {
            sendLocalBroadcast("mobi.ixtevan.foochat.action.DOMAINS_SYNC_COMPLETED");
            syncContactsAndFeatures();
        } else {
            sendLocalBroadcast("mobi.ixtevan.foochat.action.DOMAINS_UNAVAILABLE");
        }
    }


    private void syncContactsAndFeatures() {

        LogDisplayer.getInstance().displayLogMessage(TAG, "syncContactsAndFeatures");

        // Taken before either request is sent and handed to ContactsStore together with the
        // received contacts.
        final long currentTime = System.currentTimeMillis();
        // Contacts and features are stored once both responses have arrived
        Single.zip(new GetContactListApiAccess().requestGetContacts(S.prefs.getContactLastUpdatedTime()),
                new GetFeaturesAndCategoriesByIdApiAccess().requestGetFeaturesAndCategoriesByID(),
                new BiFunction<ApiResponse, ApiResponse, Boolean>() {
                    // Called once, only after both requests succeed. The first argument comes from
                    // the contacts request and the second from the features request, matching the
                    // order of the sources passed to zip.
                    @Override
                    public Boolean apply(ApiResponse apiResponse, ApiResponse apiResponse2) {


                        LogDisplayer.getInstance().displayLogMessage(TAG, "syncContactsAndFeatures apply");

                        GetContactListApiResponse getContactListApiResponse = (GetContactListApiResponse) apiResponse;
                        ArrayList<User> contacts = getContactListApiResponse.getContacts();
                        new ContactsStore().updateContactList(contacts, currentTime);


                        GetFeaturesAndCategoriesByIdApiResponse getFeaturesAndCategoriesByIdApiResponse = (GetFeaturesAndCategoriesByIdApiResponse) apiResponse2;

                        DomainManager.updateCurrentDomainData(context, getFeaturesAndCategoriesByIdApiResponse.getFeatures(),
                                getFeaturesAndCategoriesByIdApiResponse.getCategories(),
                                getFeaturesAndCategoriesByIdApiResponse.getAttendanceSettings());
                        // The value only signals completion; onSuccess does not read it.
                        return true;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Boolean o) {


                        LogDisplayer.getInstance().displayLogMessage(TAG, "syncContactsAndFeatures onSuccess");
                        sendLocalBroadcast("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_COMPLETED");

                    }

                    @Override
                    public void onError(Throwable e) {

                        // Reached when either request fails or when storing inside apply throws,
                        // so a single DOMAIN_DATA_SYNC_ERROR covers all of these cases.
                        LogDisplayer.getInstance().displayLogMessage(TAG, "syncContactsAndFeatures onError");

                        sendLocalBroadcast("mobi.ixtevan.foochat.action.DOMAIN_DATA_SYNC_ERROR");
                    }
                });

    }


    /**
     * Checks only data already stored and makes no request. It is true only when the active domain
     * has features or categories and the stored contact list is non-empty.
     */
    public boolean isActiveDomainDataAvailable() {

        LogDisplayer.getInstance().displayLogMessage(TAG, "isActiveDomainDataAvailable");

        boolean featuresAvaialble = checkIfFeaturesAvailable();
        // The && skips the contacts lookup entirely when no features are found.
        boolean contactsAvailable = featuresAvaialble && checkIfContactsAvailable();

        if (featuresAvaialble && contactsAvailable) {

            LogDisplayer.getInstance().displayLogMessage(TAG, "isActiveDomainDataAvailable TRUE ");

            return true;

        }

        LogDisplayer.getInstance().displayLogMessage(TAG, "isActiveDomainDataAvailable FALSE");
        return false;
    }

    private boolean checkIfFeaturesAvailable() {

        LogDisplayer.getInstance().displayLogMessage(TAG, "checkIfFeaturesAvailable");

        Domain activeDomain = DomainManager.getActiveDomain();
        ArrayList<HomeCategory> homeCategories = activeDomain.getHomeCategories();
        HashMap<String, Feature> features = activeDomain.getFeatures();


        LogDisplayer.getInstance().displayLogMessage(TAG, "checkIfFeaturesAvailable active domain : "
                + activeDomain.getId() + " "
                + (features != null ? features.size() : 0) + " "
                + (homeCategories != null ? homeCategories.size() : 0));

        // One non-empty source is enough. For example, zero features with three home categories
        // still counts as available.
        if ((homeCategories != null && !homeCategories.isEmpty()) || (features != null && !features.isEmpty())) {

            LogDisplayer.getInstance().displayLogMessage(TAG, "checkIfFeaturesAvailable TRUE");

            return true;
        }


        LogDisplayer.getInstance().displayLogMessage(TAG, "checkIfFeaturesAvailable FALSE");
        return false;

    }

    private boolean checkIfContactsAvailable() {

        LogDisplayer.getInstance().displayLogMessage(TAG, "checkIfContactsAvailable");

        // A new ContactsStore is used for each check, so the result reflects whatever the store
        // returns at call time.
        ArrayList<User> contacts = new ContactsStore().getContacts();
        if (contacts != null && !contacts.isEmpty()) {

            LogDisplayer.getInstance().displayLogMessage(TAG, "checkIfContactsAvailable TRUE");
            return true;
        }

        LogDisplayer.getInstance().displayLogMessage(TAG, "checkIfContactsAvailable FALSE");
        return false;

    }

    private void sendLocalBroadcast(String action) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "sendLocalBroadcast action: " + action);

        // Before start has saved a context this does nothing, so no broadcast is sent.
        if (context != null) {
            Intent intent = new Intent(action);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
    }

    /**
     * Carries the force-update details under the extra keys "title", "body", "button" and "url".
     */
    private void sendLocalBroadcast(String action, String forceUpdateTitle, String forceUpdateMessage, String buttonName, String actionUrl) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "sendLocalBroadcast action: " + action);

        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(action);
            intent.putExtra("title", forceUpdateTitle);
            intent.putExtra("body", forceUpdateMessage);
            intent.putExtra("button", buttonName);
            intent.putExtra("url", actionUrl);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
    }
}
