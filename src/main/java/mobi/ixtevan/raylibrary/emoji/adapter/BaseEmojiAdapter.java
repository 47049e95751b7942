/*
 * Shows emojis as a grid of large, centred TextViews. Tapping a cell inserts its emoji into the
 * bound EditText at the cursor. Subclasses must fill emojiUnicodes before the adapter is used,
 * because getCount and getView read it directly.
 */
package mobi.ixtevan.raylibrary.emoji.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;

public abstract class BaseEmojiAdapter extends BaseAdapter {

    protected EditText editText;
    /**
     * Set by subclasses. It is also read inside each click listener, so it must stay in step with
     * the grid.
     */
    protected ArrayList<String> emojiUnicodes;

    public BaseEmojiAdapter(EditText editText) {

        super();

        this.editText = editText;
    }

    @Override
    public int getCount() {
        return emojiUnicodes.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled cells get every property and the listener set again, so a reused view shows the
        // emoji for its new position.
        TextView textView = convertView == null
                ? new TextView(editText.getContext()) : (TextView) convertView;

        textView.setText(emojiUnicodes.get(position));
        textView.setTextSize(30f);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.key_bg);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Inserts at the selection start, so selected text stays and the emoji goes in
                // before it.
                editText.getText().insert(editText.getSelectionStart(), emojiUnicodes.get(position));
            }
        });
        return textView;
    }
}
