package mobi.ixtevan.raylibrary.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.ixtevan.raylibrary.R;

/**
 * One tab of {@link RayTabs}: a centered label (view id {@code tab}) on a background that shows the
 * selected state.
 */
public class RayTab extends FrameLayout {

    private TextView tabTextView;

    public RayTab(Context context) {
        super(context);
        inflate(context);
    }

    public RayTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context);
    }

    private void inflate(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_ray_tab, this);
        tabTextView = (TextView) findViewById(R.id.tab);
    }

    public void drawTab(String tabName) {
        tabTextView.setText(tabName);
    }

    public void setTabBackground(Drawable background) {
        setBackground(background);
    }
}
