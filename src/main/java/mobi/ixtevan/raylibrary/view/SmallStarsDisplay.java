/*
 * A StarsDisplay that changes only the star size and spacing, returning fixed dp values from the
 * two size hooks. StarsDisplay calls these hooks from its own constructor, before this class's
 * constructor body runs, so they must return constants and not instance fields.
 */
package mobi.ixtevan.raylibrary.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link StarsDisplay} with small stars, for list rows and compact headers.
 */
public class SmallStarsDisplay extends StarsDisplay {

    private static final float STAR_SIZE_DP = 14;
    private static final float STAR_SPACING_DP = 2;

    public SmallStarsDisplay(Context context) {
        super(context);
    }

    public SmallStarsDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmallStarsDisplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected float getStarSizeDp() {
        return STAR_SIZE_DP;
    }

    @Override
    protected float getStarSpacingDp() {
        return STAR_SPACING_DP;
    }
}
