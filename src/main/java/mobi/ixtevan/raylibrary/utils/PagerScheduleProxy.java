package mobi.ixtevan.raylibrary.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Scrolls a banner {@link ViewPager} to its next page every few seconds, going back to the first page
 * after the last one. The countdown restarts whenever the page changes, so a page the user swiped to
 * is shown for the full interval.
 */
public class PagerScheduleProxy {

    private final ViewPager viewPager;
    private final long intervalMillis;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean started;

    private final Runnable nextPageRunnable = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int next = (viewPager.getCurrentItem() + 1) % adapter.getCount();
                viewPager.setCurrentItem(next, true);
            }
            schedule();
        }
    };

    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (started) {
                schedule();
            }
        }
    };

    public PagerScheduleProxy(ViewPager viewPager, int seconds) {
        this.viewPager = viewPager;
        this.intervalMillis = seconds * 1000L;
    }

    public void onStart() {
        started = true;
        schedule();
    }

    public void onStop() {
        started = false;
        handler.removeCallbacks(nextPageRunnable);
    }

    public ViewPager.OnPageChangeListener getOnPageChangeListener() {
        return onPageChangeListener;
    }

    private void schedule() {
        handler.removeCallbacks(nextPageRunnable);
        handler.postDelayed(nextPageRunnable, intervalMillis);
    }
}
