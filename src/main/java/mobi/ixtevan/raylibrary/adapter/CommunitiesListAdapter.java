/*
 * Lists communities (domains) from an insertion-ordered map, marks the active one, and uses one of
 * two layouts chosen by CommunitiesScreen. On the Switcher screen, tapping a row makes that domain
 * active and then chains two requests: the new domain's contacts first, then its features and
 * categories. Whichever way either request ends, onRequestCompleted broadcasts a feature refresh,
 * starts MainActivity with CLEAR_TOP and finishes the current screen. The context must be an
 * Activity, since it is cast to one for the request listeners and for finish().
 */
package mobi.ixtevan.raylibrary.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.Inquiry;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.MainActivity;
import mobi.ixtevan.raylibrary.activity.contacts.ContactsStore;
import mobi.ixtevan.raylibrary.base.PetitionSilentListener;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.FeaturesListHandler;
import mobi.ixtevan.raylibrary.comm.handlers.UsersHandler;
import mobi.ixtevan.raylibrary.features.attendance.settings.AttendanceSettings;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.view.RayImageView;
import mobi.ixtevan.ui.FFTextView;

public class CommunitiesListAdapter extends RecyclerView.Adapter<CommunitiesListAdapter.ViewHolder> {

    private final Context mContext;

    /**
     * Selects the row layout and whether rows react to taps; only Switcher rows get a click
     * listener.
     */
    public enum CommunitiesScreen {
        Profile, Switcher
    }

    private final int layoutId;
    private final CommunitiesScreen mScreen;

    /**
     * Row order follows the map's insertion order.
     */
    private LinkedHashMap<String, Domain> domains;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final FFTextView name;
        private final RayImageView domainIcon;
        private final CardView activeView;
        private final ImageView blueDot;
        private final RelativeLayout layout;

        public ViewHolder(View v) {
            super(v);
            layout = (RelativeLayout) v.findViewById(R.id.layout);
            name = (FFTextView) v.findViewById(R.id.lbl_name);
            domainIcon = (RayImageView) v.findViewById(R.id.img_domain_icon);
            activeView = (CardView) v.findViewById(R.id.active_view);
            blueDot = (ImageView) v.findViewById(R.id.blue_dot);
        }
    }

    public CommunitiesListAdapter(Context context, LinkedHashMap<String, Domain> domains, CommunitiesScreen type) {
        mContext = context;
        mScreen = type;
        this.domains = domains;

        // The default branch is needed so the final layoutId is assigned on every path; both enum
        // values are handled above it.
        switch (type) {
            case Profile:
                layoutId = R.layout.item_entity;
                break;

            case Switcher:
                layoutId = R.layout.item_community_switcher;
                break;
            default:
                layoutId = 0;
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Positions map to domains by copying the map's values into an array on each bind, so
        // every bind costs time proportional to the number of domains.
        final Domain domain = (Domain) domains.values().toArray()[position];
        holder.name.setText(domain.getName());

        String imgSmURL = domain.getImgSmURL();
        holder.domainIcon.setImageUrl(imgSmURL);
        holder.domainIcon.setBackgroundResource(R.color.colorWhite);

        // The active marker exists only in some layouts, hence the null checks; both branches set
        // visibility so a recycled row loses a stale marker.
        if(domain.getId().equals(DomainManager.getActiveDomainId())) {
            //Active domain
            if(holder.activeView != null) {
                holder.activeView.setVisibility(View.VISIBLE);
            }
        } else {
            if(holder.activeView != null) {
                holder.activeView.setVisibility(View.GONE);
            }
        }

        if(mScreen.equals(CommunitiesScreen.Switcher)) {
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The contacts fetch starts only in the callback, after the new domain is
                    // active, because it reads DomainManager.getActiveDomainId().
                    DomainManager.setActiveDomainID(domain, new Runnable() {
                        @Override
                        public void run() {
                            //Get the contact list for the new domain
                            getContactsList(mContext);
                        }
                    });

                }
            });
        }
    }

    private void getContactsList(final Context mContext) {
        // The store first gets an empty list, so the previous domain's contacts are dropped before
        // the request returns.
        final ArrayList<User> users = new ArrayList<User>(); /* ArrayList to put the users */
        final ContactsStore contactsStore = new ContactsStore();
        contactsStore.setContacts(users);
        // The time is taken before the request, so the saved last-updated time marks when fetching
        // began, not when it finished.
        final Long currentTime = System.currentTimeMillis();

        Petition.getContacts(mContext, DomainManager.getActiveDomainId(), 0l).setPetitionListener(new PetitionSilentListener((Activity) mContext) {

            @Override
            public void onSuccessful(Object o, boolean b) {
                UsersHandler usersHandler = (UsersHandler) o;
                ArrayList<User> usersHandlerList = usersHandler.getContacts();
                // Contacts are stored sorted by User's natural ordering.
                Collections.sort(usersHandlerList);
                contactsStore.setContacts(usersHandlerList);
                S.prefs.saveContactLastUpdatedTime(currentTime);
                // Features are fetched only after contacts succeed; on failure or no connection
                // the chain skips this step and goes straight to MainActivity.
                getFeaturesAndCategoriesByID(mContext);
            }

            @Override
            public void onFailed() {
                super.onFailed();
                Toast.makeText(mContext, R.string.server_error, Toast.LENGTH_LONG).show();
                onRequestCompleted();
            }

            @Override
            public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                super.onConnectionNotAvailable(inquiry);
                Toast.makeText(mContext, R.string.there_is_no_internet_connection, Toast.LENGTH_LONG).show();
                onRequestCompleted();
            }

        }).run();

    }


    private void getFeaturesAndCategoriesByID(final Context mContext) {
        // The active domain is read once and then updated in place with the response's features
        // and categories.
        final Domain activeDomain = DomainManager.getActiveDomain();
        FooPetition petition = Petition.getFeaturesList(mContext, activeDomain).setPetitionListener(new PetitionSilentListener((Activity) mContext) {
            @Override
            public void onSuccessful(Object o, boolean b) {
                FeaturesListHandler featuresListHandler = (FeaturesListHandler) o;

                activeDomain.setFeatures(featuresListHandler.getFeatures());
                activeDomain.setHomeCategories(featuresListHandler.getCategories());
                DomainManager.updateDomain(activeDomain);

                AttendanceSettings settings = featuresListHandler.getAttendanceSettings();
                if (settings != null) {
                    // Attendance settings are saved only when the response contains them, keyed by
                    // the domain id the response reports.
                    S.prefs.getDomainsAttendanceSettings().put(featuresListHandler.getDomainId(), settings);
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

            @Override
            public void onConnectionNotAvailable(Inquiry<String> inquiry) {
                super.onConnectionNotAvailable(inquiry);
                Toast.makeText(mContext, R.string.there_is_no_internet_connection, Toast.LENGTH_LONG).show();
                onRequestCompleted();
            }
        });
        petition.setSilent(false);
        petition.run();
    }

    /**
     * Ends every path of the switch flow: the local broadcast asks listeners to reload features,
     * then MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP so activities above an existing
     * instance are cleared, and this activity finishes.
     */
    private void onRequestCompleted() {
        //Refresh the features
        Intent broadcastIntent = new Intent("mobi.ixtevan.getray.fetch_features");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(broadcastIntent);

        //now call the main activity
        mContext.startActivity(new Intent(mContext, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        ((Activity) mContext).finish();
    }

    @Override
    public int getItemCount() {
        return domains.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

}
