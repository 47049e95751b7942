/*
 * Shows one due passed in by the launching screen and sends the user to the right payment flow.
 * preGUI copies the serialized Dues and its fields out of the intent, GUI binds the views, and
 * postGUI fills them, so the fields must be set before postGUI runs. postGUI sets the pay button,
 * the status badge, the cancellation block and the payments list in that order, then the toolbar,
 * texts, dates and total. A tap on the pay button opens either the partial-payment screen or the
 * payment-method screen and then finishes this one.
 */
package mobi.ixtevan.raylibrary.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.adapter.PartialPaymentAdapter;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Dues;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.Payment;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.view.RayToolbar;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

public class DuesDetailsActivity extends RayBaseActivity{

    private FFTextView statusTextView;
    private FFTextView titleTextView;
    private FFTextView descriptionTextView;
    private FFTextView issuedOnTextView;
    private FFTextView issuedOnTextField;
    private FFTextView dueOnTextView;
    private FFTextView dueOnTextField;
    private FFTextView totalAmountTextView;
    private RelativeLayout reasonForCancelLayout;
    private FFTextView reasonForCancelValueTextView;
    private RecyclerView partiallyPaymentRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private RelativeLayout remainingLayout;
    private FFTextView remainingAmountTextField;
    private LinearLayout paymentLayout;
    private FFButton paymentButton;
    /**
     * Value of the "title" extra; checkStatus compares it with the upcoming label to decide
     * whether to show that badge.
     */
    private String title;
    private Dues currentDue;

    private String dueTitle;
    private String dueDescription;
    private boolean isSettled;
    private int allowPayment;
    private String issuedOnDate;
    private String dueOnDate;
    private String duePaymentAmount;
    private String duePaymentCurrency;
    private boolean isPartialPayment;
    /**
     * Filled once in preGUI with the due's payments and later handed to the payments adapter; it
     * starts empty so addAll has a list to fill.
     */
    private ArrayList<Payment> payments = new ArrayList<>();
    private String dueSettlmentDate;
    private String dueStatus;
    private boolean isCanceled;

