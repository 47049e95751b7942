/*
 * Shows a list of Entitlement objects with one EntitlementItemView per row, built in code rather
 * than inflated from XML. onCreateViewHolder makes a full-width, wrap-height view, and
 * onBindViewHolder hands it the entitlement at that position.
 */
package mobi.ixtevan.raylibrary.leave_request.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.leave_request.custom_view.EntitlementItemView;
import mobi.ixtevan.raylibrary.object.Entitlement;

public class EntitlementRequestAdapter extends RecyclerView.Adapter<EntitlementRequestAdapter.ViewHolder> {

    private ArrayList<Entitlement> entitlements;

    public EntitlementRequestAdapter(ArrayList<Entitlement> entitlements) {
        // Keeps the caller's list reference itself, so changes the caller makes later appear only
        // after the adapter is notified.
        this.entitlements = entitlements;
    }

    /**
     * View holder class
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private EntitlementItemView entitlementView;

        public ViewHolder(View v) {
            super(v);
            // The cast holds because onCreateViewHolder always passes an EntitlementItemView as
            // the item view.
            entitlementView = (EntitlementItemView) v;


        }

        public EntitlementItemView getCustomView() {
            return entitlementView;
        }
    }

    @Override
    public EntitlementRequestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        EntitlementItemView customView = new EntitlementItemView(parent.getContext());

        customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ViewHolder vh = new ViewHolder(customView);
        return vh;

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Entitlement ent = entitlements.get(position);
        // Every row passes true as the second argument of setEntitlement.
        holder.entitlementView.setEntitlement(ent, true);

    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the default, so all rows share a single view type.
        return super.getItemViewType(position);
    }

    // Return the size of your entitlements (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return entitlements.size();
    }

}
