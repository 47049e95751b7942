/*
 * Backs an alphabetically sectioned, searchable ListView of User contacts. It keeps two lists. The
 * full list changes only through add, remove, append and clear calls. The displayed list is what
 * the filter replaces with its matches. Every notifyDataSetChanged re-sorts the displayed list by
 * upper-cased nickname and rebuilds the section letters and caches, so any change must go through
 * it before rows are drawn. getItemViewType marks the first row of each letter section, and
 * getView prints that letter as a header when headers are enabled.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.chat.User;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFImageView;

public class CorporateContactsFilterAdapter extends BaseAdapter implements Filterable {

    private static final int TYPE_HEADER = 1;
    private static final int TYPE_NORMAL = 0;
    private static final String[] PHOTO_BITMAP_PROJECTION = new String[] {"data15"};
    HashMap<String, Bitmap> user_avatars;
    private int nbColors;
    private Bitmap[] tintedAvatar;
    /**
     * Section letters in row order, built from the sorted initials; a single leading '#' stands
     * for non-letter initials.
     */
    private String alphabet;
    /**
     * Maps a section index to its first row; rebuilt by createSectionIndeces.
     */
    private Map<Integer, Integer> sectionToPosition;
    /**
     * Lazy cache from a section letter's char code to the first row with that initial; replaced by
     * an empty one whenever sections are rebuilt.
     */
    SparseIntArray mAlphaMap;
    String[] mAlphabetArray;
    private int[] usedSectionNumbers;
    /**
     * Displayed rows; after filtering, only the matches.
     */
    private ArrayList<User> mUsers =new ArrayList<>();
    /**
     * Every user the adapter has been given, in insertion order; filtering always starts from this
     * list.
     */
    private ArrayList<User> mUsersOriginal =new ArrayList<>();
    private SharedPreferences prefs;
    private SharedPreferences.OnSharedPreferenceChangeListener spChanged;
    private String[] placeholdercolors;

    private Context mContext;

    private ItemFilter mFilter = new ItemFilter();
    HashMap<Integer,Integer> defaultImages = new HashMap<>();

    private boolean showHeader;

    public CorporateContactsFilterAdapter(ArrayList<User> list, Context mContext, boolean showHeader) {
        // Both lists are shallow clones, so sorting and edits here leave the caller's list alone
        // while the User objects stay shared.
        this.mUsers = (ArrayList<User>) list.clone();
        this.mUsersOriginal = (ArrayList<User>) list.clone();
        this.showHeader = showHeader;

        Collections.sort(mUsers, new Comparator<User>() {
            @Override
            public int compare(User o, User o1) {
                return o.getNickname().toUpperCase().compareTo(o1.getNickname().toUpperCase());
            }
        });
        this.mContext = mContext;
        // Sections are built only after sorting, because getAlphabet relies on equal initials
        // being adjacent.
        createSectionIndeces();
        init();
    }
    private void init(){
        prefs = mContext.getSharedPreferences("fooprefs", mContext.MODE_PRIVATE);
        // Held in a field because SharedPreferences keeps registered listeners only weakly; a
        // change to the theme color key redraws the rows.
        spChanged = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if ("themecolor1".equals(key)) {
                    notifyDataSetChanged();
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(spChanged);
    }
    /**
     * Walks the sorted rows and appends each new letter initial once. For example, ANNA, BILL,
     * BOB, DAN gives "ABD". The first non-letter initial inserts one '#' at the front. Empty
     * nicknames are skipped.
     */
    private String getAlphabet() {

        StringBuilder alphabet = new StringBuilder();

        Character ch = null;
        boolean firstsignadded =false;

        for (int i = 0; i < mUsers.size(); i++) {
            String name = mUsers.get(i).getNickname().toUpperCase();
            if (name.length() != 0) {
                Character sign = name.charAt(0);
                if(!Character.isLetter(sign)){
                    if(firstsignadded == false) {
                        alphabet.insert(0, '#');
                        firstsignadded = true;
                    }
                }
                else {
                    if (!sign.equals(ch)) {
                        ch = name.charAt(0);
                        alphabet.append(ch);
                    }
                }
            }
        }
        return alphabet.toString();
    }

    /**
     * Recomputes the section letters, their string array and the section-to-row map from the
     * displayed rows, and starts a fresh letter cache.
     */
    private void createSectionIndeces() {

        alphabet = getAlphabet();
        mAlphaMap = new SparseIntArray(alphabet.length());
        mAlphabetArray = new String[alphabet.length()];

        for (int i = 0; i < alphabet.length(); i++) {
            char id = alphabet.charAt(i);
            mAlphabetArray[i] = Character.toString(id);
        }

        sectionToPosition = new TreeMap<>();
        // Rows are visited last to first, so the final put for each section leaves its smallest
        // row. A row whose initial matches no letter, such as a digit, lands in section 0.
        for (int position = getCount() - 1; position >= 0; position--) {
            String name = mUsers.get(position).getNickname().toUpperCase();
            int letterPosition = 0;
            for (int i = 0; i < alphabet.length(); i++) {
                char currLetter = alphabet.charAt(i);
                if (name.length() != 0 && currLetter == name.charAt(0)) {
                    letterPosition = i;
                    break;
                }
            }
            sectionToPosition.put(letterPosition, position);
        }
        usedSectionNumbers = new int[sectionToPosition.keySet().size()];
        int counter = 0;
        for (Integer i : sectionToPosition.keySet()) {
            usedSectionNumbers[counter++] = i;
            Log.v("sections", "usedSectionNumbers["+(counter-1)+"] = "+i+" value: "+sectionToPosition.get(i));
        }

    }



    /**
     * Sorting comes before rebuilding sections so the alphabet and the binary search see ordered
     * initials. super runs last so observers redraw with the new sections.
     */
    @Override
    public void notifyDataSetChanged() {
        Collections.sort(mUsers, new Comparator<User>() {
            @Override
            public int compare(User o, User o1) {
                return o.getNickname().toUpperCase().compareTo(o1.getNickname().toUpperCase());
            }
        });
        createSectionIndeces();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public User getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever sorting or filtering moves a user.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A row is a header row when it is the first row of its own section. With ANNA, BILL, BOB
        // and alphabet "AB", row 2 is in section 1, whose first row is 1, so row 2 gives 0 and row
        // 1 gives 1. Row 0 is always a header row.
        if(position ==getPositionForSection(getSectionForPosition(position))){
            return 1;
        }else{
            return 0;
        }
    }
    /**
     * Linear scan for the row's initial in alphabet. It falls back to 0 when nothing matches,
     * including empty nicknames and non-letter initials.
     */
    private int getSectionForPosition(int position) {
        int Sectionnumber = 0;
        for (int i = 0; i < this.alphabet.length(); i++) {
            Character letter = this.alphabet.charAt(i);
            String name = mUsers.get(position).getNickname().toUpperCase();
            if (name.length() != 0 && name.charAt(0) == letter) {
                Sectionnumber = i;
                break;
            }
        }
        return Sectionnumber;
    }


    /**
     * Returns the first row whose initial is the section's letter, taken from the cache when
     * present and otherwise found by binary search over the sorted rows.
     */
    private int getPositionForSection(int section) {
        SparseIntArray mapping = this.mAlphaMap;
        if (alphabet == null) return 0;

        // Check bounds
        if (section <= 0) {
            return 0;
        }
        if (section >= alphabet.length()) {
            section = alphabet.length() - 1;
        }

        int firstItemPosition = 0;
        int listSize = this.getCount();
        char letter = this.alphabet.charAt(section);

        int i = mapping.get(letter, Integer.MIN_VALUE);
        if (Integer.MIN_VALUE != i && i >= 0) {
            return i;
        } else {
            // a negative cached value marks the end of the search range
            int lettercount = Integer.MIN_VALUE != i ? -i : listSize;
            // The previous letter's cached start, when known, becomes the lower bound, since this
            // letter's rows follow it.
            if (section > 0) {
                int index = mapping.get(this.alphabet.charAt(section - 1), Integer.MIN_VALUE);
                if (index != Integer.MIN_VALUE) {
                    firstItemPosition = Math.abs(index);
                }
            }

            // binary search for the first item starting with the letter
            int mid = (firstItemPosition + lettercount) / 2;
            // Trace for ANNA, BILL, BOB with letter 'B' and an empty cache: the range is 0..3. mid
            // 1 matches but is not the lower bound, so the upper bound becomes 1. mid 0 is 'A',
            // which is smaller, so the lower bound becomes 1. mid 1 then ends the loop and 1 is
            // returned. If no row has the letter, the search stops at the first larger initial, or
            // at listSize when every initial is smaller.
            while (mid < lettercount) {
                String name = mUsers.get(mid).getNickname().toUpperCase();
                int currentLetter = name.length() == 0 ? 0 : name.charAt(0);
                int diff = currentLetter - letter;
                if (diff == 0) {
                    if (firstItemPosition != mid) {
                        lettercount = mid;
                    } else {
                        break;
                    }
                } else if (diff < 0) {
                    if (mid + 1 < listSize) {
                        firstItemPosition = mid + 1;
                    } else {
                        mid = listSize;
                        break;
                    }
                } else {
                    lettercount = mid;
                }
                mid = (firstItemPosition + lettercount) / 2;
            }

            // The result stays cached until the next createSectionIndeces.
            mapping.put(letter, mid);
            return mid;
        }
    }
    public Object[] getSections() {
        return mAlphabetArray;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        int type = getItemViewType(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.item_contacts_list,parent, false);
            holder = new ViewHolder();
            holder.participantName = (TextView) convertView.findViewById(R.id.participantName);
            holder.participantImage = (FFImageView) convertView.findViewById(R.id.participantImage);
            holder.header = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Header rows get their letter only when headers were enabled in the constructor. Every
        // other case hides the header view, which a recycled row may have shown.
        if(type==1&& showHeader) {
            String header="";
            if(getSections() != null && getSections().length>0) {
                header = (String) getSections()[getSectionForPosition(position)];
            }
            holder.header.setText(header);
            holder.header.setVisibility(View.VISIBLE);
        }
        else holder.header.setVisibility(View.GONE);


        User item = getItem(position);
        holder.participantName.setText(item.getNickname());


        if (user_avatars==null)
            user_avatars = new HashMap<String, Bitmap>();
        // A non-empty avatar URL gets a thumbnail size parameter appended; null or empty goes to
        // setImageUrl unchanged, with the placeholder display options.
        String url = item.getAvatarurl();
        if(url!=null && !url.equals("")){
            url=url+"&size=thumbnail";
        }
        holder.participantImage.setImageUrl(url, S.utils.displayImageOptionsWithPlaceHolder(R.drawable.small_profile_placeholder));
        return convertView;
    }


    static class ViewHolder {
        TextView participantName;
        FFImageView participantImage;
        TextView header;
    }
    /**
     * Both lists change, so the removal still holds after the filter is cleared. Notifying then
     * re-sorts and rebuilds sections. Removal matches by User.equals.
     */
    public void removeItem(User user){
        mUsersOriginal.remove(user);
        mUsers.remove(user);
        notifyDataSetChanged();
    }
    /**
     * A user added while a filter is active shows among the displayed rows even if it does not
     * match the query.
     */
    public void addItem(User user){
        mUsersOriginal.add(user);
        mUsers.add(user);
        notifyDataSetChanged();
    }
    /**
     * Appends to both lists rather than replacing them, so passing the same users twice lists them
     * twice.
     */
    public void setContactsList(ArrayList<User> mContacts) {
        mUsersOriginal.addAll(mUsersOriginal.size(),mContacts);
        mUsers.addAll(mUsers.size(),mContacts);
        notifyDataSetChanged();
    }

    public void emptyContactList() {
        mUsersOriginal.clear();
        mUsers.clear();
        notifyDataSetChanged();
    }
    @Override
    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            final ArrayList<User> list = mUsersOriginal;

            int count = list.size();
            final ArrayList<User> nlist = new ArrayList<User>(count);

            User filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (filterableString.getNickname().toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            mUsers = (ArrayList<User>) results.values;
            notifyDataSetChanged();
        }
    }
}
