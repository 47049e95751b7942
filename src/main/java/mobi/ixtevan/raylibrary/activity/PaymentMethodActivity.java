/*
 * Abstract base for a payment-method picker with rows for cash, card on delivery, a saved card, a
 * new card and a wallet. Each row is backed by its own radio button, and the confirm tap is
 * dispatched to abstract hooks that subclasses implement. postGUI starts a request for the user's
 * saved cards in the active domain. Its response picks a default card, shows or hides the
 * saved-card row, and then calls checkType. getOrderId sends the public fields orderType, total,
 * currency, entityType and entityId, so these must be assigned before it is called. A card picked
 * in CreditCardActivity replaces the shown card through onActivityResult.
 */
package mobi.ixtevan.raylibrary.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.CreditCardHandler;
import mobi.ixtevan.raylibrary.comm.handlers.OrderHandler;
import mobi.ixtevan.raylibrary.object.CreditCard;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public abstract class PaymentMethodActivity extends RayBaseActivity {

    /**
     * Keys passed to setItem, each mapped to one radio button; the two public ones let code
     * outside this class select those rows too.
     */
    private static final String CASH = "1";
    private static final String CREDIT_CARD = "2";
    public static final String IN_APP_CREDIT_CARD = "3";
    private static final String IN_APP_WALLET = "4";
    public static final String IN_APP_NEW_CREDIT_CARD = "5";

    /**
     * Request code for CreditCardActivity; onActivityResult acts only on results carrying it.
     */
    private static final int CARD_CARD_RESPONSE = 117;

    public RelativeLayout payWithVisaLayout,newCreditCardLayout,creditCardLayout,walletLayout,cashLayout;

    /**
     * setItem keeps at most one of these checked by clearing all five before checking one.
     */
    public RadioButton cashRadioButton,walletRadioButton,creditCardRadioButton,newCardRadioButton,visaRadioButton;

    public View walletSeparator,visaSeparatorView,cashSeparator;

    public TextView inAppSeperatorTextView;

    /**
     * Request parameters read by getOrderId; until assigned, the strings are null and total is
     * 0.0.
     */
    public String orderType;

    public double total;

    public String currency;

    public String entityType;

    public String entityId;

    /**
     * Null until the card request succeeds, so a tap on change before then passes a null extra to
     * CreditCardActivity.
     */
    private ArrayList<CreditCard> creditCards;
    /**
     * Set only by checkToShowCreditCard with a non-null card, and handed to payViaOldCreditCard on
     * confirm.
     */
    private CreditCard chosenCreditCard;

    protected FFTextView cardNumberTextView,onSpotTextView,changeTextView;

    private FFImageView typeOfDefaultCreditCardImageView;

    public FFButton confirmButton;

    @Override
    protected ToolbarConfig toolbarConfig()
    {
        return new ToolbarConfig(getResources().getString(R.string.payment_method), RayToolbar.Type.SUB, true);
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        inAppSeperatorTextView = (TextView) findViewById(R.id.inApp_seperator_textView);

        pageName = "Payment Method List";

        cashLayout= (RelativeLayout) findViewById(R.id.layout_cash);
        walletLayout=(RelativeLayout)findViewById(R.id.layout_wallet);
        changeTextView = (FFTextView) findViewById(R.id.textView_change);
        creditCardLayout=(RelativeLayout)findViewById(R.id.layout_credit_card);
        payWithVisaLayout=(RelativeLayout)findViewById(R.id.layout_pay_with_visa);
        newCreditCardLayout = (RelativeLayout) findViewById(R.id.layout_new_credit_card);
        walletSeparator = findViewById(R.id.view_wallet_separator);
        cardNumberTextView = (FFTextView) findViewById(R.id.textView_card_number);
        visaSeparatorView = findViewById(R.id.view_visa_separator);
        cashSeparator = findViewById(R.id.cash_separator);
        onSpotTextView = (FFTextView) findViewById(R.id.textView_on_spot);

        cashRadioButton=(RadioButton) findViewById(R.id.radio_button_cash);
        visaRadioButton=(RadioButton) findViewById(R.id.radio_button_visa);
        walletRadioButton=(RadioButton) findViewById(R.id.radio_button_wallet);
        creditCardRadioButton=(RadioButton) findViewById(R.id.radio_button_credit_card);
        newCardRadioButton=(RadioButton)findViewById(R.id.radio_button_new_card);
        confirmButton=(FFButton)findViewById(R.id.btn_confirm);

        typeOfDefaultCreditCardImageView = (FFImageView) findViewById(R.id.imageView_pay_with_visa);

        // All radio buttons start visible. The wallet row and saved-card row start hidden, and the
        // saved-card row is shown later only when a default card exists.
        cashRadioButton.setVisibility(View.VISIBLE);
        visaRadioButton.setVisibility(View.VISIBLE);
        walletRadioButton.setVisibility(View.VISIBLE);
        creditCardRadioButton.setVisibility(View.VISIBLE);
        newCardRadioButton.setVisibility(View.VISIBLE);

        walletLayout.setVisibility(View.GONE);
        walletSeparator.setVisibility(View.GONE);

        payWithVisaLayout.setVisibility(View.GONE);
        visaSeparatorView.setVisibility(View.GONE);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // setPaymentMethod and setItemsListener are called as soon as run() returns, while
        // checkType is called only from the card response listener.
        getCreditCards();

        setPaymentMethod();
        setItemsListener();
    }


    public void getCreditCards(){
        Petition.getCreditCard(mContext, DomainManager.getActiveDomainId())
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object response, boolean
                            isExpiredFromGoogleServer) {
                        CreditCardHandler creditCardHandler = (CreditCardHandler) response;

                        creditCards = creditCardHandler.getCardsList();


                        // Keep the stored default card if it is still in the list, else use the first card
                        if (creditCards.size() != 0) {
                            // List.contains relies on CreditCard.equals; for example, a stored
                            // default X with cards [A, X] keeps X, but with cards [A, B] A becomes
                            // the default.
                            final CreditCard defaultCreditCard = S.prefs.getDefaultCreditCard();
                            if (defaultCreditCard != null && creditCards.contains(defaultCreditCard)) {
                                S.prefs.setDefaultCreditCard(defaultCreditCard);
                            } else {
                                S.prefs.setDefaultCreditCard(creditCards.get(0));
                            }
                        } else
                            S.prefs.setDefaultCreditCard(null);



                        // Reads back the stored default, which is null when the list was empty, so
                        // with no cards the saved-card row is hidden.
                        checkToShowCreditCard(S.prefs.getDefaultCreditCard());

                        // In this class, checkType is reached only after a successful card
                        // response.
                        checkType();
                    }
                }).run();


    }


    /**
     * A non-null card becomes chosenCreditCard and fills the saved-card row. Null hides the row
     * but leaves any earlier chosenCreditCard in place.
     */
    private void checkToShowCreditCard(CreditCard card) {
        if (card != null) {
            chosenCreditCard = card;
            cardNumberTextView.setText(card.getNumber());
            payWithVisaLayout.setVisibility(View.VISIBLE);
            visaSeparatorView.setVisibility(View.VISIBLE);
            typeOfDefaultCreditCardImageView.setImageDrawable(getCreditCardDrawable(card.getBrand()));
        } else {
            payWithVisaLayout.setVisibility(View.GONE);
            visaSeparatorView.setVisibility(View.GONE);
        }
    }

    /**
     * Only "VISA" and "MASTERCARD" get icons; any other brand returns null, which clears the
     * image. A null Brand throws NullPointerException, since a switch on a null String does.
     */
    private Drawable getCreditCardDrawable(String Brand) {
        Drawable creditCardDrawable = null;
        switch (Brand) {
            case "VISA":
                creditCardDrawable = mContext.getResources().getDrawable(R.drawable.visa_card);
                break;
            case "MASTERCARD":
                creditCardDrawable = mContext.getResources().getDrawable(R.drawable.mastercard);
                break;
        }

        return creditCardDrawable;
    }

    /**
     * Called once the saved-card response has been handled and the default card shown.
     */
    public abstract void checkType();

    /**
     * Called once from postGUI, right after the card request is started.
     */
    public abstract void setPaymentMethod();

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Requests an order id built from the public order fields and the active domain id. On success
     * the id goes to openCreditCardWebView; in this class only the success path is handled.
     */
    public void getOrderId(){
        Petition.getOrderId(mContext,DomainManager.getActiveDomainId() , orderType, total, currency, entityType, entityId)
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object response, boolean
                            isExpiredFromGoogleServer) {

                        OrderHandler orderHandler= (OrderHandler) response;

                        openCreditCardWebView(orderHandler.getOrderId());

                    }
                }).run();
    }

    /**
     * The four hooks below are called from the confirm button, depending on which radio button is
     * checked.
     */
    public abstract void openCreditCardWebView(String order);
    public abstract void payViaNewCard();
    public abstract void payViaOldCreditCard(CreditCard chosenCreditCard);
    public abstract void payCashOrDeliverCreditCard(String paymentMethod);

    /**
     * Each row layout and its radio button call setItem with the same key, so tapping either one
     * selects that method.
     */
    public void setItemsListener(){
        cashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItem(CASH);
            }
        });

        cashRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItem(CASH);
            }
        });

        creditCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItem(CREDIT_CARD);
            }
        });

        creditCardRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItem(CREDIT_CARD);
            }
        });

        walletLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItem(IN_APP_WALLET);
            }
        });

        walletRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItem(IN_APP_WALLET);
            }
        });

        payWithVisaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItem(IN_APP_CREDIT_CARD);
            }
        });

        visaRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItem(IN_APP_CREDIT_CARD);
            }
        });

        newCreditCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItem(IN_APP_NEW_CREDIT_CARD);
            }
        });

        newCardRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setItem(IN_APP_NEW_CREDIT_CARD);
            }
        });
        // Opens the card chooser with the current list; its reply is handled in onActivityResult
        // under CARD_CARD_RESPONSE.
        changeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CreditCardActivity.class);
                intent.putExtra("CREDIT_CARDS", creditCards);
                startActivityForResult(intent, CARD_CARD_RESPONSE);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cash and card on delivery both call the same hook with an empty argument. Only
                // the four named choices go on to a hook; any other state, including a checked
                // wallet button or no choice at all, shows the warning dialog.
                if (cashRadioButton.isChecked() || creditCardRadioButton.isChecked())
                    payCashOrDeliverCreditCard("");
                else if(newCardRadioButton.isChecked())
                    payViaNewCard();
                else if(visaRadioButton.isChecked())
                    payViaOldCreditCard(chosenCreditCard);
                else {
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

                    alertDialog.setTitle(getString(R.string.warning));

                    alertDialog.setMessage(getString(R.string.select_a_payment_method));

                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });

                    alertDialog.show();
                }

            }
        });
    }

    /**
     * Clears every button, then checks the one matching the key; for example, setItem("2") leaves
     * only creditCardRadioButton checked. An unknown key leaves all of them unchecked.
     */
    public void setItem(String selectedItem) {

        resetRadioButton();
        switch (selectedItem) {
            case CASH:
                cashRadioButton.setChecked(true);
                break;
            case CREDIT_CARD:
                creditCardRadioButton.setChecked(true);
                break;
            case IN_APP_CREDIT_CARD:
                visaRadioButton.setChecked(true);
                break;
            case IN_APP_WALLET:
                walletRadioButton.setChecked(true);
                break;
            case IN_APP_NEW_CREDIT_CARD:
                newCardRadioButton.setChecked(true);
                break;
        }
    }

    private void resetRadioButton() {
        cashRadioButton.setChecked(false);
        creditCardRadioButton.setChecked(false);
        visaRadioButton.setChecked(false);
        walletRadioButton.setChecked(false);
        newCardRadioButton.setChecked(false);


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts on the CREDIT_CARD extra alone, whatever resultCode is. The pick changes only this
        // screen and not the default card stored in S.prefs.
        if (requestCode == CARD_CARD_RESPONSE && data != null) {
            CreditCard creditCard = (CreditCard) data.getSerializableExtra("CREDIT_CARD");
            if (creditCard != null) {
                checkToShowCreditCard(creditCard);
            }
        }
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_payment_method;
    }
}
