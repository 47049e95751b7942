/*
 * Keeps the app's domains in a static, insertion-ordered map keyed by domain id and written
 * through S.prefs, plus the active domain and its id. storeDomains replaces the map with a freshly
 * received list, carrying bot messages, groups, features and home categories over from matching
 * old entries, then chooses the active domain. The getters reload the map and active id from
 * S.prefs when the in-memory copies are null or empty. getFeaturesAndCategoriesByID fetches the
 * active domain's features over the network and puts them back through updateDomain, while
 * updateCurrentDomainData applies supplied data, writes it to S.prefs and sets up attendance.
 */
package mobi.ixtevan.raylibrary.Domain;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.base.PetitionSilentListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.FeaturesListHandler;
import mobi.ixtevan.raylibrary.data.system_permissions.RayPermissionsUtility;
import mobi.ixtevan.raylibrary.features.attendance.management.AttendanceManager;
import mobi.ixtevan.raylibrary.features.attendance.settings.AttendanceSettings;
import mobi.ixtevan.raylibrary.features.attendance.settings.AttendanceSettingsStore;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.HomeCategory;
import mobi.ixtevan.raylibrary.utils.DomainAppUtility;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;

public class DomainManager {

    private static final String TAG = "jadDomainManager";

    /**
     * Insertion order matters: setActiveDomainID falls back to the first key when no stored id
     * matches.
     */
    private static LinkedHashMap<String, Domain> domains = new LinkedHashMap<>();
    /**
     * A null value here or in activeDomainID means not yet loaded; the getters then resolve it
     * from S.prefs.
     */
    private static Domain activeDomain;
    private static String activeDomainID;

    /**
     * For each new domain whose id exists in the old map, copies four collections from the old
     * entry, so a refreshed list keeps features and categories fetched earlier; unmatched domains
     * keep what they came with.
     */
    private static void setDataInNewDomains(List<Domain> newDomains) {
        LinkedHashMap<String, Domain> oldDomainsMap = getDomains();
        if (oldDomainsMap != null && oldDomainsMap.size() > 0) {
            for (Domain domain : newDomains) {
                if (oldDomainsMap.containsKey(domain.getId())) {
                    LogDisplayer.getInstance().displayLogMessage(TAG, "handleDomainsReceived old domain features and categroies size: " + oldDomainsMap.get(domain.getId()).getFeatures().size()+" "+oldDomainsMap.get(domain.getId()).getHomeCategories());
                    domain.setBotMessageMap(oldDomainsMap.get(domain.getId()).getBotMessageMap());
                    domain.setGroupsMap(oldDomainsMap.get(domain.getId()).getGroupsMap());
                    domain.setFeatures(oldDomainsMap.get(domain.getId()).getFeatures());
                    domain.setHomeCategories(oldDomainsMap.get(domain.getId()).getHomeCategories());
                }
            }
        }
    }

    /**
     * Returns true only when an active domain is set afterwards. Example: list [A, B], no app
     * domain id and a stored id C not in the list, so A becomes active and the result is true.
     */
    public static boolean storeDomains(List<Domain> newDomains) {
        // Must run before domains is replaced below, since it reads the old map.
        setDataInNewDomains(newDomains);

        LinkedHashMap<String, Domain> domainsMap = new LinkedHashMap<>();

        for (int i = 0; i < newDomains.size(); i++) {
            Domain d = newDomains.get(i);
            domainsMap.put(d.getId(), d);
        }
        domains = domainsMap;
        // Written before choosing the active domain, because setActiveDomainID reads the map
        // through getDomains.
        S.prefs.setDomains(domainsMap);

        setActiveDomainID();
        if (activeDomain != null) {

            // Store the chat layout preference of the active domain
            S.prefs.setChatLayout(activeDomain.isChatBased());

            return true;
        }
        return false;
    }

