/*
 * Lists corporate contacts with photo, full name, job position and company name. A tapped contact
 * is handed to the owning CorporateContactsFragment through showCorporateContactsItem. The list is
 * kept as passed in and read again on every bind.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.fragment.CorporateContactsFragment;
import mobi.ixtevan.raylibrary.object.CorporateContact;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

public class CorporateContactsAdapter extends RecyclerView.Adapter<CorporateContactsAdapter.ViewHolder> {

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    private ArrayList<CorporateContact> corporateContacts;
    private Context mContext;
    private CorporateContactsFragment corporateContactsFragment;

    public CorporateContactsAdapter(CorporateContactsFragment corporateContactsFragment, Context context, ArrayList<CorporateContact> corporateContacts) {
        mContext = context;
        this.corporateContactsFragment = corporateContactsFragment;
        this.corporateContacts = corporateContacts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_corporate_contact, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final CorporateContact corporateContact = corporateContacts.get(position);

        // The full name is the first and last name joined by a space; String.format renders a null
        // part as the text null.
        holder.nameTextView.setText(String.format("%s %s", corporateContact.getFirstName(), corporateContact.getLastName()));
        holder.positionTextView.setText(corporateContact.getPosition());
        // Each contact must have a company, since its name is read without a check.
        holder.companyTextView.setText(corporateContact.getCompany().getName());

        // The photo is loaded from the contact's image URL with display options built around the
        // small profile placeholder.
        holder.contactImage.setImageUrl(corporateContact.getImageUrl(), S.utils.displayImageOptionsWithPlaceHolder(R.drawable.small_profile_placeholder));

        // The listener captures the contact bound at this time, so a tap opens whichever contact
        // this row showed last.
        holder.corporateContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                corporateContactsFragment.showCorporateContactsItem(corporateContact);
            }
        });
    }

    @Override
    public int getItemCount() {
        return corporateContacts.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout corporateContactLayout;
        public RoundedImageView contactImage;
        private FFTextView nameTextView;
        private FFTextView positionTextView;
        private FFTextView companyTextView;

        public ViewHolder(View v) {
            super(v);

            corporateContactLayout = (RelativeLayout) v.findViewById(R.id.relativeLayout_corporate_contact);
            contactImage = (RoundedImageView) v.findViewById(R.id.contactImage);
            nameTextView = (FFTextView) v.findViewById(R.id.textView_name);
            positionTextView = (FFTextView) v.findViewById(R.id.textView_position);
            companyTextView = (FFTextView) v.findViewById(R.id.textView_company);
        }
    }
}
