package mobi.ixtevan.raylibrary.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.ui.FFImageView;

/**
 * The app's header: a back button, a title (centered for SUB screens, big and leading for MAIN screens),
 * optional right button / domain logo / right text, an extra button, a "talk to us" icon and a bottom separator.
 */
public class RayToolbar extends RelativeLayout {

    public enum Type {
        MAIN, SUB
    }

    private ImageView backButton;
    private TextView mTitle;
    private TextView mTitleBig;
    private ImageView rightButton;
    private FFImageView rightLogo;
    private TextView rightText;
    private ImageView extraButton;
    private View separator;
    private boolean gradient = false;

    public View talkToUsIcon;

    public RayToolbar(Context context) {
        super(context);
        inflate();
    }

    public RayToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate();
    }

    public RayToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate();
    }

    private void inflate() {
        inflate(getContext(), R.layout.ray_toolbar, this);
        backButton = (ImageView) findViewById(R.id.ray_toolbar_back);
        mTitle = (TextView) findViewById(R.id.ray_toolbar_title);
        mTitleBig = (TextView) findViewById(R.id.ray_toolbar_title_big);
        rightButton = (ImageView) findViewById(R.id.ray_toolbar_right_button);
        rightLogo = (FFImageView) findViewById(R.id.ray_toolbar_right_logo);
        rightText = (TextView) findViewById(R.id.ray_toolbar_right_text);
        extraButton = (ImageView) findViewById(R.id.ray_toolbar_extra_button);
        talkToUsIcon = findViewById(R.id.ray_toolbar_talk_to_us);
        separator = findViewById(R.id.ray_toolbar_separator);
    }

    /**
     * Applies a screen's ToolbarConfig: title style by type, and a back button that goes back in the activity.
     */
    public void setupHeader(final Activity activity, ToolbarConfig config) {
        if (config.type == Type.MAIN) {
            mTitleBig.setText(config.title);
            mTitleBig.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setText(config.title);
            mTitle.setVisibility(View.VISIBLE);
            mTitleBig.setVisibility(View.GONE);
        }

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        if (config.backEnabled) {
            enableBackButton();
        } else {
            disableBackButton();
        }
    }

    public void enableBackButton() {
        backButton.setVisibility(View.VISIBLE);
    }

    public void disableBackButton() {
        backButton.setVisibility(View.GONE);
    }

    public void hideTitle() {
        mTitle.setVisibility(View.INVISIBLE);
    }

    public void showTitle() {
        mTitle.setVisibility(View.VISIBLE);
    }

    public void setmTitleBig(String title) {
        mTitleBig.setText(title);
    }

    /**
     * Shows an icon button at the right end.
     */
    public void setRightButton(int drawableRes, View.OnClickListener listener) {
        rightLogo.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        rightButton.setImageResource(drawableRes);
        rightButton.setOnClickListener(listener);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows an image loaded from a url (the domain logo) at the right end.
     */
    public void setRightButton(String imageUrl) {
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        rightLogo.setImageUrl(imageUrl);
        rightLogo.setVisibility(View.VISIBLE);
    }

    public View getRightButton() {
        return rightButton;
    }

    /**
     * Shows a text at the right end; an empty text hides it.
     */
    public void setRightText(String text) {
        rightText.setText(text);
        rightText.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        if (rightText.getVisibility() == View.VISIBLE) {
            rightButton.setVisibility(View.GONE);
            rightLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a clickable text at the right end.
     *
     * @param highlighted draws the text in the app color (the main action of the screen)
     */
    public void setRightText(String text, boolean highlighted, View.OnClickListener listener) {
        if (!gradient) {
            rightText.setTextColor(ContextCompat.getColor(getContext(), highlighted ? R.color.color_app : R.color.color_black));
        }
        rightText.setOnClickListener(listener);
        setRightText(text);
    }

    public void setExtraButton(int drawableRes, View.OnClickListener listener) {
        extraButton.setImageResource(drawableRes);
        extraButton.setOnClickListener(listener);
        extraButton.setVisibility(View.VISIBLE);
    }

    public void hideExtraButton() {
        extraButton.setVisibility(View.GONE);
    }

    public void showTalkToUsIcon(int visibility) {
        talkToUsIcon.setVisibility(visibility);
    }

    public void setSeparatorVisibility(int visibility) {
        separator.setVisibility(visibility);
    }

    /**
     * Gradient look (App.isGradient): the app gradient behind white titles and icons.
     */
    public void setGradientLayout() {
        gradient = true;
        setBackgroundResource(R.drawable.gradient_button);
        int white = ContextCompat.getColor(getContext(), R.color.white);
        mTitle.setTextColor(white);
        mTitleBig.setTextColor(white);
        rightText.setTextColor(white);
        backButton.setColorFilter(white);
        extraButton.setColorFilter(white);
        rightButton.setColorFilter(white);
        ((ImageView) talkToUsIcon).setColorFilter(white);
    }
}
