/*
 * Lists invited users sorted by nickname, each row with a clear button that drops the user and
 * reports the removal to a registered listener. The adapter works on the caller's own list: the
 * constructor sorts it in place, and add and remove change it directly, so the caller sees those
 * edits. After addItem or removeItem, the caller must notify the adapter itself for rows to
 * update.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.RoundedImageView;
import mobi.ixtevan.raylibrary.utils.S;

public class CorporateContactsInvitedAdapter extends BaseAdapter{

    private OnUserRemovedListener onUserRemovedListener;


    private ArrayList<User> mUsers = new ArrayList<>();
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener spChanged;
    private final boolean showHeader;
    private Context mContext;
    private static final String[] PHOTO_BITMAP_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Photo.PHOTO
    };
    public CorporateContactsInvitedAdapter(ArrayList<User> mUserList, Context mContext, boolean showHeader) {
        this.mUsers = mUserList;
        this.showHeader = showHeader;

        Collections.sort(mUsers, new Comparator<User>() {
            @Override
            public int compare(User o, User o1) {
                return o.getNickname().toUpperCase().compareTo(o1.getNickname().toUpperCase());
            }
        });

        this.mContext = mContext;
        init();
    }
    private void init(){
        prefs = mContext.getSharedPreferences("fooprefs", mContext.MODE_PRIVATE);

        prefs.registerOnSharedPreferenceChangeListener(spChanged);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types are declared, but getItemViewType keeps the BaseAdapter default of 0 for every
        // row.
        return 2;
    }

    /**
     * Appends at the end without re-sorting, so a new user is shown after the sorted ones.
     */
    public void addItem(User mUserToRemove){
        mUsers.add(mUserToRemove);
    }

    /**
     * Removes the first element equal to the given user, if any.
     */
    public void removeItem(User mUserToRemove){
        mUsers.remove(mUserToRemove);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        int type = getItemViewType(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_contactsinv_list,parent, false);
            holder = new ViewHolder();
            holder.participantName = (TextView) convertView.findViewById(R.id.participantName);
            holder.participantImage = (RoundedImageView) convertView.findViewById(R.id.participantImage);
            holder.header = (TextView) convertView.findViewById(R.id.header);
            holder.clear = (ImageView) convertView.findViewById(R.id.clear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Invited rows never show a header, whatever showHeader holds.
        holder.header.setVisibility(View.GONE);



        final User user = (User) getItem(position);
        holder.participantName.setText(user.getNickname());
        String url = user.getAvatarurl();
        if(url!=null && !url.equals("")){
            url=url+"&size=thumbnail";
        }
        holder.participantImage.setImageUrl(url, S.utils.displayImageOptionsWithPlaceHolder(R.drawable.small_profile_placeholder));

        // The listener is set again on every bind, so a recycled row acts on the user it currently
        // shows. A tap removes the user first and then calls the listener, so
        // setOnUserRemovedListener must have been called before any tap; the redraw comes last.
        holder.clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("clearinviteduser","imageViewClickkkkk" + String.valueOf(user) + "click user id" + user.getUserid());
                removeItem(user);
                onUserRemovedListener.onUserRemoved(user);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView participantName;
        RoundedImageView participantImage;
        ImageView clear;
        TextView header;

    }

    public void setOnUserRemovedListener(OnUserRemovedListener listener){
        this.onUserRemovedListener = listener;
    }


    /**
     * Told of each user removed through a row's clear button, after that user has left the list.
     */
    public static interface OnUserRemovedListener{
        public void onUserRemoved(User u);
    }



}
