/*
 * Renders one leave entitlement as a list item with a title, day counts, an optional carry-over
 * note, a layered ring chart and a request button. The constructor inflates the layout and binds
 * the child views. setEntitlement then stores the entitlement and the clickable flag and branches
 * on whether the leave type is limited. Both branches work out max, pending and remaining day
 * figures, write them to the text views and hand them to a new PieChartView. They also wire click
 * handlers that open the by-type or day-picking activity, with the entitlement under the
 * ENTITLEMENT_REQUEST extra.
 */
package mobi.ixtevan.raylibrary.leave_request.custom_view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.leave_request.activity.LeaveRequestByTypeActivity;
import mobi.ixtevan.raylibrary.leave_request.activity.LeaveRequestPickingDaysActivity;
import mobi.ixtevan.raylibrary.leave_request.object.ProgressObject;
import mobi.ixtevan.raylibrary.object.Entitlement;
import mobi.ixtevan.raylibrary.object.EntitlementCarryOver;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.rayui.FFButton;
import mobi.ixtevan.ui.FFTextView;

public class EntitlementItemView extends RelativeLayout {

    /**
     * When false, the item row gets no click listener and its arrow is hidden.
     */
    private boolean clickable;
    /**
     * Kept so the click listeners, which run later, can put it into the intent of the activity
     * they launch.
     */
    private Entitlement entitlement;
    private LinearLayout leaveRequestItemLayout;
    private FFTextView titleTextView, pendingDaysTextView, carryOverTextView,
            remainingDaysTextView, totalDaysTextView;
    private FFButton requestButton, arrowButton;
    private ConstraintLayout constraintLayout;
    private FFTextView daysApprovedTextView;

    public EntitlementItemView(Context context) {
        this(context, null);
    }

