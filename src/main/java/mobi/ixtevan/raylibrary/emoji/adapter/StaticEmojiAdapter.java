/*
 * Fixed emoji grid adapter that copies the given array into its own list once, at construction.
 */
package mobi.ixtevan.raylibrary.emoji.adapter;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;

public class StaticEmojiAdapter extends BaseEmojiAdapter {

    public StaticEmojiAdapter(EditText editText, String[] emojis) {

        super(editText);

        emojiUnicodes = new ArrayList<>(Arrays.asList(emojis));
    }
}
