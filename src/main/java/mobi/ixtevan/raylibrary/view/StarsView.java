/*
 * A five-star rating row. inflate chooses the plain or the transparent layout from the transparent
 * attribute, then renumbers the stars to ids 101 to 105 so that star n is found at FIRST_STAR_ID +
 * n. setValue and activate select stars by those ids. A star tap stores the rating and shows the
 * submit button unless hideSubmitButton is set. Submit reports the value to the listener from
 * setOnStarClickListener, and dismiss clears the rating and hides the row.
 */
package mobi.ixtevan.raylibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.rayui.FFButton;

public class StarsView extends LinearLayout{
    private int value;

    private TextView firstStar, secondStar, thirdStar, fourthStar, fifthStar;
    private static final int FIRST_STAR_ID = 100;

    public boolean hideSubmitButton;

    private boolean transparent;

    private FFButton btnSubmit;

    public StarsView(Context context) {
        // This constructor reads no attributes, so transparent stays false and the plain layout is
        // used.
        super(context);
        inflate();
    }

    public StarsView(Context context, AttributeSet attrs){
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.StarsView, 0, 0);
        try {
            // The transparent attribute defaults to false when it is not set in XML.
            transparent = array.getBoolean(R.styleable.StarsView_transparent, false);
        } finally {
            array.recycle();
        }
        inflate();
    }

    private void inflate(){
        if(transparent == false){
            inflate(getContext(), R.layout.layout_stars, this);
        } else {
            inflate(getContext(), R.layout.layout_stars_transparent, this);
        }
        firstStar = (TextView) findViewById(R.id.star1);
        secondStar = (TextView) findViewById(R.id.star2);
        thirdStar = (TextView) findViewById(R.id.star3);
        fourthStar = (TextView) findViewById(R.id.star4);
        fifthStar = (TextView) findViewById(R.id.star5);

        // Fixed ids replace the layout ids so loops can address stars by number; for example, the
        // third star gets 103.
        firstStar.setId(FIRST_STAR_ID + 1);
        secondStar.setId(FIRST_STAR_ID + 2);
        thirdStar.setId(FIRST_STAR_ID + 3);
        fourthStar.setId(FIRST_STAR_ID + 4);
        fifthStar.setId(FIRST_STAR_ID + 5);

        btnSubmit = (FFButton) findViewById(R.id.btn_submit);
    }

    public void setValue(int val){
        // Stars 1 to val are selected and the rest are cleared. For example, 3 selects ids 101 to
        // 103 and clears 104 and 105, and 0 clears all five.
        for(int i = 1; i <= val; i++){
            findViewById(FIRST_STAR_ID + i).setSelected(true);
        }
        for (int i = val + 1; i <= 5; i++){
            findViewById(FIRST_STAR_ID + i).setSelected(false);
        }
        this.value = val;
    }

    public int getValue(){
        return this.value;
    }

    public void activate(){
        for(int i = 1; i <= 5; i++){
            // Copied into a final local so the anonymous listener can read it.
            final int finalI = i;
            findViewById(FIRST_STAR_ID + i).setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 1; i <= finalI; i++) {
                                findViewById(FIRST_STAR_ID + i).setSelected(true);
                            }
                            // This loop starts at the tapped star, so that star is cleared here
                            // and selected again below.
                            for (int i = finalI; i <= 5; i++) {
                                findViewById(FIRST_STAR_ID + i).setSelected(false);
                            }
                            // The rating comes from the tapped view's id, so 104 minus 100 gives
                            // 4.
                            value = v.getId() - FIRST_STAR_ID;
                            v.setSelected(true);

                            // A tap can only show the submit button, never hide it.
                            if (value > 0 && !hideSubmitButton) {
                                btnSubmit.setVisibility(VISIBLE);
                            }
                        }
                    }
            );
        }
    }

    public void dismiss(){
        // Only the field is cleared; the submit button's handler still holds the listener passed
        // to setOnStarClickListener.
        listener = null;
        setValue(0);
        btnSubmit.setVisibility(GONE);
        setVisibility(GONE);
    }

    /**
     * The button handler captures the listener and reports value as it stands when submit is
     * pressed.
     */
    public void setOnStarClickListener(final OnStarClickListener listener){
        btnSubmit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStarClicked(value);
            }
        });
        this.listener = listener;
    }

    OnStarClickListener listener;

}