    public EntitlementItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EntitlementItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates into this view itself, so every findViewById below finds children of
        // item_leave_request; the lookups must come after the inflate.
        inflate(getContext(), R.layout.item_leave_request, this);
        leaveRequestItemLayout = findViewById(R.id.layout_leave_request_item);
        titleTextView = findViewById(R.id.textView_leave_request_title);
        pendingDaysTextView = findViewById(R.id.textView_pending_days);
        carryOverTextView = findViewById(R.id.textView_carry_over);
        remainingDaysTextView = findViewById(R.id.textView_days_remaining);
        totalDaysTextView = findViewById(R.id.textView_days_total);
        requestButton = findViewById(R.id.button_request);
        arrowButton = findViewById(R.id.arrow_button);
        constraintLayout = findViewById(R.id.constraintLayout);
        daysApprovedTextView = findViewById(R.id.textView_days_approved);
    }

    /**
     * Single entry point for filling the view; each call draws another chart into
     * constraintLayout, and nothing here removes charts drawn earlier.
     */
    public void setEntitlement(Entitlement entitlement, boolean clickable) {
        this.entitlement = entitlement;
        this.clickable = clickable;

        checkIfEntitlementIsLimited(entitlement);
    }

    private void checkIfEntitlementIsLimited(Entitlement entitlement) {
        // isLimited is compared with 1 only, so any other value, including 0, takes the unlimited
        // branch.
        if (entitlement.getType().isLimited() == 1) {
            setLimitedViewValue();
        } else {
            setUnlimitedViewValue();
        }
    }

    /**
     * Unlimited types show used days rather than a remaining-of-total pair, so the carry-over note
     * and the total text are hidden.
     */
    private void setUnlimitedViewValue() {
        carryOverTextView.setVisibility(GONE);

        float unlimitedMax, pending = 0f, unlimitedRemaining;
        String total = entitlement.getUserEntitlementCount().getCountTotal();
        // A missing or zero total counts as nothing used: max becomes 1 so the chart scale is
        // non-zero, and pending and remaining stay 0, which leaves only the background ring.
        if (total == null || total.equals("0") || total.equals("0.0")){
            unlimitedMax = 1;
            unlimitedRemaining = 0;
        } else {
            // Example: total "5" and requested "2" give max 5, pending 2 and remaining 3. A
            // non-numeric string here throws NumberFormatException.
            unlimitedMax = Float.parseFloat(entitlement.getUserEntitlementCount().getCountTotal());
            pending = Float.parseFloat(entitlement.getUserEntitlementCount().getCountRequested());
            unlimitedRemaining = unlimitedMax - pending;
        }
        setPendingCount(pending);
        remainingDaysTextView.setText(String.valueOf(unlimitedRemaining));
        totalDaysTextView.setVisibility(GONE);
        daysApprovedTextView.setText(R.string.DAYS_USED);

        titleTextView.setText(entitlement.getType().getName());
        drawMultiProgressBar(unlimitedMax, pending, unlimitedRemaining);
        checkToShowIfLeaveRequestClickable();
        // Unlike the limited branch, this branch enables the request button whatever the counts
        // are.
        enableRequestButton();
    }

    /**
     * Limited types add the counts of every carry-over to the entitlement's own counts.
     */
    private void setLimitedViewValue() {

        float carryOverTotal = getTotalOfCarryOver(entitlement.getCarryOvers());
        float carryOverRequestedTotal = getRequestedTotalCarryOver(entitlement.getCarryOvers());
        float carryOverAvailableTotal = getAvailableTotalCarryOver(entitlement.getCarryOvers());

        // Example: carry-overs with a total of 3, 2 available and 1 requested, plus own counts of
        // total 10, available 6 and requested 2, give max 13, remaining 8 and pending 3. The
        // labels then read "8.0" and "/13.0".
        float max = carryOverTotal + Float.parseFloat(entitlement.getUserEntitlementCount().getCountTotal());
        float remaining = carryOverAvailableTotal + Float.parseFloat(entitlement.getUserEntitlementCount().getCountAvailable());
        float pending = carryOverRequestedTotal + Float.parseFloat(entitlement.getUserEntitlementCount().getCountRequested());
        // A zero max becomes 1 so the chart scale is non-zero; pending is cleared, but remaining
        // keeps its value.
        if (max == 0) {
            max = 1f;
            pending = 0f;
        }

        setCarryOverValue(carryOverAvailableTotal, entitlement.getCarryOvers());
        setPendingCount(pending);
        daysApprovedTextView.setText(R.string.DAYS_REMAINING);
        remainingDaysTextView.setText(String.valueOf(remaining));
        totalDaysTextView.setText(String.format("/%s", max));
        titleTextView.setText(entitlement.getType().getName());

        drawMultiProgressBar(max, pending, remaining);
        // Uses the same remaining value as the chart; only exactly 0 disables the button.
        checkToShowRequestButton(remaining);
        checkToShowIfLeaveRequestClickable();
    }

    private void setPendingCount(float pending) {
        // Exact float comparison, so only a pending of exactly 0 hides the line; any other value
        // is passed as a float to the string resource's format.
        if (pending == 0) {
            pendingDaysTextView.setVisibility(GONE);
        } else {
            pendingDaysTextView.setVisibility(VISIBLE);
            pendingDaysTextView.setText(getString(R.string.v1_days_pending_approval, pending));
        }
    }

    private String getString(int resId, float value) {
        return getContext().getResources().getString(resId, value);
    }

    private void checkToShowIfLeaveRequestClickable() {
        if (clickable) {
            // Clicks open LeaveRequestByTypeActivity. The cast to Activity for the slide
            // transition needs the view's context to be an Activity, or the click throws
            // ClassCastException.
            leaveRequestItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), LeaveRequestByTypeActivity.class);
                    intent.putExtra("ENTITLEMENT_REQUEST", entitlement);
                    getContext().startActivity(intent);
                    ((Activity)getContext()).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
        } else {
            // A non-clickable item gets no listener and loses the arrow; a clickable item leaves
            // the arrow as the layout sets it.
            arrowButton.setVisibility(GONE);
        }
    }

    private void checkToShowRequestButton(float remaining) {
        if (remaining == 0) {
            disableRequestButton();
        } else {
            enableRequestButton();
        }
    }

    /**
     * carryOverRemaining is the sum over all carry-overs, but the second count and the expiry date
     * come from the first carry-over only. An empty list hides the note.
     */
    private void setCarryOverValue(float carryOverRemaining, ArrayList<EntitlementCarryOver> carryOvers) {
        if (entitlement.getCarryOvers().size() > 0) {
            EntitlementCarryOver carryOver = carryOvers.get(0);
            String sentence = getContext().getResources().
                    getString(R.string.leaveRequest__v1_days_carry_over_v2_days_expire_on_v3,
                            carryOverRemaining, carryOver.getEntitlementCount().getCountAvailable(),
                            S.changeDateFormat(carryOver.getExpiryDate(),"dd/MM/yy"));
            carryOverTextView.setText(sentence);
            carryOverTextView.setVisibility(VISIBLE);
        } else {
            carryOverTextView.setVisibility(GONE);
        }
    }

    /**
     * Only enablement and background change here; a listener set earlier stays attached, but it
     * does not fire while the button is disabled.
     */
    private void disableRequestButton() {
        requestButton.setEnabled(false);
        requestButton.setBackground(getResources().getDrawable(R.drawable.gray_button));
    }

    private void enableRequestButton() {
        requestButton.setEnabled(true);
        requestButton.setBackground(getResources().getDrawable(R.drawable.gradient_button));
        // Opens the day-picking activity with a slide-up transition and needs an Activity context
        // in the same way as the row click.
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LeaveRequestPickingDaysActivity.class);
                intent.putExtra("ENTITLEMENT_REQUEST", entitlement);
                getContext().startActivity(intent);
                ((Activity) getContext()).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
            }
        });
    }

    /**
     * Each sum parses one count string per carry-over. An empty list gives 0, and a string that
     * cannot be parsed throws NumberFormatException.
     */
    private Float getTotalOfCarryOver(ArrayList<EntitlementCarryOver> carryOver) {
        float result = 0f;
        for (EntitlementCarryOver entitlementCarryOver : carryOver) {
            result += Float.valueOf(entitlementCarryOver.getEntitlementCount().getCountTotal());
        }

        return result;
    }

    private Float getRequestedTotalCarryOver(ArrayList<EntitlementCarryOver> carryOver) {
        float result = 0f;
        for (EntitlementCarryOver entitlementCarryOver : carryOver) {
            result += Float.valueOf(entitlementCarryOver.getEntitlementCount().getCountRequested());
        }

        return result;
    }

    private Float getAvailableTotalCarryOver(ArrayList<EntitlementCarryOver> carryOver) {
        float result = 0f;
        for (EntitlementCarryOver entitlementCarryOver : carryOver) {
            result += Float.valueOf(entitlementCarryOver.getEntitlementCount().getCountAvailable());
        }

        return result;
    }

    /**
     * Builds a fresh chart on every call and appends it to constraintLayout.
     */
    private void drawMultiProgressBar(float max, float pending, float remaining) {
        PieChartView pieChartView = new PieChartView(getContext());
        pieChartView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        pieChartView.drawListOfProgressBar(getProgressObjects(max, pending, remaining));
        constraintLayout.addView(pieChartView);
    }

    private List<ProgressObject> getProgressObjects(float max, float pending, float remaining) {
        List<ProgressObject> list = new ArrayList<>();

        // Three rings on the same max, each drawn over the one before: a full static ring, an
        // animated ring reaching remaining + pending, and an animated ring reaching remaining.
        // Only the pending share of the middle ring stays visible. With max 13, pending 3 and
        // remaining 8, the rings reach 13, 11 and 8.
        list.add(new ProgressObject(max, max, 0, R.color.color_f4f4f4, false));
        list.add(new ProgressObject(max, remaining + pending, 0, R.color.color_FF9305, true));
        list.add(new ProgressObject(max, remaining, 0, R.color.color_app, true));

        return list;
    }
}
