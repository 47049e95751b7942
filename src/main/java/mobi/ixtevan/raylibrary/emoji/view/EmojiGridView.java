package mobi.ixtevan.raylibrary.emoji.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.GridView;

import mobi.ixtevan.raylibrary.emoji.adapter.BaseEmojiAdapter;
import mobi.ixtevan.raylibrary.utils.S;

/**
 * One page of the emoji keyboard: a grid of the emojis of an adapter, as many columns as fit.
 */
public class EmojiGridView extends GridView {

    private static final float COLUMN_WIDTH_DP = 48;

    public EmojiGridView(Context context, BaseEmojiAdapter adapter) {
        super(context);

        setColumnWidth(S.utils.dipToPixels(context, COLUMN_WIDTH_DP));
        setNumColumns(AUTO_FIT);
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setGravity(Gravity.CENTER);
        setVerticalScrollBarEnabled(false);
        setAdapter(adapter);
    }
}
