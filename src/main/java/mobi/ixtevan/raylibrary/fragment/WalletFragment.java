/*
 * Shows the wallet of the active domain and its actions. Each resume sends a getWallet request;
 * when the reply arrives while the fragment is still attached, the WalletHandler is kept in
 * walletHandler and showWallet fills the balance, the transaction list and the visible actions
 * from it. The click listeners and openTermsAndConditions read that same field, so they always act
 * on the latest reply. Closing the wallet takes three steps: a confirmation dialog, a closeWallet
 * request, and then the PIN screen with the payout data from the reply.
 */
package mobi.ixtevan.raylibrary.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.PinCodeAndFingerPrintActivity;
import mobi.ixtevan.raylibrary.activity.WalletCreditCardTopUpActivity;
import mobi.ixtevan.raylibrary.activity.WalletExportTransactionHistoryActivity;
import mobi.ixtevan.raylibrary.activity.WalletForgotPassword;
import mobi.ixtevan.raylibrary.activity.WalletPayMerchantActivity;
import mobi.ixtevan.raylibrary.activity.WalletSecurity;
import mobi.ixtevan.raylibrary.activity.WalletTermsAndConditionsActivity;
import mobi.ixtevan.raylibrary.activity.WalletTopUpLocationsActivity;
import mobi.ixtevan.raylibrary.adapter.WalletTransactionsAdapter;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseFragment;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.CloseWalletHandler;
import mobi.ixtevan.raylibrary.comm.handlers.WalletHandler;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.WalletTransaction;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.ui.FFTextView;

/**
 * Wallet home: balance and transactions, pay a merchant, top up, export the history, terms and conditions,
 * security PIN and closing the wallet.
 */
public class WalletFragment extends RayBaseFragment {

    // DATA
    private WalletHandler walletHandler;
    /**
     * The adapter holds this same list instance, so showWallet refills it in place instead of
     * replacing it.
     */
    private ArrayList<WalletTransaction> transactions = new ArrayList<>();
    private WalletTransactionsAdapter transactionsAdapter;
    // the terms / PIN setup are proposed once, when the wallet is first shown
    private boolean policyChecked;

    // views
    private FFTextView balanceTextView, walletInfoTextView, noTransactionsTextView, payMerchantTextView,
            creditCardTopUpTextView, topUpLocationsTextView, exportTransactionHistoryTextView, changePinTextView,
            forgotPinTextView, termsAndConditionsTextView, closeWalletTextView;
    private LinearLayout walletActionsLayout;
    private RecyclerView transactionsRecyclerView;

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_wallet;
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        // The base call sets up the RayToolbar from toolbarConfig() before the wallet views are
        // looked up.
        super.GUI(savedInstanceState);

