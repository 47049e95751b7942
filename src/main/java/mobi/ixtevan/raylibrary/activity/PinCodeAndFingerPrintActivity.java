/*
 * Authorizes a payment either by fingerprint or by a four-digit PIN, then opens the screen that
 * matches the payment type. preGUI reads the payment details from the intent, GUI binds the views
 * and loads the stored PIN, and postGUI picks the starting layout from the fingerprint preference
 * and from RayFingerPrint.initializeAuthenticationType, sometimes by way of a permission request.
 * Keys from the NumericKeyboard base fill pinCode one digit at a time, and the fourth digit starts
 * a delayed comparison with savedPinCode. A matching PIN and a successful fingerprint callback
 * both lead to showSuccessfulPayment, which forwards the stored extras and finishes, cancelling
 * any fingerprint listener.
 */
package mobi.ixtevan.raylibrary.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.RayFingerPrintAuthentication.FingerprintHandler;
import mobi.ixtevan.raylibrary.RayFingerPrintAuthentication.RayFingerPrint;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.rayui.NumericKeyboard;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

/**
 * Receives key presses from its base through onNumericKeyDown and fingerprint results through the
 * FingerprintHelperListener callbacks.
 */
public class PinCodeAndFingerPrintActivity extends NumericKeyboard implements FingerprintHandler.FingerprintHelperListener {

    /**
     * The four pin views act as progress dots: the n-th one is activated while pinCode holds at
     * least n digits.
     */
    private FFImageView firstPin, secondPin, thirdPin, fourthPin, fingerPrintImageView;
    /**
     * pinCode holds the digits typed so far as one-character strings, and savedPinCode is the
     * stored PIN; they are compared with List.equals, so both order and length must match.
     */
    private List<String> pinCode, savedPinCode;
    private LinearLayout stepbarPin, numericKeyboardLayout;
    private FFTextView errorTextView, amountTextView, amountValueTextView, payDescriptionTextView;
    private FFButton pinCodeAuthorizationButton;
    private FFTextView biometricAuthorizationTextView;
    /**
     * Set in postGUI or onRequestPermissionsResult before a layout is chosen; setPinCodeLayout
     * reads it to decide whether the button offers a way back to fingerprint.
     */
    private Boolean isFingerPrintAvailable;


    /**
     * Payment kind read from the TYPE extra; it selects the destination screen in
     * showSuccessfulPayment.
     */
    private String type;
    private String amount;
    private String currency;
    private String title;
    /**
     * code, qrUrl, title and seconds are filled only when the intent has a TITLE extra, and they
     * are passed on unchanged to WalletCodeActivity.
     */
    private String code;
    private String qrUrl;
    private int seconds;
    /**
     * Created only when a crypto object is available; when it is non-null, its listener is
     * cancelled on back and on finish.
     */
    private FingerprintHandler fingerprintHandler;


    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        type = getIntent().getStringExtra("TYPE");
        amount = getIntent().getStringExtra("AMOUNT");
        currency = getIntent().getStringExtra("CURRENCY");

