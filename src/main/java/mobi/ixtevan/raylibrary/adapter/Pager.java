/*
 * Builds the sections behind a tabbed pager from App.appName and the chat preference. The
 * constructor sizes the sections array to five or three slots and calls initialize. initialize
 * sets the static titles and tab layouts and fills every slot except the bot one. The constructor
 * then creates the BotFragment and puts it in the slot that is left: index 3 with five tabs, index
 * 1 with three. SECTIONS_TITLE and SECTIONS_ICONS are static, so each new Pager replaces the
 * values that other code reads. getItem and getPageTitle simply index into sections.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.features.attendance.view.AttendanceFragment;
import mobi.ixtevan.raylibrary.fragment.AllContactsFragment;
import mobi.ixtevan.raylibrary.fragment.HomeFragment;
import mobi.ixtevan.raylibrary.fragment.MoreFragment;
import mobi.ixtevan.raylibrary.section.Section;
import mobi.ixtevan.raylibrary.section.bot.BotFragment;
import mobi.ixtevan.raylibrary.section.chats.ChatsFragment;
import mobi.ixtevan.raylibrary.utils.S;

public class Pager extends FragmentStatePagerAdapter {
    /**
     * Indexed in step with sections: SECTIONS_TITLE[k] is also the title given to section k.
     */
    public static String[] SECTIONS_TITLE ;
    /**
     * Tab layout resource ids, one per tab, in the same order as SECTIONS_TITLE.
     */
    public static int[] SECTIONS_ICONS;
    private Section[] sections;
    /**
     * Set by the constructor to the length of sections and returned by getCount.
     */
    private int sectionsCount;

    /**
     * Needs sections already allocated at the length that matches the same appName test. The
     * five-tab branch writes index 4, which a three-slot array cannot hold.
     */
    public void initialize(Context context){

        // This test comes before the chat preference, so the five-tab layout is used whatever
        // S.prefs.isChat returns.
        if (App.appName.equals("RAY FOR WORKPLACES"))
        {
            SECTIONS_TITLE = new String[]{
                    getString(context, R.string.chats),  getString(context,R.string.colleagues) , getString(context,R.string.attendance) ,getString(context , R.string.bot) ,getString(context, R.string.more)
            };
            SECTIONS_ICONS = new int[]{
                    R.layout.tab_chats,
                    R.layout.tab_contacts,
                    R.layout.tab_attendance,
                    R.layout.tab_bot,
                    R.layout.tab_more
            };
            sections[0]  = new Section(new ChatsFragment(), SECTIONS_TITLE[0] );
            sections[1]  = new Section(new AllContactsFragment(), SECTIONS_TITLE[1] );
            sections[2]  = new Section(new AttendanceFragment(), SECTIONS_TITLE[2] );
            // index 3 holds the bot, set in the constructor
            sections[4]  = new Section(new MoreFragment(), SECTIONS_TITLE[4] );

        }
        else if(S.prefs.isChat()){
            // Chat mode gives the tabs chats, bot, more. The middle title is the fixed "RAY" for
            // this one app name and App.appName for any other.
            if (App.appName.equals("RAY FOR SPACES"))
            {
                SECTIONS_TITLE = new String[]{
                        getString(context, R.string.chats),  "RAY" , getString(context, R.string.more)
                };
            }
            else{
                SECTIONS_TITLE = new String[]{
                        getString(context, R.string.chats),  App.appName , getString(context, R.string.more)
                };

            }
            SECTIONS_ICONS = new int[]{
                    R.layout.tab_chats,
                    R.layout.tab_ray,
                    R.layout.tab_more
            };
            // Index 1 is left null here and is filled with the bot section by the constructor
            // after initialize returns.
            sections[0]  = new Section(new ChatsFragment(), SECTIONS_TITLE[0] );
            sections[2]  = new Section(new MoreFragment(), SECTIONS_TITLE[2] );
        }else{
            // Otherwise the tabs are home, bot, chats, with the same choice of middle title.
            if (App.appName.equals("RAY FOR SPACES"))
            {
                SECTIONS_TITLE = new String[]{
                        getString(context, R.string.home) ,  "RAY" , getString(context, R.string.chats)
                };
            }
            else{
                SECTIONS_TITLE = new String[]{
                        getString(context, R.string.home) ,  App.appName , getString(context, R.string.chats)
                };

            }
            SECTIONS_ICONS = new int[]{
                    R.layout.tab_home,
                    R.layout.tab_ray,
                    R.layout.tab_chats
            };
            sections[0] = new Section(new HomeFragment(), SECTIONS_TITLE[0]);
            sections[2] = new Section(new ChatsFragment(), SECTIONS_TITLE[2]);


        }

    }

    public Pager(Context context, FragmentManager fm) {
        super(fm);

        // This repeats the appName test in initialize, so the five-slot array always meets the
        // branch that writes five titles.
        if (App.appName.equals("RAY FOR WORKPLACES"))
        {
            sectionsCount = 5;
            sections = new Section[5];
        }
        else{
            sectionsCount = 3;
            sections = new Section[3];
        }
        // Must run before the bot section is built, because that reads SECTIONS_TITLE, which
        // initialize assigns.
        initialize(context);
        Bundle b=new Bundle();
        b.putString("participant", "bot@messenger.example");
        // The active domain id is read once, when the pager is built, and stays in the bot
        // fragment's arguments.
        b.putString("domain_id", DomainManager.getActiveDomainId());
        b.putString("nickname", "");
        b.putString("avatarurl", "");
        b.putBoolean("isgroup", false);
        b.putBoolean("isspecial", false);
        b.putBoolean("isusergroup", false);
        BotFragment botfr = new BotFragment();
        // setRetainInstance keeps this fragment instance when the host activity is re-created
        // instead of destroying it.
        botfr.setRetainInstance(true);
        botfr.setArguments(b);
        // The bot fills the one slot initialize skipped: 3 of 0–4, or 1 of 0–2.
        if (App.appName.equals("RAY FOR WORKPLACES"))
        {
            sections[3] = new Section(botfr, SECTIONS_TITLE[3]);
        }else{
            sections[1] = new Section(botfr, SECTIONS_TITLE[1]);

        }

    }

    @Override
    public Fragment getItem(int i)
    {
        // Returns the fragment stored in the section rather than a new one, so every call for a
        // position gives the same instance.
        return sections[i].getFragment();

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return sections[position].getTitle();
    }

    @Override
    public int getCount() {
        return sectionsCount;
    }

    private String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every current page as gone, so notifyDataSetChanged destroys and
        // re-creates all pages instead of keeping them.
        return FragmentStatePagerAdapter.POSITION_NONE;
    }
}