        balanceTextView = (FFTextView) findViewById(R.id.textView_balance);
        walletInfoTextView = (FFTextView) findViewById(R.id.textView_wallet_info);
        walletActionsLayout = (LinearLayout) findViewById(R.id.layout_wallet_actions);
        payMerchantTextView = (FFTextView) findViewById(R.id.textView_pay_merchant);
        creditCardTopUpTextView = (FFTextView) findViewById(R.id.textView_credit_card_top_up);
        topUpLocationsTextView = (FFTextView) findViewById(R.id.textView_top_up_locations);
        exportTransactionHistoryTextView = (FFTextView) findViewById(R.id.textView_export_transaction_history);
        changePinTextView = (FFTextView) findViewById(R.id.textView_change_pin);
        forgotPinTextView = (FFTextView) findViewById(R.id.textView_forgot_pin);
        termsAndConditionsTextView = (FFTextView) findViewById(R.id.textView_terms_and_conditions);
        closeWalletTextView = (FFTextView) findViewById(R.id.textView_close_wallet);
        transactionsRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_transactions);
        noTransactionsTextView = (FFTextView) findViewById(R.id.textView_no_transactions);

        // Built over the transactions field itself, so later only a clear, an addAll and a notify
        // are needed.
        transactionsAdapter = new WalletTransactionsAdapter(mContext, transactions);
        transactionsRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        transactionsRecyclerView.setAdapter(transactionsAdapter);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        payMerchantTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WalletPayMerchantActivity.class);
                // The currency is read from walletHandler when the click happens, so it comes from
                // the most recent reply.
                intent.putExtra("CURRENCY", walletHandler.getCurrency());
                startActivity(intent);
            }
        });
        creditCardTopUpTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WalletCreditCardTopUpActivity.class);
                intent.putExtra("CURRENCY", walletHandler.getCurrency());
                startActivity(intent);
            }
        });
        topUpLocationsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, WalletTopUpLocationsActivity.class));
            }
        });
        exportTransactionHistoryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, WalletExportTransactionHistoryActivity.class));
            }
        });
        changePinTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WalletSecurity.class);
                // With this flag, WalletSecurity is opened to change the PIN; the first-time setup
                // in showWallet starts the same screen without the extra.
                intent.putExtra("CHANGE_SECURITY_PIN", true);
                startActivity(intent);
            }
        });
        forgotPinTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, WalletForgotPassword.class));
            }
        });
        termsAndConditionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsAndConditions();
            }
        });
        closeWalletTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCloseWallet();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new request goes out on every resume, including the return from any wallet screen
        // started here, and each reply redraws the whole screen.
        getWallet();
    }

    private void getWallet() {
        Petition.getWallet(mContext, DomainManager.getActiveDomainId()).setPetitionListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object output, boolean fromCache) {
                walletHandler = (WalletHandler) output;
                // The reply can arrive after the fragment is detached. The handler is still
                // stored, but the views are only touched while an activity is attached.
                if (getActivity() != null) {
                    showWallet();
                }
            }
        }).run();
    }

    private void showWallet() {
        String currency = walletHandler.getCurrency();
        // The balance is shown as the currency, a space, and the amount formatted by S.prefs for
        // that currency.
        balanceTextView.setText(currency + " " + S.prefs.getFormatterPrice(currency, walletHandler.getWallet().getBalance()));

        transactions.clear();
        transactions.addAll(walletHandler.getWallet().getSvaTransactions());
        transactionsAdapter.notifyDataSetChanged();
        // An empty list of transactions shows the no-transactions text in place of the list.
        noTransactionsTextView.setVisibility(transactions.size() == 0 ? View.VISIBLE : View.GONE);

        creditCardTopUpTextView.setVisibility(walletHandler.isAllowCreditCardTopUp() ? View.VISIBLE : View.GONE);
        topUpLocationsTextView.setVisibility(walletHandler.isAllowCashTopUp() ? View.VISIBLE : View.GONE);
        termsAndConditionsTextView.setVisibility(View.VISIBLE);

        // When the server asks for no acceptance, the local flag is set to accepted. A later reply
        // that asks for acceptance is then not counted as declined.
        if (!walletHandler.isShouldAcceptPolicy()) {
            S.prefs.setWalletPolicyAccepted(true);
        }
        // a user who had accepted a policy and did not accept the new one may only close the wallet
        boolean policyDeclined = walletHandler.isShouldAcceptPolicy() && !S.prefs.isWalletPolicyAccepted()
                && walletHandler.getWalletPolicy().getPolicy() != null;
        // The closed flag comes from S.prefs, not from this reply.
        boolean walletClosed = S.prefs.isWalletClosed();

        // A closed wallet takes priority over a declined policy. For example, with closed true and
        // declined true, only the closed info shows, and the close action is hidden as well.
        if (walletClosed) {
            walletInfoTextView.setText(R.string.wallet_closed_info);
            walletInfoTextView.setVisibility(View.VISIBLE);
            walletActionsLayout.setVisibility(View.GONE);
            closeWalletTextView.setVisibility(View.GONE);
        } else if (policyDeclined) {
            walletInfoTextView.setText(R.string.wallet_policy_declined_info);
            walletInfoTextView.setVisibility(View.VISIBLE);
            walletActionsLayout.setVisibility(View.GONE);
            closeWalletTextView.setVisibility(View.VISIBLE);
        } else {
            walletInfoTextView.setVisibility(View.GONE);
            walletActionsLayout.setVisibility(View.VISIBLE);
            closeWalletTextView.setVisibility(View.VISIBLE);
        }

        // policyChecked is an instance field, so this proposal runs on the first reply for this
        // fragment instance and not on later resumes. While the wallet is closed it is never set,
        // so the proposal waits until a reply finds the wallet open.
        if (!policyChecked && !walletClosed) {
            policyChecked = true;
            // A pending policy is opened for acceptance unless it counts as declined. A declined
            // user is left on the close-only screen.
            if (walletHandler.isShouldAcceptPolicy() && !policyDeclined) {
                openTermsAndConditions();
            } else if (!walletHandler.isShouldAcceptPolicy() && S.prefs.getWalletPinCode() == null) {
                startActivity(new Intent(mContext, WalletSecurity.class));
            }
        }
    }

    // the policy to accept when there is one, otherwise the accepted one, read only
    private void openTermsAndConditions() {
        // With acceptance required, the screen gets the new policy with the agree button shown.
        // Otherwise it gets the current policy, read only. LAST_POLICY is the current wallet
        // policy in both cases.
        boolean shouldAcceptPolicy = walletHandler.isShouldAcceptPolicy();
        Intent intent = new Intent(mContext, WalletTermsAndConditionsActivity.class);
        intent.putExtra("NEW_POLICY", shouldAcceptPolicy ? walletHandler.getNewPolicy() : walletHandler.getWalletPolicy());
        intent.putExtra("LAST_POLICY", walletHandler.getWalletPolicy());
        intent.putExtra("agree_button", shouldAcceptPolicy);
        startActivity(intent);
    }

    private void confirmCloseWallet() {
        // Nothing is sent until the user confirms; the No button just dismisses the dialog.
        new AlertDialog.Builder(mContext)
                .setMessage(R.string.wallet_close_confirm)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeWallet();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    // the remaining balance is paid out against a code, shown once the PIN is entered
    private void closeWallet() {
        // The reply carries the amount, the currency, a code, a QR url and how many seconds they
        // stay valid; all of them go to the PIN screen.
        Petition.closeWallet(mContext, DomainManager.getActiveDomainId()).setPetitionListener(new PetitionListener(getActivity()) {
            @Override
            public void onSuccessful(Object output, boolean fromCache) {
                // getString and startActivity need an attached fragment, so a late reply is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                CloseWalletHandler handler = (CloseWalletHandler) output;
                Intent intent = new Intent(mContext, PinCodeAndFingerPrintActivity.class);
                // TYPE CLOSE selects the closing flow of PinCodeAndFingerPrintActivity.
                intent.putExtra("TYPE", "CLOSE");
                intent.putExtra("TITLE", getString(R.string.close_wallet));
                intent.putExtra("AMOUNT", handler.getAmount());
                intent.putExtra("CURRENCY", handler.getCurrency());
                intent.putExtra("CODE", handler.getCode());
                intent.putExtra("QR_URL", handler.getQrUrl());
                intent.putExtra("SECONDS", handler.getSecondsValid());
                startActivity(intent);
            }
        }).run();
    }

    @Override
    public String getGANAme() {
        // This name is reported by RayBaseFragment on resume and when the page becomes visible.
        return "Wallet";
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        // The title is the display name of the wallet feature, shown on a SUB type toolbar.
        return new ToolbarConfig(Feature.getDisplayNameByName("wallet"), RayToolbar.Type.SUB, true);
    }
}
