/*
 * Lists the user's saved payment cards and keeps the stored default card in step with that list.
 * Cards come from the CREDIT_CARDS extra when it is present, and otherwise from a server request
 * for the active domain. An empty list shows the no-cards message and clears the default. A
 * non-empty list shows the RecyclerView and settles the default. The adapter is given this
 * activity. deleteCard removes a card on the server and rechecks the list, and sendCreditCard
 * returns a chosen card to the caller and closes.
 */
package mobi.ixtevan.raylibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.CreditCardsAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.CreditCardHandler;
import mobi.ixtevan.raylibrary.object.CreditCard;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;


public class CreditCardActivity extends RayBaseActivity  {

    private RecyclerView creditCardRecyclerView;

    private CreditCardsAdapter creditCardsAdapter;

    /**
     * Stays null until preGUI finds the extra or the fetch succeeds. A null value is what makes
     * checkCreditCards fetch from the server.
     */
    private List<CreditCard> creditCards;

    private FFTextView noCardsAvailableTextView;
    private FFTextView noCreditIcon;

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_credit_card;
    }

    @Override
    public String getGANAme() {
        return "Credit Cards List";
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        if(getIntent().hasExtra("CREDIT_CARDS")){
            creditCards= (ArrayList<CreditCard>) getIntent().getSerializableExtra("CREDIT_CARDS");
        }
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);


        noCardsAvailableTextView = (FFTextView) findViewById(R.id.textView_no_cards_available);
        creditCardRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_credit_card);
        noCreditIcon= (FFTextView) findViewById(R.id.text_view_no_credit_icon);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);


        checkCreditCards();
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.debit_credit_cards) , RayToolbar.Type.SUB, true);
    }

    /**
     * Null fetches, empty shows the empty state, and otherwise the list is shown and the default
     * is settled. For example, with a stored default B and cards [A, C], the default becomes A;
     * with cards [A, B] it stays B. contains compares with CreditCard.equals.
     */
    public void checkCreditCards() {
        if(creditCards==null){
            getCreditCards();
        }else  if (creditCards.size() == 0) {
            hideCreditCardsAdapter();
            S.prefs.setDefaultCreditCard(null);
        } else {
            showCreditCardsAdapter();
            CreditCard creditCard = S.prefs.getDefaultCreditCard();
            // keep the stored default if it is still listed, otherwise fall back to the first card
            if (creditCard != null && creditCards.contains(creditCard)) {
                S.prefs.setDefaultCreditCard(creditCard);
            } else {
                S.prefs.setDefaultCreditCard(creditCards.get(0));

            }
        }
    }

    public void getCreditCards() {
        // The success path casts the result to CreditCardHandler and repeats the empty and default
        // logic of checkCreditCards inline. Here the list is shown only after the default is
        // settled.
        Petition.getCreditCard(mContext, DomainManager.getActiveDomainId())
                .setPetitionListener(new PetitionListener(this) {
                    @Override
                    public void onSuccessful(Object data, boolean fromCache) {
                        CreditCardHandler creditCardHandler = (CreditCardHandler) data;
                        // The field now holds the handler's list, so later deletions edit this
                        // list.
                        creditCards = creditCardHandler.getCardsList();

                        if (creditCards.size() == 0) {
                            hideCreditCardsAdapter();
                            S.prefs.setDefaultCreditCard(null);
                        } else {
                            CreditCard creditCard = S.prefs.getDefaultCreditCard();
                            if (creditCard != null && creditCards.contains(creditCard)) {
                                S.prefs.setDefaultCreditCard(creditCard);
                            } else {
                                S.prefs.setDefaultCreditCard(creditCards.get(0));

                            }
                            showCreditCardsAdapter();
                        }

                    }


                }).run();
    }

    private void showCreditCardsAdapter() {
        noCardsAvailableTextView.setVisibility(View.GONE);
        creditCardRecyclerView.setVisibility(View.VISIBLE);

        // A new adapter and layout manager are set each time this runs, including after every
        // deletion that leaves cards.
        creditCardsAdapter = new CreditCardsAdapter(this,mContext,creditCards);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        creditCardRecyclerView.setLayoutManager(layoutManager);

        creditCardRecyclerView.setAdapter(creditCardsAdapter);
    }

    /**
     * Swaps the list for the empty-state text and icon.
     */
    private void hideCreditCardsAdapter() {

        creditCardRecyclerView.setVisibility(View.GONE);
        noCardsAvailableTextView.setVisibility(View.VISIBLE);
        noCreditIcon.setVisibility(View.VISIBLE);
    }

    /**
     * After the server confirms, the card is removed from the local list by equality and the
     * adapter is notified. A confirmation screen is then started, and the list is rechecked.
     * Deleting the last card switches to the empty state and clears the default. Deleting the
     * default card moves the default to the first remaining card.
     */
    public void deleteCard(final CreditCard creditCard) {
        Petition.deleteCreditCard(mContext, DomainManager.getActiveDomainId(),creditCard.getId())
                .setPetitionListener(new PetitionListener((Activity) mContext) {
                    @Override
                    public void onSuccessful(Object data, boolean fromCache) {
                        creditCards.remove(creditCard);
                        creditCardsAdapter.notifyDataSetChanged();

                        Intent intent =new Intent(mContext,CardSuccessfullyDeletedActivity.class);
                        mContext.startActivity(intent);

                        checkCreditCards();
                    }
                }).run();
        }

    /**
     * Reuses the launching Intent as the result data. The caller therefore gets back every extra
     * it sent, such as CREDIT_CARDS, alongside CREDIT_CARD.
     */
    public void sendCreditCard(CreditCard creditCard){

        Intent intent = getIntent();
        intent.putExtra("CREDIT_CARD", creditCard);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
