/*
 * On each broadcast it checks the saved domains and, only when there are none, fetches the user's
 * domains from the server. Once DomainManager stores them, a second request loads features and
 * home categories for the active domain, saves them back into that domain and records any
 * attendance settings per domain ID. The two requests are chained, so the second starts only after
 * the first succeeds and the domains are stored. Failures and a missing connection show a long
 * toast. mContext is set on every broadcast and is read by both requests and their listeners.
 */
package mobi.ixtevan.raylibrary.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionSilentListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.DomainsHandler;
import mobi.ixtevan.raylibrary.comm.handlers.FeaturesListHandler;
import mobi.ixtevan.raylibrary.features.attendance.settings.AttendanceSettings;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.utils.S;

public class UpdateReceiver extends BroadcastReceiver {

  /**
   * Kept as a field because the listener callbacks that show toasts run outside onReceive and need
   * the context.
   */
  Context mContext;

  @Override
  public void onReceive(Context context, Intent intent) {
    mContext = context;
    LinkedHashMap<String, Domain> domains = S.prefs.getDomains();

    // A null map and an empty map both count as having no domains; otherwise nothing is requested.
    if (domains == null || domains.size() == 0) {
      getUserDomains();
    }
  }

  public void getUserDomains() {
    Petition.getUserDomains(mContext).setPetitionListener(new PetitionSilentListener(null) {

      @Override
      public void onSuccessful(Object data, boolean isCached) {
        ArrayList<Domain> domains = ((DomainsHandler) data).getDomains();
        // A null or empty domain list is ignored: nothing is stored and the feature request never
        // starts.
        if ((domains != null) && (domains.size() > 0)) {
          setDomains(domains);
        }
      }

      @Override
      public void onFailed() {
        super.onFailed();
        Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_LONG).show();
        onRequestCompleted();
      }

      /**
       * @param petition
       */
      @Override
      public void onConnectionNotAvailable(Inquiry<String> petition) {
        super.onConnectionNotAvailable(petition);
        Toast.makeText(mContext, R.string.there_is_no_internet_connection, Toast.LENGTH_LONG).show();
        onRequestCompleted();
      }

      /**
       * @param petition
       */
      @Override
      public void onRequestError(Inquiry<String> petition) {
        // Errors reported here only reach the base listener; no toast is shown, unlike onFailed
        // and onConnectionNotAvailable.
        super.onRequestError(petition);
      }

    }).run();
  }

  private void setDomains(ArrayList<Domain> domains) {
    // The feature request depends on the active domain read from DomainManager, so it runs only
    // when storing succeeded.
    boolean success = DomainManager.storeDomains(domains);
    if (success) {
      getFeaturesAndCategories();
    }
  }

  public void getFeaturesAndCategories() {
    // Kept final so the success callback updates and saves this same Domain object.
    final Domain activeDomain = DomainManager.getActiveDomain();
    FooPetition fooPetition = Petition.getFeaturesList(mContext, activeDomain);
    fooPetition.setPetitionListener(new PetitionSilentListener(null) {
      @Override
      public void onSuccessful(Object data, boolean isCached) {
        FeaturesListHandler featuresData = (FeaturesListHandler) data;
        activeDomain.setFeatures(featuresData.getFeatures());
        activeDomain.setHomeCategories(featuresData.getCategories());
        DomainManager.updateDomain(activeDomain);

        AttendanceSettings attendanceSettings = featuresData.getAttendanceSettings();

        if (attendanceSettings != null) {
          // Read, modify, write back: the whole map of per-domain settings is loaded, this
          // domain's entry is replaced, and the entries of other domains are kept.
          Map<String, AttendanceSettings> mapSettings = S.prefs.getDomainsAttendanceSettings();
          mapSettings.put(featuresData.getDomainId(), attendanceSettings);
          S.prefs.setDomainsAttendanceSettings(mapSettings);
        }
        DomainManager.updateDomain(activeDomain);
        onRequestCompleted();
      }

      @Override
      public void onFailed() {
        super.onFailed();
        Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_LONG).show();
        onRequestCompleted();
      }

      /**
       * @param Inquiry
       */
      @Override
      public void onConnectionNotAvailable(Inquiry<String> Inquiry) {
        super.onConnectionNotAvailable(Inquiry);

        Toast.makeText(mContext, R.string.there_is_no_internet_connection, Toast.LENGTH_LONG).show();
        onRequestCompleted();
      }

    });
    // The success listener ignores isCached, so a cached response is applied the same way as a
    // fresh one.
    fooPetition.setShouldCache(true, true);
    fooPetition.run();
  }

  // Called when a request finishes; nothing further is done here.
  private void onRequestCompleted() {
  }

}