        // Without a TITLE extra, AMOUNT is read as a string; with one, AMOUNT is read as an int
        // and turned into text, so 1500 becomes "1500". Both paths leave amount as text that
        // postGUI parses.
        if (getIntent().hasExtra("TITLE")) {
            amount = String.valueOf(getIntent().getIntExtra("AMOUNT", 0));
            title = getIntent().getStringExtra("TITLE");
            code = getIntent().getStringExtra("CODE");
            qrUrl = getIntent().getStringExtra("QR_URL");
            seconds = getIntent().getIntExtra("SECONDS", 0);
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        firstPin = findViewById(R.id.first_pin);
        secondPin = findViewById(R.id.second_pin);
        thirdPin = findViewById(R.id.third_pin);
        fourthPin = findViewById(R.id.fourth_pin);
        stepbarPin = findViewById(R.id.stepbar_pin);
        errorTextView = findViewById(R.id.textView_error);
        amountTextView = findViewById(R.id.textView_amount);
        amountValueTextView = findViewById(R.id.textView_amount_value);
        fingerPrintImageView = findViewById(R.id.imageView_finger_print);
        numericKeyboardLayout = findViewById(R.id.layout_numeric_keyboard);
        payDescriptionTextView = findViewById(R.id.textView_pay_description);
        pinCodeAuthorizationButton = findViewById(R.id.button_pin_code_authorization);
        biometricAuthorizationTextView = findViewById(R.id.textView_biometric_authorization);

        // Loaded once here; the delayed check in checkPinCode compares against this list.
        savedPinCode = S.prefs.getWalletPinCode();
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // A fresh empty list each time the views are built, so no digits carry over.
        pinCode = new ArrayList<>();
        boolean isFingerPrintOn = S.prefs.getWalletFingerPrint();

        if (isFingerPrintOn) {
            // Each handled result picks a path: 0 falls back to the PIN layout, 1 asks for the
            // fingerprint permission and continues in onRequestPermissionsResult, and 2 starts
            // fingerprint authentication. A null result leaves both layouts unset.
            Integer initializeAuthenticationType = RayFingerPrint.initializeAuthenticationType(mContext);
            if (initializeAuthenticationType != null) {
                if (initializeAuthenticationType == 0) {
                    isFingerPrintAvailable = false;
                    setPinCodeLayout();
                } else if (initializeAuthenticationType == 1) {
                    // Request code 1111 must match the check in onRequestPermissionsResult, which
                    // is where this branch continues.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.USE_FINGERPRINT}, 1111);
                } else if (initializeAuthenticationType == 2) {
                    isFingerPrintAvailable = true;
                    initializeFingerPrint();
                }
            }
        } else {
            isFingerPrintAvailable = false;
            setPinCodeLayout();
        }

        // The amount is parsed as a double only for display: "1500" becomes 1500.0, is formatted
        // for the currency, and is shown after the currency code and a space.
        String formattedAmount = currency + " " + S.prefs.getFormatterPrice(currency, Double.parseDouble(amount));
        amountValueTextView.setText(formattedAmount);
    }

