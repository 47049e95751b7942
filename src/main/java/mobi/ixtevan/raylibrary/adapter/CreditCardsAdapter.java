/*
 * Shows a list of credit cards in a RecyclerView. Each row has the issuer, expiry, spaced card
 * number, a brand logo, and one of seven background images picked by row position. Tapping a row
 * hands its card to the CreditCardActivity through sendCreditCard. The settings icon opens a
 * dialog that can make the card the default, saved through S.prefs, or lead to a second dialog
 * that confirms deletion through deleteCard. Every bind reads the default card from S.prefs, so
 * after the default changes the adapter calls notifyDataSetChanged to redraw all rows.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.CreditCardActivity;
import mobi.ixtevan.raylibrary.object.CreditCard;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class CreditCardsAdapter extends RecyclerView.Adapter<CreditCardsAdapter.ViewHolder> {

    /**
     * Used for resources and also cast to CreditCardActivity in openPaymentActivity, so it must be
     * that activity for row taps to reach sendCreditCard.
     */
    private Context mContext;
    /**
     * Filled by copying in the constructor, so later changes to the list passed in do not appear
     * here.
     */
    private List<CreditCard> creditCards = new ArrayList<>();
    /**
     * Background images cycled through by row position in onBindViewHolder.
     */
    private List<Integer> creditCardDrawable;
    /**
     * Receives the delete request from the confirmation dialog.
     */
    private CreditCardActivity creditCardActivity;

    public CreditCardsAdapter(CreditCardActivity creditCardActivity, Context mContext, List<CreditCard> creditCards) {
        this.mContext = mContext;
        this.creditCardActivity = creditCardActivity;
        this.creditCards.addAll(creditCards);

        creditCardDrawable = Arrays.asList(R.drawable.creditcard_1, R.drawable.creditcard_2, R.drawable.creditcard_3, R.drawable.creditcard_4, R.drawable.creditcard_5, R.drawable.creditcard_6, R.drawable.creditcard_7);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_credit_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {

        final CreditCard creditCard = creditCards.get(i);
        // Picks a background by wrapping the position over the seven images: row 9 gives 9 % 7 =
        // 2, the third image, and rows 0 and 7 share the first.
        int j = i % creditCardDrawable.size();
        holder.nameTextView.setText(creditCard.getIssuer());
        holder.valueValidUntilTextView.setText(creditCard.getExpiry());
        holder.lastCreditCardNumberTextView.setText(getCreditCardNumberWithSpace(creditCard.getNumber()));
        // Brands other than MASTERCARD and VISA give a null drawable, which leaves the image view
        // empty.
        holder.cardTypeImageView.setImageDrawable(getCreditCardDrawable(creditCard.getBrand()));
        holder.creditCardLayout.setBackground(mContext.getResources().getDrawable(creditCardDrawable.get(j)));

        // Listeners are set on every bind because holders are recycled and must not keep the
        // previous row's card.
        holder.creditCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPaymentActivity(creditCard);
            }
        });
        holder.settingsImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettingsDialog(creditCard);
            }
        });

        checkDefaultCreditCard(creditCard, holder.defaultTextView);
    }

    @Override
    public int getItemCount() {
        return creditCards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the default, so all rows share one view type and the single
        // item_credit_card layout.
        return super.getItemViewType(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout creditCardLayout;
        private FFImageView settingsImageView;
        private FFTextView defaultTextView;
        private FFTextView lastCreditCardNumberTextView;
        private FFTextView currencyValueTextView;
        private FFTextView valueValidUntilTextView;
        private FFTextView nameTextView;
        private FFImageView cardTypeImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            creditCardLayout = (RelativeLayout) itemView.findViewById(R.id.layout_credit_card);
            defaultTextView = (FFTextView) itemView.findViewById(R.id.textView_default);
            settingsImageView = (FFImageView) itemView.findViewById(R.id.imageView_settings);
            lastCreditCardNumberTextView = (FFTextView) itemView.findViewById(R.id.textView_credit_card_number);
            valueValidUntilTextView = (FFTextView) itemView.findViewById(R.id.textView_valid_until_value);
            currencyValueTextView = (FFTextView) itemView.findViewById(R.id.textView_currency_value);
            nameTextView = (FFTextView) itemView.findViewById(R.id.textView_name);
            cardTypeImageView = (FFImageView) itemView.findViewById(R.id.imageView_card_type);
        }
    }

    /**
     * Matches the brand string exactly, case included, so a value such as "Visa" falls through to
     * null. A null brand makes the string switch throw NullPointerException.
     */
    private Drawable getCreditCardDrawable(String creditCardBrand) {
        switch (creditCardBrand) {
            case "MASTERCARD":
                return mContext.getResources().getDrawable(R.drawable.mastercard_white);
            case "VISA":
                return mContext.getResources().getDrawable(R.drawable.visa_card);
        }
        return null;
    }

    /**
     * Inserts four spaces after every group of four characters. The index steps by 8 because each
     * insertion adds 4 characters, so the next gap sits 4 digits past the previous one. For
     * 1111222233334444 the inserts land at 4, 12 and 20, giving four groups split by four spaces.
     * At 28 the loop stops because the length is now 28, so no trailing spaces are added. A number
     * of four or fewer characters comes back unchanged.
     */
    public String getCreditCardNumberWithSpace(String creditCardNumber) {
        StringBuilder creditCardNumberBuilder = new StringBuilder(creditCardNumber);
        int numberSpaceCount = 4;
        for (int i = 4; i < creditCardNumberBuilder.length(); i += 4 + numberSpaceCount) {
            creditCardNumberBuilder.insert(i, "    ");
        }
        return creditCardNumberBuilder.toString();
    }

    private void checkDefaultCreditCard(CreditCard card, FFTextView defaultTextView) {
        // Shows the default label only when this card's id equals the id of the card stored as
        // default in S.prefs.
        if (S.prefs.getDefaultCreditCard().getId().equals(card.getId())) {
            defaultTextView.setVisibility(View.VISIBLE);
        } else {
            defaultTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the tapped card to the hosting activity.
     */
    private void openPaymentActivity(CreditCard card) {
        ((CreditCardActivity) mContext).sendCreditCard(card);
    }

    /**
     * Builds the per-card settings dialog from popup_card_settings, with a make-default option, a
     * delete option and the card number as heading.
     */
    private void openSettingsDialog(final CreditCard creditCard) {
        View creditCardSettingsPopupView = LayoutInflater.from(mContext).inflate(R.layout.popup_card_settings, null);

        final AlertDialog popupSettingsDialog = new AlertDialog.Builder(mContext).create();
        popupSettingsDialog.setView(creditCardSettingsPopupView);

        FFTextView makeDefaultTextView = (FFTextView) creditCardSettingsPopupView.findViewById(R.id.textView_make_default_card);

        // A card that is already the default gets no make-default option.
        if (S.prefs.getDefaultCreditCard().getId().equals(creditCard.getId())) {
            makeDefaultTextView.setVisibility(View.GONE);
        } else {
            makeDefaultTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    S.prefs.setDefaultCreditCard(creditCard);
                    // Rebinds every row so the default label moves from the old card to the new
                    // one.
                    notifyDataSetChanged();
                    popupSettingsDialog.dismiss();
                }
            });
        }

        View deleteCardTextView = creditCardSettingsPopupView.findViewById(R.id.textView_delete_card);
        deleteCardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the delete confirmation, then closes this dialog; each tap on the settings
                // icon builds a fresh dialog.
                showPopupDeleteCard(creditCard);
                popupSettingsDialog.dismiss();
            }
        });

        FFTextView creditCardNameTextView = (FFTextView) creditCardSettingsPopupView.findViewById(R.id.textView_credit_card_name);
        // Fills the card_v1 string resource with the card number.
        creditCardNameTextView.setText(mContext.getString(R.string.card_v1, creditCard.getNumber()));

        popupSettingsDialog.show();
    }

    /**
     * Confirmation dialog. Cancel only closes it. Delete passes the card to
     * creditCardActivity.deleteCard and closes it; the adapter's own list is not touched here.
     */
    private void showPopupDeleteCard(final CreditCard cardToDelete) {
        View deleteCardPopupView = LayoutInflater.from(mContext).inflate(R.layout.popup_delete_card, null);

        final AlertDialog popupDeleteDialog = new AlertDialog.Builder(mContext).create();
        popupDeleteDialog.setView(deleteCardPopupView);

        View cancelCardTextView = deleteCardPopupView.findViewById(R.id.textView_cancel_card);
        cancelCardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupDeleteDialog.dismiss();
            }
        });

        View deleteCardTextView = deleteCardPopupView.findViewById(R.id.textView_delete_card);
        deleteCardTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creditCardActivity.deleteCard(cardToDelete);
                popupDeleteDialog.dismiss();
            }
        });

        popupDeleteDialog.show();
    }
}
