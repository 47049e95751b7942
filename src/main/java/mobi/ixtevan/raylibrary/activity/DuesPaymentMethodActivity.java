/*
 * A payment-method screen that loads the user's saved cards for the active domain and shows the
 * default one. postGUI fetches the cards and then attaches the change link, which opens the card
 * list. The wallet row and its separator are hidden as soon as the views are bound, and the card
 * row is hidden when no card is available.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.CreditCardHandler;
import mobi.ixtevan.raylibrary.object.CreditCard;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

public class DuesPaymentMethodActivity extends RayBaseActivity {

    private FFButton payDuesButton;
    private RelativeLayout walletLayout;
    private FFTextView changeTextView;
    private View walletSeparator;
    private View visaSeparatorView;
    private RelativeLayout payWithVisaLayout;
    private FFTextView cardNumberTextView;
    private RelativeLayout newCreditCardLayout;
    /**
     * Null until the first successful fetch; after that it holds the handler's card list.
     */
    private ArrayList<CreditCard> creditCards;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        payDuesButton = (FFButton) findViewById(R.id.btn_confirm);
        walletLayout = (RelativeLayout) findViewById(R.id.layout_wallet);
        changeTextView = (FFTextView) findViewById(R.id.textView_change);
        walletSeparator = findViewById(R.id.view_wallet_separator);
        visaSeparatorView = findViewById(R.id.view_visa_separator);
        payWithVisaLayout = (RelativeLayout) findViewById(R.id.layout_pay_with_visa);
        cardNumberTextView = (FFTextView) findViewById(R.id.textView_card_number);
        newCreditCardLayout = (RelativeLayout) findViewById(R.id.layout_new_credit_card);
        // Wallet payment is not offered on this screen: its row and separator are hidden right
        // after binding.
        walletLayout.setVisibility(View.GONE);
        walletSeparator.setVisibility(View.GONE);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        getCreditCards();
        setListeners();
    }

    public void getCreditCards() {
        Petition.getCreditCard(mContext, DomainManager.getActiveDomainId()).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object data, boolean pullToRefresh) {
                CreditCardHandler creditCardHandler = (CreditCardHandler) data;
                creditCards = creditCardHandler.getCardsList();
                // A stored default card is kept only if the fetched list still contains it, by
                // CreditCard equality; otherwise the first fetched card becomes the default. An
                // empty list clears the default and hides the card row and its separator.
                if (creditCards.size() != 0) {
                    CreditCard defaultCard = S.prefs.getDefaultCreditCard();
                    if (defaultCard != null && creditCards.contains(defaultCard)) {
                        S.prefs.setDefaultCreditCard(defaultCard);
                    } else {
                        S.prefs.setDefaultCreditCard(creditCards.get(0));
                    }
                    // Runs after the default is set, so the card number shown matches the default
                    // just chosen.
                    checkToShowDefualtCreditCard();
                } else {
                    S.prefs.setDefaultCreditCard(null);
                    payWithVisaLayout.setVisibility(View.GONE);
                    visaSeparatorView.setVisibility(View.GONE);
                }
            }
        }).run();
    }

    private void setListeners() {
        changeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent creditCardActivityIntent = new Intent(mContext, CreditCardActivity.class);
                // Passes the current list, which is still null if the link is tapped before the
                // fetch succeeds.
                creditCardActivityIntent.putExtra("CREDIT_CARDS", creditCards);
                startActivity(creditCardActivityIntent);
            }
        });
    }

    /**
     * Shows the default card's number, or hides the card row and its separator when there is none.
     */
    private void checkToShowDefualtCreditCard() {
        CreditCard defaultCard = S.prefs.getDefaultCreditCard();
        if (defaultCard != null) {
            cardNumberTextView.setText(defaultCard.getNumber());
        } else {
            payWithVisaLayout.setVisibility(View.GONE);
            visaSeparatorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.payment_method), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_dues_payment_method;
    }
}
