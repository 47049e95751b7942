package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.chat.Group;
import mobi.ixtevan.raylibrary.section.chats.ChatsFragment;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFImageView;

public class ChatsListAdapter extends CursorAdapter {

    private final ChatsFragment chatsFragment;
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener spChanged;
    private static final String CHAT_IS_EMPTY = "Chat is empty";
    private String[] placeholdercolors;
    Context mContext;
    private String ampm, dateChat;
    HashMap<Integer, Integer> defaultImages = new HashMap<Integer, Integer>();
    public static final int DEFAULT_GROUP_ICON_INDEX = 7;

    public ChatsListAdapter(Context context, ChatsFragment chatsFragment, Cursor cursor) {
        super(context, cursor);
        this.mContext = context;
        this.chatsFragment = chatsFragment;

        init();
    }

    private void init() {
        prefs = mContext.getSharedPreferences("fooprefs", Context.MODE_PRIVATE);
        spChanged = new SharedPreferences.OnSharedPreferenceChangeListener() {

            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if ("themecolor1".equals(key)) {
                    notifyDataSetChanged();
                }

            }
        };
        prefs.registerOnSharedPreferenceChangeListener(spChanged);
    }

    public int getCount() {

        return super.getCount();
    }

    public long getItemId(int position) {

        return super.getItemId(position);
    }

    public Object getItem(int position) {

        return super.getItem(position);
    }

    public void bindView(View view, Context context, Cursor cursor) {

        TextView tvName = (TextView) view.findViewById(R.id.participantName);
        TextView tvlatestmessage = (TextView) view.findViewById(R.id.latestmessage);
        TextView tvmessagetime = (TextView) view.findViewById(R.id.messagetime);
        TextView tvUnread = (TextView) view.findViewById(R.id.unread);
        TextView tvSendername = (TextView) view.findViewById(R.id.sendername);
        ImageView messageicon = (ImageView) view.findViewById(R.id.messageicon);
        ImageView imageViewTypeIcon = (ImageView) view.findViewById(R.id.imageView_type_icon);
        FFImageView ivImage = (FFImageView) view.findViewById(R.id.participantImage);

        RelativeLayout unreadrl = (RelativeLayout) view.findViewById(R.id.unreadrl);
        String fromUser = cursor.getString(cursor.getColumnIndex("FROM_USER"));
        int pending = cursor.getInt(cursor.getColumnIndex("STATUS"));
        int unreadCount = cursor.getInt(cursor.getColumnIndex("UNREAD"));
        String imageURL = cursor.getString(cursor.getColumnIndex("IMAGE"));

        String groupID = cursor.getString(cursor.getColumnIndex("PARTICIPANT"));
        final Group group = DomainManager.getActiveDomain().getGroupsMap().get(groupID);
        TypedArray iconsTypedArray = mContext.getResources().obtainTypedArray(R.array.ray_icons);
        Integer iconIndex = getIconIndex(group, iconsTypedArray.length());
        if (iconIndex == null || !iconsTypedArray.hasValue(iconIndex)) {
            imageViewTypeIcon.setImageDrawable(null);
        } else {
            if (group != null && iconIndex == 0) {
                iconIndex = DEFAULT_GROUP_ICON_INDEX;
            }
            imageViewTypeIcon.setImageDrawable(iconsTypedArray.getDrawable(iconIndex));
        }


        String lastMesage;
        int messageType = cursor.getInt(cursor.getColumnIndex("MESSAGE_TYPE"));
        switch (messageType) {
            case 1:
                lastMesage = String.format("%s %s", "\uD83D\uDCF7", mContext.getString(R.string.photo));
                break;
            case 2:
                lastMesage = String.format("%s %s", "\uD83C\uDFA5", mContext.getString(R.string.video));
                break;
            case 3:
                lastMesage = String.format("%s %s", "\uD83C\uDF99", mContext.getString(R.string.audio));
                break;
            case 4:
                lastMesage = String.format("%s %s", "\uD83D\uDCCE", mContext.getString(R.string.document));
                break;
            case 5:
                lastMesage = String.format("%s %s", "\uD83D\uDCCD", mContext.getString(R.string.location));
                break;
            default:
                lastMesage = cursor.getString(cursor.getColumnIndex("LAST_MESSAGE"));
                break;
        }
        String nickName = cursor.getString(cursor.getColumnIndex("NICKNAME"));
        String receiver = cursor.getString(cursor.getColumnIndex("LAST_SENDER_NAME"));
        if (receiver == null || receiver.isEmpty()) {
            tvSendername.setVisibility(View.GONE);
        } else {
            tvSendername.setText(receiver);
        }

        tvName.setText(nickName.equals(S.prefs.getUsername(context)) ? context.getString(R.string.reminders) : nickName);
        tvlatestmessage.setText(lastMesage);
        int e = Calendar.getInstance().get(Calendar.AM_PM);
        if (e == 0) {
            ampm = "AM";
        } else {

            ampm = "PM";
        }
        String timestamp = cursor.getString(cursor.getColumnIndex("LAST_MESSAGE_TIME"));
        String dateFormat = "MM/dd/yyyy";
        tvmessagetime.setText(S.utils.getDateForMessage(timestamp, mContext, dateFormat, false));

        messageicon.setScaleX(1);

        // Own messages show their delivery status; others show the incoming icon
        if (fromUser != null && (fromUser.equals(S.prefs.getUserID(mContext)))) {
            messageicon.setVisibility(View.VISIBLE);
            switch (pending) {
                case 0:
                    messageicon.setImageResource(R.drawable.pending_status);
                    break;

                case 1:
                    messageicon.setImageResource(R.drawable.sent_icon);
                    break;

                case 2:
                    messageicon.setImageResource(R.drawable.delivered_icon);
                    break;
                case 9:
                    S.prefs.tintIcon(mContext, R.drawable.icon_read);
                    messageicon.setImageResource(R.drawable.icon_read);
                    break;

                case 11:
                    messageicon.setImageResource(R.drawable.pending_status);
                    break;
                case 12:
                    messageicon.setImageResource(R.drawable.pending_status);
                    break;


            }
        } else {
            messageicon.setImageResource(R.drawable.audio_icon);
            if (S.prefs.getLanguage(mContext).equalsIgnoreCase("arabic")) {
                messageicon.setScaleX(-1);
            }
        }

        if (unreadCount != 0) {
            unreadrl.setVisibility(View.VISIBLE);
            tvUnread.setText(unreadCount + "");
        } else {
            unreadrl.setVisibility(View.GONE);

        }

        if (imageURL != null && imageURL.length() > 6) {
            Picasso.with(mContext).load(imageURL + "&size=thumbnail").placeholder(R.drawable.small_profile_placeholder).into(ivImage);

        } else {
            ivImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.small_profile_placeholder));

        }
        if (lastMesage.equalsIgnoreCase(CHAT_IS_EMPTY)) {
            tvlatestmessage.setText("");
            messageicon.setImageResource(0);
        }


    }

    private Integer getIconIndex(Group group, int count) {
        if (group == null) {
            return null;
        }
        final int iconIndex = group.getIconIndex();
        if (iconIndex >= count) {
            return DEFAULT_GROUP_ICON_INDEX;
        } else {
            return iconIndex;
        }
    }

    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_chats, parent, false);
        return v;
    }

    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }
}