    /**
     * Puts into the shared map that getDomains returns, then writes the whole map to S.prefs.
     */
    private static void storeUpdatedDomain(Domain updatedDomain) {

        LinkedHashMap<String, Domain> domains = getDomains();
        domains.put(updatedDomain.getId(), updatedDomain);
        S.prefs.setDomains(domains);
    }

    /**
     * Returns the live static map, so a put by a caller changes the cache; an empty map is
     * reloaded from S.prefs on each call.
     */
    public static LinkedHashMap<String, Domain> getDomains() {

        if (domains == null || domains.size() == 0) {
            domains = S.prefs.getDomains();
        }

        return domains;
    }

    /**
     * On first use reads the stored id and passes it through setActiveDomain, which also resolves
     * the Domain; a null or empty stored id leaves the field null, so S.prefs is read again next
     * time.
     */
    public static String getActiveDomainId() {
        if (activeDomainID == null) {
            activeDomainID = S.prefs.getActiveDomainId();
            setActiveDomain(activeDomainID);
        }
        return activeDomainID;
    }

    public static Domain getDomainById(String domainId) {
        return getDomains().get(domainId);
    }

    /**
     * Can still return null when the active id has no entry in the map.
     */
    public static Domain getActiveDomain() {
        if (activeDomain == null) {
            String activeDomainId = getActiveDomainId();
            activeDomain = getDomains().get(activeDomainId);
        }
        return activeDomain;
    }

    /**
     * Null or empty ids are ignored; the id field takes whatever S.prefs.setActiveDomainId
     * returns, while activeDomain is replaced only when the map holds that id.
     */
    public static void setActiveDomain(String activeDomainName) {
        if (activeDomainName != null && !activeDomainName.isEmpty()) {
            activeDomainID = S.prefs.setActiveDomainId(activeDomainName);
            if (getDomains().get(activeDomainName) != null) {
                activeDomain = getDomains().get(activeDomainName);
            }
        }
    }

    /**
     * Sets the activeDomainID either to the specified appDomainId if there is one,
     * or to the stored active domain if it is still available,
     * or to the first domain available on the domains' map
     */
    private static void setActiveDomainID() {

        // A non-null app domain id decides the active domain outright, e.g. 42 makes "42" active
        // whatever id was stored.
        Integer appDomainId = DomainAppUtility.getAppDomainId();

        /**
         * The app's own domain has preference over others previously stored
         */
        if (appDomainId == null) {

            // We get the domains and the active domain ID
            LinkedHashMap<String, Domain> domainsMap = getDomains();
            // Read straight from S.prefs rather than from the cached activeDomainID field.
            String currentActiveDomainID = S.prefs.getActiveDomainId();

            // If the map actually contains the string ID, then we make it the active domain
            if (domainsMap.keySet().contains(currentActiveDomainID)) {
                setActiveDomain(currentActiveDomainID);
            } else if (!domainsMap.isEmpty()) {
                // Otherwise we set the active domain as the first element
                setActiveDomain(domainsMap.entrySet().iterator().next().getKey());
            } else {
                // No domain left: none is active
                activeDomain = null;
                activeDomainID = null;
            }

        } else {
            setActiveDomain(String.valueOf(appDomainId));
        }
    }

    /**
     * Sets the active domain, then runs the callback on the same thread; a null callback is
     * skipped.
     */
    public static void setActiveDomainID(Domain domain, Runnable additionalFunction) {

        setActiveDomain(domain.getId());
        if (additionalFunction != null)
            additionalFunction.run();
    }

    /**
     * Only replaces an entry whose id is already in the map, and only in memory; unknown ids are
     * ignored. The active domain is refreshed when the id equals the cached activeDomainID field.
     */
    public static void updateDomain(Domain updatedDomain) {
        LinkedHashMap<String, Domain> tempDomains;
        if (getDomains().size() > 0 && getDomains().containsKey(updatedDomain.getId())) {
            tempDomains = getDomains();

            if (tempDomains != null && tempDomains.size() > 0 && tempDomains.containsKey(updatedDomain.getId())) {
                Domain temp = updatedDomain;
                tempDomains.put(updatedDomain.getId(), temp);
                if (updatedDomain.getId().equals(activeDomainID)) {
                    Domain name = tempDomains.get(activeDomainID);
                    if (name != null) {
                        activeDomain = name;
                    }
                }
            }
        }
    }

