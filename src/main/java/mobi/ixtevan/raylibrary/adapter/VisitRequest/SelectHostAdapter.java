/*
 * Shows a list of host entries, each with a rounded image and a name, and reports the tapped host
 * to a listener supplied by the caller. The list and listener given to the constructor are kept
 * and read by position on every bind and count, so the caller's later edits to that list appear
 * only once the RecyclerView is told to refresh.
 */
package mobi.ixtevan.raylibrary.adapter.VisitRequest;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.RequestSponsorship.HostItem;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;

public class SelectHostAdapter extends RecyclerView.Adapter<SelectHostAdapter.ViewHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied, so the caller's later edits change what getItemCount and
     * onBindViewHolder see.
     */
    private ArrayList<HostItem> hostItem;
    private ClickListener listener;

    public SelectHostAdapter(Context mContext, ArrayList<HostItem> hostItem, ClickListener listener){
        this.mContext = mContext;
        this.hostItem = hostItem;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;

        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request_sponsorship_host, parent, false);

        return new SelectHostAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Captured as final so the click handler below reports the host bound at this moment; a
        // rebind of a recycled holder replaces the handler with one for the new host.
        final HostItem host = hostItem.get(position);

        holder.hostImage.setImageUrl(host.getImageURL(), S.utils.displayImageOptionsWithPlaceHolder(R.drawable.small_profile_placeholder));
        holder.hostName.setText(host.getName());

        /** Listeners */
        holder.hostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is not null-checked here, so a null listener passed to the
                // constructor only fails when a row is tapped.
                listener.onClick(host);
            }
        });

    }

    @Override
    public int getItemCount() {
        return hostItem.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView hostImage;
        private TextView hostName;
        private RelativeLayout hostLayout;

        public ViewHolder(View v) {
            super(v);

            hostLayout = (RelativeLayout) v.findViewById(R.id.host_layout);
            hostName = (TextView) v.findViewById(R.id.hostName);
            hostImage = (RoundedImageView) v.findViewById(R.id.hostImage);
        }
    }

    /**
     * Callback through which the owning screen learns which host was chosen; it receives the
     * HostItem itself rather than its position.
     */
    public interface ClickListener {
        void onClick(HostItem host);
    }

}
