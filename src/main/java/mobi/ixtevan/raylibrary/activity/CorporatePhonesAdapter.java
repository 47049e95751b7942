/*
 * Binds a list of corporate phone entries to RecyclerView rows, each showing a number, a phone
 * icon and a divider. A row with no callable number reads as not available in grey, with the icon
 * hidden. A row with a number opens the system dialer, pre-filled with that number, when its field
 * is tapped. The divider is hidden on the last row only.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.CorporatePhones;
import mobi.ixtevan.ui.FFTextView;


public class CorporatePhonesAdapter extends RecyclerView.Adapter<CorporatePhonesAdapter.ViewHolder>{

    /**
     * The list passed to the constructor is kept as is; getItemCount and binding read it directly.
     */
    private ArrayList<CorporatePhones> phones;
    private Context mContext;

    public CorporatePhonesAdapter(Context context,ArrayList<CorporatePhones> phones) {
        mContext=context;
        this.phones=phones;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        private FFTextView phoneTextView;
        private ImageView phoneIcon;
        private RelativeLayout phoneField;
        private View seperator;

        public ViewHolder(View itemView) {
            super(itemView);

            phoneIcon = (ImageView) itemView.findViewById(R.id.imageView_phone_icon);
            phoneField = (RelativeLayout) itemView.findViewById(R.id.relativeLayout_phones);
            seperator = itemView.findViewById(R.id.view_layout_info);
            phoneTextView = (FFTextView)itemView.findViewById(R.id.textView_phone);


        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params take effect.
        View phoneView = LayoutInflater.from(mContext).inflate(R.layout.item_corporate_phones,parent,false);

        ViewHolder viewHolder = new ViewHolder(phoneView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final CorporatePhones phone = phones.get(position);

        // True only for the last row. With three phones, position 2 hides the divider and
        // positions 0 and 1 show it. Both branches set visibility because a recycled holder keeps
        // the state of the row it last showed.
        if (position >= phones.size() - 1){
            holder.seperator.setVisibility(View.GONE);
        }else {
            holder.seperator.setVisibility(View.VISIBLE);
        }

        final String callableNumber = phone.getCallableNumber();
        // A null number and an empty string both count as not available.
        if (callableNumber == null || callableNumber.equals("")) {
            holder.phoneTextView.setText(R.string.not_available);
            holder.phoneTextView.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
            holder.phoneIcon.setVisibility(View.GONE);
        } else {
            holder.phoneTextView.setText(callableNumber);
            holder.phoneIcon.setVisibility(View.VISIBLE);
            holder.phoneField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call. The number is read again from the entry at tap time.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" +phone.getCallableNumber()));
                    mContext.startActivity(intent);
                }
            });
        }





    }

    @Override
    public int getItemCount() {
        return phones.size();
    }

    /**
     * Both overrides keep the defaults: no stable ids, and a single view type for every row.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }




}
