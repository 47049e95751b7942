/*
 * Reports an empty list: getItemCount returns 0, so RecyclerView never asks it to create or bind a
 * row, and the constructor stores neither of its arguments.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.object.EntitlementCarryOver;

public class PreviousRequestAdapter extends RecyclerView.Adapter<PreviousRequestAdapter.ViewHolder> {

    public PreviousRequestAdapter(Context context, ArrayList<EntitlementCarryOver> arrayList) {
        }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return null;
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
