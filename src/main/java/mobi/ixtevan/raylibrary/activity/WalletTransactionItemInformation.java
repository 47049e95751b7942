/*
 * Shows the details of one wallet transaction passed as a serialized TRANSACTION extra. preGUI
 * reads the transaction and GUI binds the six text views. postGUI fills them, formatting the date
 * and the amounts with currency prefixes and hiding the reference row when there is none.
 */
package mobi.ixtevan.raylibrary.activity;

import android.os.Bundle;
import android.view.View;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.WalletTransaction;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

public class WalletTransactionItemInformation extends RayBaseActivity
{
  private FFTextView dateTextView;

  private FFTextView amountTextView;

  private FFTextView descriptionTextView;

  private FFTextView referenceNumberTextView;

  private FFTextView remainingBalanceTextView;

  private FFTextView typeTextView;

  /**
   * Read from the intent with no null check, so callers must supply the extra.
   */
  private WalletTransaction transaction;

  @Override
  public void preGUI(Bundle savedInstanceState)
  {
    super.preGUI(savedInstanceState);

    transaction = (WalletTransaction) getIntent().getSerializableExtra("TRANSACTION");
  }

  @Override
  public void GUI(Bundle savedInstanceState)
  {
    super.GUI(savedInstanceState);

    typeTextView = findViewById(R.id.textView_type);
    dateTextView = findViewById(R.id.textView_date);
    amountTextView = findViewById(R.id.textView_amount);
    descriptionTextView = findViewById(R.id.textView_description);
    referenceNumberTextView = findViewById(R.id.textView_reference_number);
    remainingBalanceTextView = findViewById(R.id.textView_remaining_balance);
  }

  @Override
  public void postGUI(Bundle savedInstanceState)
  {
    super.postGUI(savedInstanceState);

    typeTextView.setText(transaction.getType());

    // Multiplying by the long literal 1000L keeps the product in long arithmetic, so even an int
    // date of 2,000,000,000 becomes 2,000,000,000,000 instead of overflowing.
    dateTextView.setText(S.utils.getFormattedTimeString(transaction.getDate() * 1000L, "MMM dd, yyyy"));

    // The currency string is prepended, with no space, to the amount that prefs formats for that
    // currency.
    amountTextView.setText(transaction.getCurrency() + S.prefs.getFormatterPrice(transaction.getCurrency(), transaction.getAmount()));

    descriptionTextView.setText(transaction.getMemo());

    // Both a null and an empty reference hide the row entirely rather than showing a blank value.
    if(transaction.getReference() != null && !transaction.getReference().equals(""))
    {
      referenceNumberTextView.setText(transaction.getReference());
    }
    else
    {
      referenceNumberTextView.setVisibility(View.GONE);
    }

    // The remaining balance uses the source currency and source balance, not the transaction's own
    // currency and amount.
    remainingBalanceTextView.setText(transaction.getSrcCurrency() +
        S.prefs.getFormatterPrice(transaction.getSrcCurrency(), transaction.getSrcBalance()));
  }

  @Override
  protected ToolbarConfig toolbarConfig()
  {
    return new ToolbarConfig(getString(R.string.transaction_details), RayToolbar.Type.SUB, true);
  }

  @Override
  public int getContentView(Bundle savedInstanceState)
  {
    return R.layout.activity_wallet_transaction_details;
  }
}
