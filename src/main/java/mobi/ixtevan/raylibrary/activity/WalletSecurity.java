/*
 * Runs wallet PIN setup as a small state machine over step: optionally check the current PIN, take
 * a new one, then confirm it. Digits arrive through onNumericKeyDown from the NumericKeyboard base
 * and fill pinCode, each lighting one of the four dot views. The fourth digit triggers
 * onPinCodeEntered, which advances, retries or finishes and then clears the entry. After a
 * confirmed match the PIN is stored in S.prefs, the fingerprint preference is asked for or set to
 * false, and WalletPinSetupSuccessfulActivity replaces this screen.
 */
package mobi.ixtevan.raylibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.RayFingerPrintAuthentication.RayFingerPrint;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.NumericKeyboard;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

/**
 * Sets the wallet security PIN: a new PIN typed twice, after the current one when it is changed
 * ("CHANGE_SECURITY_PIN"); then whether payments may be authorized with the fingerprint.
 * "NEW_SECURITY_PIN" replaces a forgotten PIN.
 */
public class WalletSecurity extends NumericKeyboard {

    /**
     * The step values are listed in the order a PIN change goes through them; a first setup starts
     * at STEP_NEW_PIN.
     */
    private static final int STEP_CURRENT_PIN = 0;
    private static final int STEP_NEW_PIN = 1;
    private static final int STEP_CONFIRM_PIN = 2;

    // DATA
    private boolean changeSecurityPin, newSecurityPin;
    private int step;
    /**
     * Holds the digits typed for the current step, at most four; resetPinCode clears it after each
     * completed entry.
     */
    private List<String> pinCode = new ArrayList<>();
    /**
     * The PIN taken at STEP_NEW_PIN, kept while the same PIN is typed again for confirmation.
     */
    private List<String> newPinCode;

