/*
 * Shows the active domain's recurring donation pledges in a vertical list and lets a pledge be
 * deactivated. postGUI first builds the adapter around an empty list and then requests the
 * pledges. The success callback adds the results to that same list and refreshes the adapter.
 * deactivatePledges sends a deactivation request; on success it records the id in deactivatedID
 * and refreshes the list. The adapter is given this activity instance, and the GUI step must have
 * found the RecyclerView before postGUI attaches the adapter.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.RecurringDonationAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.DonationPledgesHandler;
import mobi.ixtevan.raylibrary.object.Pledges;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;

public class RecurringDonationsActivity extends RayBaseActivity {

    private RecyclerView donationsRecyclerView;
    private List<Pledges> donationItemList;
    private RecurringDonationAdapter recurringDonationAdapter;
    /**
     * Filled only by deactivatePledges, after the server confirms. Rows are not removed from
     * donationItemList, so the adapter refresh that follows is what lets the view reflect the
     * change.
     */
    public List<Integer> deactivatedID;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        donationsRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_recurring_donations);

    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // setAdapter must run before getRecurringDonations, because the fetch callback writes into
        // donationItemList and notifies recurringDonationAdapter, and both are created there.
        // deactivatedID also exists before any request can finish.
        setAdapter();
        deactivatedID = new ArrayList<>();
        getRecurringDonations();
    }

    private void setAdapter() {
        donationsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        donationItemList = new ArrayList<>();
        // The adapter receives the list object itself, so later additions to donationItemList
        // followed by notifyDataSetChanged are how new rows appear; giving the field a new list
        // would leave the adapter on the old one.
        recurringDonationAdapter = new RecurringDonationAdapter(mContext, RecurringDonationsActivity.this, donationItemList);
        donationsRecyclerView.setAdapter(recurringDonationAdapter);
    }

    private void getRecurringDonations() {
        Petition.getDonationPledges(mContext, DomainManager.getActiveDomainId())
                .setPetitionListener(new PetitionListener(RecurringDonationsActivity.this) {
                    @Override
                    public void onSuccessful(Object result, boolean cache) {
                        DonationPledgesHandler donationPledgesHandler = (DonationPledgesHandler) result;
                        // Adds the fetched pledges to the list the adapter already holds, rather
                        // than replacing it.
                        donationItemList.addAll(donationPledgesHandler.getPledges());
                        recurringDonationAdapter.notifyDataSetChanged();
                    }
                }).run();
    }

    public void deactivatePledges(final int donationId) {
        Petition.deactivateDonationPledges(mContext, DomainManager.getActiveDomainId(), donationId)
                .setPetitionListener(new PetitionListener(RecurringDonationsActivity.this) {
                    @Override
                    public void onSuccessful(Object result, boolean cache) {
                        // donationId is final and captured by the callback, so the id recorded is
                        // the one that was sent in the request.
                        deactivatedID.add(donationId);
                        recurringDonationAdapter.notifyDataSetChanged();
                    }
                }).run();
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_recurring_donations;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.recurring_donations), RayToolbar.Type.SUB, true);
    }

    @Override
    public String getGANAme() {
        return "Recurring Donations List";
    }
}