    /**
     * The context must be an Activity, since it is cast for the listener and for finish. The
     * active domain is captured when the request starts, and the response is applied to that
     * object.
     */
    public static void getFeaturesAndCategoriesByID(final Context mContext, final boolean isDomainSwitcher) {
        final Domain activeDomain = getActiveDomain();

        // run() starts the request; results arrive through the listener callbacks.
        Petition.getFeaturesList(mContext, activeDomain).setPetitionListener(new PetitionSilentListener((Activity) mContext) {
            @Override
            public void onSuccessful(Object result, boolean storeToFileIfFails) {
                FeaturesListHandler flHandler = (FeaturesListHandler) result;
                activeDomain.setFeatures(flHandler.getFeatures());
                activeDomain.setHomeCategories(flHandler.getCategories());

                AttendanceSettings attendanceSettings = flHandler.getAttendanceSettings();
                if (attendanceSettings != null) {

                    // The whole per-domain settings map is read, the entry for the handler's
                    // domain id is added or replaced, and the map is written back.
                    Map<String, AttendanceSettings> domainsAttendanceSettings = S.prefs.getDomainsAttendanceSettings();
                    domainsAttendanceSettings.put(flHandler.getDomainId(), attendanceSettings);

                    S.prefs.setDomainsAttendanceSettings(domainsAttendanceSettings);
                }

                // Updates memory only; nothing here writes the domain to S.prefs.
                updateDomain(activeDomain);

                if (isDomainSwitcher) {
                    // With isDomainSwitcher, broadcasts the fetch_features action locally,
                    // restarts MainActivity with CLEAR_TOP and finishes the current activity.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("mobi.ixtevan.getray.fetch_features"));
                    mContext.startActivity(new Intent(mContext,
                            MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    ((Activity) mContext).finish();
                }
            }

            @Override
            public void onFailed() {
                // The base handling runs before the toast.
                super.onFailed();
                Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                super.onConnectionNotAvailable(inquiry);
                Toast.makeText(mContext, R.string.there_is_no_internet_connection, Toast.LENGTH_LONG).show();
            }
        }).run();
    }

    /**
     * Uses the activeDomain field directly, not getActiveDomain, so nothing happens when the
     * active domain has not been loaded yet.
     */
    public static void updateCurrentDomainData(Context context, ArrayList<Feature> features, ArrayList<HomeCategory> categories, AttendanceSettings attendanceSettings) {

        LogDisplayer.getInstance().displayLogMessage(TAG, "updateCurrentDomainData");
        // We update the domain information and store it to preferences
        if(activeDomain==null){
            return;
        }
        activeDomain.setFeatures(features);
        activeDomain.setHomeCategories(categories);
        updateDomain(activeDomain);
        // Needed because updateDomain alone does not write to S.prefs.
        storeUpdatedDomain(activeDomain);

        setupAttendance(context, attendanceSettings);

    }

    /**
     * Non-null settings set the attendance flag and store the settings under the active domain id;
     * the attendance manager starts only if fine location permission is already granted.
     */
    private static void setupAttendance(Context c, AttendanceSettings s) {

        if (s != null) {
            S.prefs.setHasAttendanceFeature(true);

            AttendanceSettingsStore settingsStore = new AttendanceSettingsStore();
            settingsStore.storeAttendanceSettings(c, getActiveDomainId(), s);

            // If the user already has its Fine Location permissions enabled in the app, then we initialize
            // attendance
            if (RayPermissionsUtility.checkIfPermissionsGranted(c, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // We initialize the attendance module since the domain has it enabled
                AttendanceManager.getInstance().init(c);
            }

        } else {
            // Null settings mean the domain has no attendance feature.
            S.prefs.setHasAttendanceFeature(false);
        }
    }
}
