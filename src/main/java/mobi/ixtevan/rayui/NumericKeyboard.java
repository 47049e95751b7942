/*
 * Abstract activity base for screens with an on-screen digit pad. GUI looks up ten digit buttons
 * and a backspace button by id, and postGUI attaches a click listener to each. Every click is
 * turned into a key code and passed to the subclass's onNumericKeyDown. The button fields are only
 * filled in GUI, so postGUI depends on GUI having run first with a content view that holds all
 * eleven ids.
 */
package mobi.ixtevan.rayui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;

public abstract class NumericKeyboard extends RayBaseActivity {

    private FFButton zeroButton, oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton;
    private ImageButton backSpaceButton;

    /**
     * These values match the android.view.KeyEvent codes for the digits and delete, so a subclass
     * can handle them like hardware key presses.
     */
    public static final int KEYCODE_0 = 7;
    public static final int KEYCODE_1 = 8;
    public static final int KEYCODE_2 = 9;
    public static final int KEYCODE_3 = 10;
    public static final int KEYCODE_4 = 11;
    public static final int KEYCODE_5 = 12;
    public static final int KEYCODE_6 = 13;
    public static final int KEYCODE_7 = 14;
    public static final int KEYCODE_8 = 15;
    public static final int KEYCODE_9 = 16;
    public static final int KEYCODE_DEL = 67;

    /**
     * Called once per click with one of the KEYCODE constants above; it is never called for an id
     * outside the pad.
     */
    public abstract void onNumericKeyDown(int keyCode);

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return 0;
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        // Each of these views must be an instance of this package's FFButton. The same-named class
        // in mobi.ixtevan.ui is a different type and would fail the cast.
        zeroButton = (FFButton) findViewById(R.id.button_zero);
        oneButton = (FFButton) findViewById(R.id.button_one);
        twoButton = (FFButton) findViewById(R.id.button_two);
        threeButton = (FFButton) findViewById(R.id.button_three);
        fourButton = (FFButton) findViewById(R.id.button_four);
        fiveButton = (FFButton) findViewById(R.id.button_five);
        sixButton = (FFButton) findViewById(R.id.button_six);
        sevenButton = (FFButton) findViewById(R.id.button_seven);
        eightButton = (FFButton) findViewById(R.id.button_eight);
        nineButton = (FFButton) findViewById(R.id.button_nine);
        backSpaceButton = (ImageButton) findViewById(R.id.button_backspace);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        // The list exists only to drive the loop. Every listener is identical, and the pressed
        // button is told apart later by its view id.
        List<FFButton> buttons = new ArrayList<>(Arrays.asList(zeroButton, oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton));

        for (int i = 0; i < buttons.size() ; i ++){
            buttons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    keyboardButtonsListener(v.getId());
                }
            });
        }

        backSpaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboardButtonsListener(v.getId());
            }
        });
    }

    /**
     * Maps a view id to its key code, for example button_seven to 14 and button_backspace to 67;
     * an unmatched id does nothing.
     */
    private void keyboardButtonsListener(int id) {
        if (id == R.id.button_zero){
            onNumericKeyDown(KEYCODE_0);
        }else if (id == R.id.button_one){
            onNumericKeyDown(KEYCODE_1);
        }else if (id == R.id.button_two){
            onNumericKeyDown(KEYCODE_2);
        }else if (id == R.id.button_three){
            onNumericKeyDown(KEYCODE_3);
        }else if (id == R.id.button_four){
            onNumericKeyDown(KEYCODE_4);
        }else if (id == R.id.button_five){
            onNumericKeyDown(KEYCODE_5);
        }else if (id == R.id.button_six){
            onNumericKeyDown(KEYCODE_6);
        }else if (id == R.id.button_seven){
            onNumericKeyDown(KEYCODE_7);
        }else if (id == R.id.button_eight){
            onNumericKeyDown(KEYCODE_8);
        }else if (id == R.id.button_nine){
            onNumericKeyDown(KEYCODE_9);
        }else if (id == R.id.button_backspace){
            onNumericKeyDown(KEYCODE_DEL);
        }
    }
}