    private void initializeFingerPrint() {
        // A null crypto object sends the user to the PIN layout. isFingerPrintAvailable has
        // already been set to true by both callers, so that layout still shows the biometric
        // button.
        FingerprintManager.CryptoObject cryptoObject = RayFingerPrint.initializeFingerPrint();
        if (cryptoObject == null) {
            setPinCodeLayout();
        } else {
            // Set up the crypto object for later. The object will be authenticated by use
            // of the fingerprint.
            setFingerPrintLayout();
            // The activity itself is the listener, so results arrive through
            // authenticationSucceeded and authenticationFailed.
            fingerprintHandler = new FingerprintHandler(this);
            fingerprintHandler.startAuth(RayFingerPrint.fingerprintManager, cryptoObject);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty or denied result falls back to PIN entry; only a granted first result starts
        // fingerprint authentication.
        if (requestCode == 1111) {
            if (grantResults == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                isFingerPrintAvailable = false;
                setPinCodeLayout();
            } else {
                isFingerPrintAvailable = true;
                initializeFingerPrint();
            }
        }
    }

    /**
     * Switches the screen to fingerprint mode. It hides the keypad and the dots, sets the error
     * text that authenticationFailed will reveal, and turns the button into a switch to PIN entry.
     * It only changes views; scanning starts solely in initializeFingerPrint.
     */
    private void setFingerPrintLayout() {
        hideKeyboard();
        stepbarPin.setVisibility(View.GONE);
        fingerPrintImageView.setVisibility(View.VISIBLE);
        pinCodeAuthorizationButton.setVisibility(View.VISIBLE);
        biometricAuthorizationTextView.setVisibility(View.VISIBLE);
        errorTextView.setText(R.string.incorrect_biometric_id);
        pinCodeAuthorizationButton.setText(R.string.pin_code_authorization);
        payDescriptionTextView.setText(R.string.generate_with_id_verification);
        pinCodeAuthorizationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPinCodeLayout();
            }
        });
    }

    /**
     * Shows the keypad and the dots and sets the error text for PIN failures. When fingerprint is
     * available, the button moves below the amount and is relabelled so it switches back;
     * otherwise it is hidden.
     */
    private void setPinCodeLayout() {
        showKeyboard();
        stepbarPin.setVisibility(View.VISIBLE);
        stepbarPin.setFocusable(true);
        stepbarPin.setFocusableInTouchMode(true);
        fingerPrintImageView.setVisibility(View.GONE);
        biometricAuthorizationTextView.setVisibility(View.GONE);
        errorTextView.setText(R.string.incorrect_pin_code);
        payDescriptionTextView.setText(R.string.dues__enter_pin_to_generate_pay_due);
        if (isFingerPrintAvailable) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) pinCodeAuthorizationButton.getLayoutParams();
            // The bottom rule is removed before BELOW is added so the button no longer stays
            // pinned to the parent's bottom edge.
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.textView_amount_value);
            pinCodeAuthorizationButton.setLayoutParams(layoutParams);
            pinCodeAuthorizationButton.setText(R.string.biometric_id);
            pinCodeAuthorizationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFingerPrintLayout();
                }
            });
        } else
            pinCodeAuthorizationButton.setVisibility(View.GONE);
    }

    @Override
    public void onNumericKeyDown(int value) {
        // Any key press hides an earlier error message.
        errorTextView.setVisibility(View.INVISIBLE);
        // Delete removes the last digit, key codes KEYCODE_0 through KEYCODE_9 are cast to char
        // and added, and all other keys are ignored.
        if (value == KeyEvent.KEYCODE_DEL) {
            removePinNumber();
        } else if (value >= KeyEvent.KEYCODE_0 && value <= KeyEvent.KEYCODE_9)
            addPinNumber((char) value);
    }

    /**
     * Turns off the dot for the current length before the list shrinks: with three digits, the
     * third dot goes dark and the list drops to two. An empty list is left alone.
     */
    private void removePinNumber() {
        if (pinCode.size() == 0) {
            return;
        }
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

    /**
     * Appends the digit, lights the dot for the new length, and starts the check on the fourth
     * digit. Lengths above four light nothing more.
     */
    private void addPinNumber(char value) {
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
                checkPinCode();
                break;
        }
    }

    private void checkPinCode() {
        // The check runs 100 ms later on the Handler's looper, so the fourth dot can be drawn
        // before the screen moves on or resets. A mismatch shows the error and then clears all
        // four dots and the list.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pinCode.equals(savedPinCode)) {
                    showSuccessfulPayment();
                } else {
                    showErrorMessage();
                    resetPinCode();
                }
            }
        }, 100);
    }

    private void resetPinCode() {
        firstPin.setActivated(false);
        secondPin.setActivated(false);
        thirdPin.setActivated(false);
        fourthPin.setActivated(false);
        pinCode.clear();
    }

    private void showErrorMessage() {
        errorTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Routes by type. MERCHANT and CLOSE forward the code details to WalletCodeActivity, DUE
     * passes amount as text to DuePaymentSuccess, and CREDIT_CARD_TOP_UP opens a success screen.
     * PARTIAL_PAYMENT and any other type open nothing, and every handled path ends in finish.
     */
    private void showSuccessfulPayment() {
        Intent intent;
        switch (type) {
            case "MERCHANT":
            case "CLOSE":
                intent = new Intent(this, WalletCodeActivity.class);
                intent.putExtra("TITLE", title);
                // Integer.valueOf needs amount to be whole-number text, which holds when it came
                // from the int AMOUNT extra in preGUI.
                intent.putExtra("AMOUNT", Integer.valueOf(amount));
                intent.putExtra("CURRENCY", currency);
                intent.putExtra("CODE", code);
                intent.putExtra("QR_URL", qrUrl);
                intent.putExtra("SECONDS", seconds);
                startActivity(intent);
                break;
            case "PARTIAL_PAYMENT":
                break;
            case "DUE":
                intent = new Intent(this, DuePaymentSuccess.class);
                intent.putExtra("AMOUNT", amount);
                intent.putExtra("CURRENCY", currency);
                startActivity(intent);
                break;
            case "CREDIT_CARD_TOP_UP":
                intent = new Intent(this, WalletSuccessfulActivity.class);
                intent.putExtra("TITLE", getString(R.string.top_up_successful));
                startActivity(intent);
                break;
        }
        finish();
    }


    private void hideKeyboard() {
        numericKeyboardLayout.setVisibility(View.GONE);
    }

    private void showKeyboard() {
        numericKeyboardLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.authorize_payment), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_fingerprint_pincode_authorize_payment;
    }

    /**
     * Reveals errorTextView with whatever message the current layout set, which is the biometric
     * one while in fingerprint mode.
     */
    @Override
    public void authenticationFailed(String errorMessage) {
        showErrorMessage();
    }

    @Override
    public void authenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        showSuccessfulPayment();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the fingerprint listener when the user leaves with back.
        if (fingerprintHandler != null) {
            fingerprintHandler.cancel();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cancelling here covers every exit through finish, including the success path.
        if (fingerprintHandler != null) {
            fingerprintHandler.cancel();
        }
    }
}