    // views
    private FFTextView titleTextView, errorTextView;
    private FFImageView firstPin, secondPin, thirdPin, fourthPin;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        changeSecurityPin = getIntent().getBooleanExtra("CHANGE_SECURITY_PIN", false);
        newSecurityPin = getIntent().getBooleanExtra("NEW_SECURITY_PIN", false);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        titleTextView = findViewById(R.id.textView_title);
        errorTextView = findViewById(R.id.textView_error);
        firstPin = findViewById(R.id.first_pin);
        secondPin = findViewById(R.id.second_pin);
        thirdPin = findViewById(R.id.third_pin);
        fourthPin = findViewById(R.id.fourth_pin);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // Only a change asks for the current PIN first; a new setup and a forgotten-PIN reset
        // start with the new PIN.
        step = changeSecurityPin ? STEP_CURRENT_PIN : STEP_NEW_PIN;
        showStep();
    }

    private void showStep() {
        switch (step) {
            case STEP_CURRENT_PIN:
                titleTextView.setText(R.string.wallet_security_enter_current);
                break;
            case STEP_NEW_PIN:
                titleTextView.setText(R.string.wallet_security_enter_new);
                break;
            case STEP_CONFIRM_PIN:
                titleTextView.setText(R.string.wallet_security_confirm);
                break;
        }
    }

    @Override
    public void onNumericKeyDown(int value) {
        // Any key hides the last error message.
        errorTextView.setVisibility(View.INVISIBLE);
        if (value == KeyEvent.KEYCODE_DEL) {
            removePinNumber();
        } else if (value >= KeyEvent.KEYCODE_0 && value <= KeyEvent.KEYCODE_9)
            // stored as PinCodeAndFingerPrintActivity types it, since it compares with the saved PIN
            addPinNumber((char) value);
    }

    private void removePinNumber() {
        if (pinCode.size() == 0) {
            return;
        }
        // Turns off the dot of the last digit before removing it: with three digits typed,
        // thirdPin goes dark and the size drops to 2.
        switch (pinCode.size()) {
            case 1:
                firstPin.setActivated(false);
                break;
            case 2:
                secondPin.setActivated(false);
                break;
            case 3:
                thirdPin.setActivated(false);
                break;
            case 4:
                fourthPin.setActivated(false);
                break;
        }
        pinCode.remove(pinCode.size() - 1);
    }

    private void addPinNumber(char value) {
        // A fifth digit is ignored, because the entry is complete at four.
        if (pinCode.size() == 4) {
            return;
        }
        pinCode.add(String.valueOf(value));
        switch (pinCode.size()) {
            case 1:
                firstPin.setActivated(true);
                break;
            case 2:
                secondPin.setActivated(true);
                break;
            case 3:
                thirdPin.setActivated(true);
                break;
            case 4:
                fourthPin.setActivated(true);
                // The 100 ms delay lets the fourth dot show as filled before the entry is checked
                // and the dots are cleared.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPinCodeEntered();
                    }
                }, 100);
                break;
        }
    }

    private void onPinCodeEntered() {
        switch (step) {
            case STEP_CURRENT_PIN:
                // A wrong current PIN keeps the step, so the user types it again after the error.
                if (pinCode.equals(S.prefs.getWalletPinCode())) {
                    step = STEP_NEW_PIN;
                } else {
                    showErrorMessage(R.string.incorrect_pin_code);
                }
                break;
            case STEP_NEW_PIN:
                // Copied because pinCode is cleared below and reused for the confirmation.
                newPinCode = new ArrayList<>(pinCode);
                step = STEP_CONFIRM_PIN;
                break;
            case STEP_CONFIRM_PIN:
                // On a match, the return skips the showStep below, and the screen is left through
                // savePinCode.
                if (pinCode.equals(newPinCode)) {
                    resetPinCode();
                    savePinCode();
                    return;
                }
                showErrorMessage(R.string.wallet_security_mismatch);
                // A mismatch drops back to choosing the new PIN, and the next entry there replaces
                // newPinCode.
                step = STEP_NEW_PIN;
                break;
        }
        resetPinCode();
        showStep();
    }

    private void savePinCode() {
        S.prefs.setWalletPinCode(newPinCode);

        // A null type or ALLOW_PIN_CODE means no fingerprint option is offered and the preference
        // is set to false. Null is tested first, so the comparison never unboxes null.
        Integer authenticationType = RayFingerPrint.initializeAuthenticationType(mContext);
        if (authenticationType == null || authenticationType == RayFingerPrint.ALLOW_PIN_CODE) {
            S.prefs.setWalletFingerPrint(false);
            showSetupSuccessful();
            return;
        }
        // The dialog cannot be cancelled, so the user must answer Yes or No before the screen
        // moves on.
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.wallet_security_use_biometric)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        S.prefs.setWalletFingerPrint(true);
                        showSetupSuccessful();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        S.prefs.setWalletFingerPrint(false);
                        showSetupSuccessful();
                    }
                })
                .show();
    }

    private void showSetupSuccessful() {
        Intent intent = new Intent(mContext, WalletPinSetupSuccessfulActivity.class);
        // Example: a forgotten-PIN reset has newSecurityPin true, so "CHANGE_PASSWORD" is sent;
        // only a first setup sends "NEW_PASSWORD".
        intent.putExtra("TYPE", changeSecurityPin || newSecurityPin ? "CHANGE_PASSWORD" : "NEW_PASSWORD");
        startActivity(intent);
        // finish() takes this screen off the back stack, so going back from the success screen
        // does not return to PIN entry.
        finish();
    }

    /**
     * Clears both the dots and the digits, so the next step starts from an empty entry.
     */
    private void resetPinCode() {
        firstPin.setActivated(false);
        secondPin.setActivated(false);
        thirdPin.setActivated(false);
        fourthPin.setActivated(false);
        pinCode.clear();
    }

    private void showErrorMessage(int message) {
        errorTextView.setText(message);
        errorTextView.setVisibility(View.VISIBLE);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.wallet_security_title), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_wallet_security;
    }
}
