/*
 * Asks the server to email the user's full transaction history for the active domain. postGUI
 * builds an HTML message that names the email address from the stored user profile, colours the
 * address with the app colour resource, and wires the send button to the request. On success it
 * opens the success screen with a history-sent title and finishes itself. On failure the screen
 * stays open and shows a toast after the listener's default failure handling.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

public class WalletExportTransactionHistoryActivity extends RayBaseActivity {

    private FFTextView infoAndEmailTextView;
    private FFButton sendButton;

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(getString(R.string.export_transaction_history), RayToolbar.Type.SUB, true);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return (R.layout.activity_wallet_export_transaction_history);
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);

    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);

        infoAndEmailTextView = (FFTextView) findViewById(R.id.textView_info_and_email);
        sendButton = (FFButton) findViewById(R.id.button_send);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);

        String email = S.prefs.getUserProfile().getEmail();
        // getColor returns a packed int, and string concatenation writes it as a decimal number
        // into the font colour attribute; the \n is plain whitespace in HTML, so it does not force
        // a line break.
        String textWithHtml = "<font color=#4a4a4a>Your full transaction history will be sent\n" +
                "to the following email: </font> <font color=" + getResources().getColor(R
                .color.color_app)  + ">" + email + "</font>";
        infoAndEmailTextView.setText(Html.fromHtml(textWithHtml));

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendExportTransaction();
            }
        });
    }

    private void sendExportTransaction() {
        // The request is built and given a listener tied to this activity, and it is sent only
        // when run() is called.
        Petition.postWalletExportTransaction(mContext, DomainManager.getActiveDomainId()).setPetitionListener(new PetitionListener(this) {
            @Override
            public void onSuccessful(Object objPetitionHanlder, boolean isUpdatedResults) {
                Intent intent = new Intent(mContext, WalletSuccessfulActivity.class);
                intent.putExtra("TITLE",getResources().getString(R.string.transaction_history_sent));
                startActivity(intent);
                // Finishing here means Back from the success screen does not return to this one.
                finish();

            }

            @Override
            public void onFailed() {
                // The base failure handling runs first, then this screen's own toast.
                super.onFailed();
                Toast.makeText(mContext, getString(R.string.send_export_transaction_failed), Toast.LENGTH_LONG).show();
            }
        }).run();
    }
}