    @Override
    protected ToolbarConfig toolbarConfig() {
        return new ToolbarConfig(Feature.getDisplayNameByName("dues"), RayToolbar.Type.SUB, true);
    }

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
        title = getIntent().getStringExtra("title");
        // The due arrives as a Serializable extra under "due"; it must be present, since every
        // following line dereferences it.
        currentDue = (Dues) getIntent().getSerializableExtra("due");
        dueTitle = currentDue.getTitle();
        isPartialPayment = currentDue.isAllowPartial();
        dueDescription = currentDue.getDescription();
        // An int flag, not a boolean: checkIsPartial shows the pay button only when it equals 1.
        allowPayment = currentDue.isAllowPayment();
        isSettled = currentDue.isSettled();
        dueSettlmentDate = Integer.toString(currentDue.getSettlementDate().intValue());
        dueStatus = currentDue.getStatus();
        duePaymentAmount = currentDue.getPaymentAmount();
        duePaymentCurrency = currentDue.getPaymentCurrency();
        payments.addAll(currentDue.getPayments());
        isCanceled = currentDue.isCanceled();

    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        super.GUI(savedInstanceState);
        statusTextView = (FFTextView) findViewById(R.id.textView_status);
        titleTextView = (FFTextView) findViewById(R.id.textView_title);
        descriptionTextView = (FFTextView) findViewById(R.id.textView_description);
        issuedOnTextView = (FFTextView) findViewById(R.id.textView_issued_on_value);
        issuedOnTextField = (FFTextView) findViewById(R.id.textView_issued_on);
        dueOnTextView = (FFTextView) findViewById(R.id.textView_due_on_value);
        dueOnTextField = (FFTextView) findViewById(R.id.textView_due_on);
        totalAmountTextView = (FFTextView) findViewById(R.id.textField_total_amount);
        reasonForCancelLayout = (RelativeLayout) findViewById(R.id.layout_reason_for_cancel);
        reasonForCancelValueTextView = (FFTextView) findViewById(R.id.textField_reason_for_cancel_value);
        partiallyPaymentRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_partially_payment);
        remainingLayout = (RelativeLayout) findViewById(R.id.layout_remaining);
        remainingAmountTextField = (FFTextView) findViewById(R.id.textField_remaining_amount);
        paymentLayout = (LinearLayout) findViewById(R.id.layout_payment);
        paymentButton = (FFButton) findViewById(R.id.button_payment);
        // The layout manager is created here but only attached in setPaymentAdapter, when there
        // are payments to show.
        linearLayoutManager = new LinearLayoutManager(mContext);
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
        // checkCanceledLayout runs after checkStatus so that, for a canceled due, its canceled
        // label and grey background replace whatever status checkStatus set.
        checkIsPartial();
        checkStatus();
        checkCanceledLayout();
        setPaymentAdapter();
        setToolbar();
        titleTextView.setText(dueTitle);
        descriptionTextView.setText(dueDescription);
        // Dates are in seconds, and zero means no date, in which case both the value and its label
        // are hidden. Otherwise the seconds become a decimal string of milliseconds before going
        // to getDate, e.g. 86400 becomes "86400000".
        if (currentDue.getIssuedOn() != 0) {
            issuedOnDate = Integer.toString(currentDue.getIssuedOn());
            issuedOnTextView.setText(S.utils.getDate(String.valueOf(Long.parseLong(issuedOnDate) * 1000)));
        }
        else {
            issuedOnTextView.setVisibility(View.GONE);
            issuedOnTextField.setVisibility(View.GONE);
        }
        if (currentDue.getDueDate() != 0) {
            dueOnDate = Integer.toString(currentDue.getDueDate());
            dueOnTextView.setText(S.utils.getDate(String.valueOf(Long.parseLong(dueOnDate) * 1000)));
        }
        else {
            dueOnTextView.setVisibility(View.GONE);
            dueOnTextField.setVisibility(View.GONE);
        }
        // The amount is kept as a string and parsed here, so it must be a valid number or
        // Double.parseDouble throws; the text is the currency, a space, then the value from
        // getFormatterPrice.
        totalAmountTextView.setText(String.format("%s %s", duePaymentCurrency, S.prefs.getFormatterPrice(duePaymentCurrency, Double.parseDouble(duePaymentAmount))));
    }

    /**
     * The pay button is shown only for an unsettled due whose allowPayment is 1; a settled due, or
     * any other allowPayment value, hides it. Whether the due allows partial payment decides both
     * the button label and the screen it opens.
     */
    private void checkIsPartial() {
        if (!isSettled) {
            if (allowPayment == 1) {
                if (isPartialPayment) {
                    paymentButton.setText(R.string.pay);
                    paymentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, PartialPaymentActivity.class);
                            // The partial-payment screen receives the whole Dues object, and
                            // finishing here removes this screen from the back stack.
                            intent.putExtra("due", currentDue);
                            startActivity(intent);
                            finish();
                        }
                    });
                } else {
                    paymentButton.setText(getResources().getString(R.string.select_payment_method));
                    paymentButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, DuesPaymentMethod.class);
                            // These three keys are exactly the ones DuesPaymentMethod.preGUI
                            // reads; the amount is sent as the due's string, which that screen
                            // parses as a double.
                            intent.putExtra("AMOUNT_DUE", currentDue.getPaymentAmount());
                            intent.putExtra("CURRENCY", currentDue.getPaymentCurrency());
                            intent.putExtra("DUE_ID", currentDue.getId());
                            startActivity(intent);
                            finish();
                        }
                    });
                }
                paymentButton.setVisibility(View.VISIBLE);
            } else {
                paymentButton.setVisibility(View.GONE);
            }
        } else{
            paymentButton.setVisibility(View.GONE);
        }
    }

    private void openPaymentActivity() {
        Intent intent = new Intent(mContext, PinCodeAndFingerPrintActivity.class);
        intent.putExtra("TYPE", getString(R.string.dues));
        intent.putExtra("AMOUNT", currentDue.getPaymentAmount());
        intent.putExtra("CURRENCY", currentDue.getPaymentCurrency());
        startActivity(intent);
    }

    private void setToolbar() {
        Domain domain = DomainManager.getActiveDomain();
        if (domain != null) {
            // The right toolbar button shows the active domain's small image; with no active
            // domain the toolbar is left unchanged.
            toolbar.setRightButton(domain.getImgSmURL());
        }
    }

    private void setPaymentAdapter() {
        // The payment history and remaining amount appear only for settled or partially settled
        // dues; for any other due the whole payment block is hidden. The adapter gets the settled
        // and canceled flags along with the payments, and the remaining amount is formatted the
        // same way as the total.
        if(currentDue.isPartiallySettled() || currentDue.isSettled()) {
            partiallyPaymentRecyclerView.setLayoutManager(linearLayoutManager);
            PartialPaymentAdapter paymentAdapter = new PartialPaymentAdapter(mContext, payments, currentDue.isSettled(), currentDue.isCanceled());
            partiallyPaymentRecyclerView.setAdapter(paymentAdapter);
            remainingAmountTextField.setText(String.format("%s %s", currentDue.getPaymentCurrency(), S.prefs.getFormatterPrice(currentDue.getPaymentCurrency(), currentDue.getRemainingAmount().doubleValue())));
        } else {
            paymentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The first matching case wins: a settled due shows paid even if it is also overdue, and the
     * upcoming badge needs the "title" extra to equal the upcoming label, ignoring case. If no
     * case matches, the badge is left unchanged.
     */
    private void checkStatus() {
        if (currentDue.isSettled()) {
            statusTextView.setText(R.string.paid);
            statusTextView.setBackgroundColor(getResources().getColor(R.color.color_6BC048));
        } else if (currentDue.isOverDue()) {
            statusTextView.setText(R.string.overdue);
            statusTextView.setBackgroundColor(getResources().getColor(R.color.color_F84F50));
        } else if (getString(R.string.upcoming).equalsIgnoreCase(title)) {
            statusTextView.setText(R.string.upcoming);
            statusTextView.setBackgroundColor(getResources().getColor(R.color.color_app));
        }
    }

    /**
     * Only for canceled dues: reveals the reason block and overrides the status badge with the
     * canceled label on a light grey background.
     */
    private void checkCanceledLayout() {
        if (isCanceled) {
            reasonForCancelLayout.setVisibility(View.VISIBLE);
            reasonForCancelValueTextView.setText(currentDue.getCancellationReason());
            statusTextView.setText(R.string.canceled);
            statusTextView.setBackgroundColor(Color.rgb(213,213,213));
        }
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_due_details;
    }

    @Override
    public String getGANAme() {
        return "Due Details";
    }
}
