/*
 * Shows contacts with a profile thumbnail in one of two modes. The default mode is an alphabetical
 * list with letter headers and a search filter; group info mode instead shows admin and checked-in
 * markers taken from a Group. Filtering runs through ItemFilter, which builds a matching subset of
 * the original list, stores the lowercase query in filterString and swaps the subset into
 * mContacts. onBindViewHolder detects a search by comparing the sizes of the original and current
 * lists; during a search it hides headers and colors each match of the query in the nickname.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.chat.Group;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView participantName;
        TextView header;
        RoundedImageView participantImage;
        private FFTextView adminTextView;
        private FFTextView checkedInLabel;
        private ImageView checkedInDot;

        public ViewHolder(View v) {
            super(v);
            participantName = (TextView) v.findViewById(R.id.participantName);
            header = (TextView) v.findViewById(R.id.header);
            participantImage = (RoundedImageView) v.findViewById(R.id.participantImage);
            adminTextView = (FFTextView) v.findViewById(R.id.textView_admin);
            checkedInLabel = (FFTextView) v.findViewById(R.id.textView_checked_in);
            checkedInDot = (ImageView) v.findViewById(R.id.imageView_blue_dot);
        }
    }

    private String filterString;
    private boolean isGroupInfo;
    /**
     * The list currently shown; it starts as the same list object as mContactsOriginal and is
     * replaced by each filter result.
     */
    private ArrayList<User> mContacts;
    private ArrayList<User> mContactsOriginal;
    private ItemFilter mFilter = new ItemFilter();
    private Context mContext;
    private Group mGroup;

    public ContactsAdapter(Context context, ArrayList<User> contacts, boolean isGroupInfo, Group groupChat) {
        mContext = context;
        this.mContacts = contacts;
        this.isGroupInfo = isGroupInfo;
        mContactsOriginal = contacts;
        mGroup = groupChat;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final User user = mContacts.get(position);

        final TextView header = holder.header;

        holder.participantName.setText(user.getNickname());

        User previousUser = null;

        // previousUser drives the letter headers; the first row has none, so outside a search it
        // always shows a header.
        if(position > 0) {
            previousUser = mContacts.get(position - 1);
        }

        if(isGroupInfo) {
            holder.header.setVisibility(View.GONE);
            HashMap<String, String> userFlags = mGroup.getUserFlags();

            // A user is marked checked in when their flag equals Checked In, ignoring case.
            if (userFlags != null) {
                String userFlag = userFlags.get(user.getUserid());
                holder.checkedInLabel.setVisibility("Checked In".equalsIgnoreCase(userFlag) ? View.VISIBLE : View.GONE);
                holder.checkedInDot.setVisibility("Checked In".equalsIgnoreCase(userFlag) ? View.VISIBLE : View.GONE);
            }

            holder.adminTextView.setVisibility(user.getUserid().equals(mGroup.getAdminJID()) ? View.VISIBLE : View.GONE);
        } else {
            int originalSize = mContactsOriginal.size();
            int currentSize = mContacts.size();

            // A search is inferred only when the two lists differ in size, so a query that keeps
            // every contact, such as the empty query, shows the normal list with headers.
            if (originalSize != currentSize) {
                //user is searching. so hide header
                header.setVisibility(View.GONE);

                String fullName = holder.participantName.getText().toString().toLowerCase();
                int start = 0, end = -1;

                int loc = fullName.indexOf(filterString, start); /* location of the filter text in the name */

                Spannable sbText = new SpannableString(holder.participantName.getText());

                // Every occurrence of the query in the lowercased nickname is colored, not only
                // the prefix the filter matched; moving start to loc + 1 also finds overlapping
                // matches. For Nana and query na, spans cover 0 to 2 and 2 to 4, then indexOf
                // returns -1 and the loop ends.
                while (start < fullName.length() && loc != -1) {
                    loc = fullName.indexOf(filterString, start); /* next occurrence of the filter text */
                    if (loc == -1) { /* no further occurrence, so break the loop */
                        break;
                    }
                    end = loc + filterString.length();
                    ForegroundColorSpan style = new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_app));
                    sbText.setSpan(style, loc, end, 0); // Span to set text color

                    holder.participantName.setText(sbText, TextView.BufferType.SPANNABLE); /* Show the highlighted name */

                    start = loc + 1;
                }
            } else if (previousUser != null &&
                            previousUser.getNickname().toLowerCase().charAt(0) == user.getNickname().toLowerCase().charAt(0)) {
                //both are starting with same letter. header not required
                header.setVisibility(View.GONE);
            } else {
                // A header with the uppercased first character appears when the initial differs
                // from the previous row's, ignoring case; Bob followed by bill gets no second
                // header, so equal initials must sit next to each other in the list.
                header.setText(("" + user.getNickname().charAt(0)).toUpperCase());
                header.setVisibility(View.VISIBLE);
            }
        }

        // Cancelling the pending load first keeps an image requested for an earlier user from
        // landing in this recycled row.
        ImageLoader.getInstance().cancelDisplayTask(holder.participantImage);

        String avatarurl = user.getAvatarurl();

        // Only a non-empty URL gets the thumbnail size parameter; a null or empty URL is passed on
        // unchanged.
        if (avatarurl != null && !avatarurl.equals("")) {
            avatarurl += "&size=thumbnail";
        }

        holder.participantImage.setImageUrl(avatarurl,
                S.utils.displayImageOptionsWithPlaceHolder(R.drawable.small_profile_placeholder));
    }

    @Override
    public int getItemCount() {
        // Returns 0 when no list has been set.
        if(mContacts != null)
            return mContacts.size();
        else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public Filter getFilter() {
        return mFilter;
    }

    public User getItem(int position) {
        return (mContacts.get(position));
    }

    private class ItemFilter extends Filter {

        /**
         * Android runs this on a worker thread and publishResults on the UI thread. A contact
         * matches when its first name, last name or nickname starts with the lowercase query; for
         * query jo, a user with last name Jones is kept.
         */
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();
            ContactsAdapter.this.filterString = filterString;
            FilterResults results = new FilterResults();

            ArrayList<User> finalList = mContactsOriginal;
            int count = finalList.size();

            final ArrayList<User> nlist = new ArrayList<>(count);

            User nameSurname;

            for (int i = 0; i < count; i++) {
                nameSurname = finalList.get(i);
                final String label1 = nameSurname.getFname();
                final String label2 = nameSurname.getLname();
                final String label3 = nameSurname.getNickname();
                // A user already in the result, by equals, is not added again.
                if (!nlist.contains(nameSurname)){
                    if (label1.toLowerCase().startsWith(filterString)
                            || label2.toLowerCase().startsWith(filterString)
                            || label3.toLowerCase().startsWith(filterString)) {
                        nlist.add(nameSurname);
                    }
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The filtered list replaces the shown one while mContactsOriginal stays untouched, so
            // each later query searches the full list.
            mContacts = (ArrayList<User>) results.values;
            notifyDataSetChanged();
        }

    }

}
