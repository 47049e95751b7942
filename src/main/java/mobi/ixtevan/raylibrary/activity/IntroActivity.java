/*
 * Runs a short intro slideshow of image, title and description pages, and a toolbar button that
 * leaves for MainActivity. GUI first installs the skip button, then fills introImages through
 * checkAPPName, then hands the list to the pager in setPhotosPager. The order matters because
 * PhotoPagerAdapter reads introImages by position and size. The slide set depends on App.appName
 * and, for "BDD", on the visitor flag. While the user scrolls, the toolbar text switches between
 * skip and continue depending on the page shown.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import mobi.ixtevan.framework.Foo;
import mobi.ixtevan.framework.feature.fonts.FeatureFonts;
import mobi.ixtevan.raylibrary.App;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.IntroImage;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class IntroActivity extends RayBaseActivity {

    private ViewPager pager;
    private CirclePageIndicator indicator;
    private PhotoPagerAdapter adapter;
    /**
     * Holds the slides the pager shows, in order. It is filled once by checkAPPName and read live
     * by PhotoPagerAdapter, so it must not be changed after the adapter is attached without
     * notifying it.
     */
    private ArrayList<IntroImage> introImages = new ArrayList<>();

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        // This first skip listener also turns off the should-show-intro preference before opening
        // MainActivity. The listeners installed later in onPageScrolled only navigate and finish.
        toolbar.setRightText(getString(R.string.skip), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent meetingsIntent = new Intent(IntroActivity.this, MainActivity.class);
                startActivity(meetingsIntent);
                S.prefs.setShouldShowIntro(mContext, false);
                finish();
            }
        });
        checkAPPName();
        setPhotosPager();
    }

    /**
     * Builds every candidate slide, then appends exactly three of them to introImages, chosen by
     * app name. Each branch adds three, so the last page is always position 2, which is the page
     * onPageScrolled checks for.
     */
    private void checkAPPName() {

        IntroImage introImageBot = new IntroImage(getResources().getString(R.string.welcome_to_ray_community), getResources().getString(R.string.main_bot_info),
                R.drawable.tutorial_bot);
        IntroImage introImageBotVisitor = new IntroImage(getResources().getString(R.string.welcome_to_ray_community), getResources().getString(R.string.main_bot_info),
                R.drawable.tutorial_visitor_bot);
        IntroImage introImageNews = new IntroImage(getResources().getString(R.string.news), getResources().getString(R.string.main_news_info),
                R.drawable.tutorial_news);
        IntroImage introImageEvents = new IntroImage(getResources().getString(R.string.events), getResources().getString(R.string.main_events_info),
                R.drawable.tutorial_events);
        IntroImage introImageBookASPace = new IntroImage(getResources().getString(R.string.book_space), getResources().getString(R.string.main_book_space_info),
                R.drawable.tutorial_book_space);
        IntroImage introImageOrderFood = new IntroImage(getResources().getString(R.string.order_food), getResources().getString(R.string.main_order_food_info),
                R.drawable.tutorial_order_food);
        IntroImage introImageChat = new IntroImage(getResources().getString(R.string.chats), getResources().getString(R.string.main_chat_info),
                R.drawable.tutorial_chats);
        IntroImage introImageDonate = new IntroImage(getResources().getString(R.string.donate), getResources().getString(R.string.main_donate_info),
                R.drawable.tutorial_donate);

        IntroImage introImageHome = new IntroImage("", "",
                R.drawable.tutorial_home);
        IntroImage introImageTalkToUs = new IntroImage("", "",
                R.drawable.tutorial_talk_to_us);

        // A switch on a String throws NullPointerException if App.appName is null. Any name not
        // listed falls to the default set: bot, news, chat.
        switch (App.appName) {
            case "BDD":
                // For "BDD", visitors get the visitor bot slide with news and events. Everyone
                // else gets the standard bot slide with chat and events.
                if(S.prefs.isVisitor()){
                    introImages.add(introImageBotVisitor);
                    introImages.add(introImageNews);
                    introImages.add(introImageEvents);
                }else{
                    introImages.add(introImageBot);
                    introImages.add(introImageChat);
                    introImages.add(introImageEvents);
                }

                break;
            case "RAY FOR SPACES":
                introImages.add(introImageBot);
                introImages.add(introImageHome);
                introImages.add(introImageTalkToUs);
                break;
            case "CCCL":
                introImages.add(introImageBot);
                introImages.add(introImageNews);
                introImages.add(introImageDonate);
                break;
            default:
                introImages.add(introImageBot);
                introImages.add(introImageNews);
                introImages.add(introImageChat);
                break;
        }


    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig("", RayToolbar.Type.SUB, false);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_intro;
    }

    private void setPhotosPager() {
        if (introImages == null) {
            return;
        }
        // The adapter is created only once per activity instance, so a repeated call reuses it.
        if (adapter == null) {
            adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        }
        pager = (ViewPager) findViewById(R.id.pager);
        indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The indicator must be bound after the pager has its adapter, because it reads the page
        // count from the pager.
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
        indicator.setFillColor(ContextCompat.getColor(mContext, R.color.color_black));
        indicator.setPageColor(ContextCompat.getColor(mContext, R.color.color_929292));
        indicator.setStrokeWidth(0);

        // onPageScrolled fires repeatedly during a drag and once after layout. Its position is the
        // index of the page currently at the left edge, so the toolbar text is re-set on every
        // scroll step.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageScrolled(
                    int position, float positionOffset, int positionOffsetPixels) {
                // All three alternatives require position == 2. Together they cover both app-name
                // cases and both visitor cases, so the whole test reduces to position == 2. For
                // example, on any app, dragging from page 2 back toward page 1 reports position 1
                // and restores the skip button.
                if (App.appName.equals("BDD") && position == 2 && !S.prefs.isVisitor() || App.appName.equals("BDD") && position == 2 && S.prefs.isVisitor() || !App.appName.equals("BDD") && position == 2) {
                    toolbar.setRightText(getString(R.string.verb__continue), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent meetingsIntent = new Intent(IntroActivity.this, MainActivity.class);
                            startActivity(meetingsIntent);
                            finish();
                        }
                    });
                } else {
                    toolbar.setRightText(getString(R.string.skip), false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent meetingsIntent = new Intent(IntroActivity.this, MainActivity.class);
                            startActivity(meetingsIntent);
                            finish();
                        }
                    });
                }
            }

            public void onPageSelected(int position) {
            }

            public void onPageScrollStateChanged(int state) {
                // There is nothing to be done here.
            }
        });

    }

    /**
     * A static fragment so the framework can recreate it with its no-argument constructor. All its
     * data travels through the arguments bundle rather than constructor parameters.
     */
    public static class PhotoFragment extends Fragment {

        private int image;
        private String title;
        private String description;

        /**
         * The keys "image", "title" and "description" written here must match the ones
         * onCreateView reads back.
         */
        public static PhotoFragment newInstance(int image, String title, String description) {
            final PhotoFragment f = new PhotoFragment();

            final Bundle args = new Bundle();
            args.putInt("image", image);
            args.putString("title", title);
            args.putString("description", description);
            f.setArguments(args);

            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Inflating with a null parent means the layout parameters of the layout's root are
            // not applied to this view.
            View view = inflater.inflate(R.layout.fragment_photo, null);

            // The fields are reloaded from the arguments every time the view is created, so they
            // survive fragment recreation.
            this.image = getArguments().getInt("image");
            this.title = getArguments().getString("title");
            this.description = getArguments().getString("description");

            // Set title and image
            FFImageView imageView = (FFImageView) view.findViewById(R.id.personPhoto);
            FFTextView textViewName = (FFTextView) view.findViewById(R.id.underImageText);
            FFTextView textViewDescription = (FFTextView) view.findViewById(R.id.underTextText);

            imageView.setImageDrawable(getResources().getDrawable(image));
            textViewName.setText(title);
            textViewDescription.setText(description);

            ((FeatureFonts) Foo.get(R.id.feature_fonts)).fix(view);
            Foo.View.onCreate(view);

            return view;
        }

    }

    /**
     * A non-static inner class, so it reads the enclosing activity's introImages directly. Because
     * this is a FragmentPagerAdapter, getItem is only called when the fragment manager has no
     * fragment yet for that position.
     */
    public class PhotoPagerAdapter extends FragmentPagerAdapter {

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Throws IndexOutOfBoundsException if the pager asks for a position at or beyond the
            // current list size.
            final IntroImage item = introImages.get(position);
            return PhotoFragment
                    .newInstance(item.getImage(), item.getTitle(), item.getDescription());
        }

        @Override
        public int getCount() {
            return introImages.size();
        }

    }
}
