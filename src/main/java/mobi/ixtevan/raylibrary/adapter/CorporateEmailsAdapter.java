/*
 * Binds corporate email entries to RecyclerView rows, and tapping an address opens a mail app
 * through a mailto send intent. The list is held by reference, so the caller's later changes
 * appear once the caller notifies the adapter.
 */
package mobi.ixtevan.raylibrary.adapter;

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
import mobi.ixtevan.raylibrary.object.CorporateEmail;
import mobi.ixtevan.ui.FFTextView;

public class CorporateEmailsAdapter extends RecyclerView.Adapter<CorporateEmailsAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<CorporateEmail> emails;

    public CorporateEmailsAdapter(Context mContext, ArrayList<CorporateEmail> emails){
        this.mContext = mContext;
        this.emails = emails;
    }
    public class ViewHolder extends RecyclerView.ViewHolder {

        private FFTextView emailTextView;
        private ImageView emailIcon;
        private RelativeLayout emailField;
        private View seperator;
        public ViewHolder(View view){
            super(view);
            emailIcon = (ImageView) view.findViewById(R.id.imageView_email_icon);
            emailField = (RelativeLayout) view.findViewById(R.id.relativeLayout_email);
            seperator = view.findViewById(R.id.view_layout_info);
            emailTextView = (FFTextView) view.findViewById(R.id.textView_email);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_corporate_email, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final String email = emails.get(position).getEmail();

        // Only the last row hides its separator, so a one-item list shows none.
        if(position >= emails.size()-1){
            holder.seperator.setVisibility(View.GONE);
        }else {
            holder.seperator.setVisibility(View.VISIBLE);
        }
        // A present address gets its text, its icon and a click handler; null or empty shows the
        // n/a string in gray with the icon hidden.
        if(email!=null && !email.equals("")){
            holder.emailTextView.setText(email);
            holder.emailIcon.setVisibility(View.VISIBLE);
            holder.emailField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_SENDTO with a mailto URI limits the handlers to apps that accept
                    // email addresses.
                    mContext.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email)));
                }
            });
        }else{
            holder.emailTextView.setText(R.string.n_a);
            holder.emailTextView.setTextColor(mContext.getResources().getColor(R.color.color_9b9b9b));
            holder.emailIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return (emails.size());
    }
    /**
     * Defers to the base class, which returns RecyclerView.NO_ID.
     */
    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * The base class returns 0, so every row uses the single layout inflated above.
     */
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
