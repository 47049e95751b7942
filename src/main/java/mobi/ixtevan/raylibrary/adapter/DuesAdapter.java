/*
 * Lists payment dues in a RecyclerView, one row per Dues with its title, currency, formatted
 * amount and a colored status line. Tapping a row opens DuesDetailsActivity for that due, along
 * with the list-wide title. The constructor copies the dues into the adapter's own list, which
 * getItem and every bind read from. Row status is chosen in a fixed order: settled or unsettled
 * first, then canceled overriding the date line, then partial settlement deciding how the amounts
 * are shown.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.activity.DuesDetailsActivity;
import mobi.ixtevan.raylibrary.object.Dues;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

public class DuesAdapter extends RecyclerView.Adapter<DuesAdapter.ViewHolder> {

    private final Context mContext;
    private final String title;
    private ArrayList<Dues> duesList = new ArrayList<>();

    public DuesAdapter(Context context, String duesTitle, ArrayList<Dues> dues) {
        mContext = context;
        duesList.addAll(dues);
        title = duesTitle;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dues, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Dues due = duesList.get(position);
        FFTextView dateTextView = holder.dateTextView;
        FFTextView currencyTextView = holder.currencyTextView;
        FFTextView amountTextView = holder.amountTextView;
        FFTextView partialAmountTextView = holder.partialAmountTextView;
        View itemView = holder.itemView;

        String currency = due.getPaymentCurrency();

        // Reset to visible first because a recycled holder may have been hidden by a settled due
        // with no date.
        dateTextView.setVisibility(View.VISIBLE);
        if (due.isSettled()) {
            dateTextView.setTextColor(mContext.getResources().getColor(R.color.color_6BC048));

            // A settled due whose settlement date is null or 0 shows no date line at all.
            if (due.getSettlementDate() == null || due.getSettlementDate() == 0) {
                dateTextView.setVisibility(View.GONE);
            } else {
                // Timestamps are in seconds and are scaled to milliseconds before formatting, so
                // 1500000000 becomes 1500000000000.
                dateTextView.setText(mContext.getString(R.string.paid_on_v1, S.utils.getDate(Long.parseLong(String.valueOf(due.getSettlementDate())) * 1000)));
            }

        } else {
            // Unsettled dues are red when overdue and in the app color otherwise.
            if (due.isOverDue()) {
                dateTextView.setTextColor(mContext.getResources().getColor(R.color.color_F84F50));
            } else {
                dateTextView.setTextColor(mContext.getResources().getColor(R.color.color_app));
            }
            dateTextView.setText(mContext.getString(R.string.due_on_v1, S.utils.getDate(Long.parseLong(String.valueOf(due.getDueDate())) * 1000)));
        }
        // Runs after the settled check, so a canceled due shows the canceled text in grey whatever
        // its settlement state; the amount and currency also turn grey.
        if (due.isCanceled()) {
            int colorAsColor = Color.parseColor("#9B9B9B");
            dateTextView.setText(R.string.canceled);
            dateTextView.setTextColor(colorAsColor);

            amountTextView.setTextColor(colorAsColor);
            currencyTextView.setTextColor(colorAsColor);
        }


        holder.titleTextView.setText(due.getTitle());
        // Adds a trailing space to separate the currency from the amount.
        currencyTextView.setText(String.format("%s ", currency));


        // For a partly paid due, partialAmountTextView shows the remaining amount, and
        // amountTextView shows "/" plus the full amount, smaller and in grey. For example, a
        // payment of "100" with 40 remaining shows the formatted 40 and /100, both in the
        // currency's format.
        if (due.isPartiallySettled()) {
            amountTextView.setTextColor(Color.parseColor("#9B9B9B"));
            amountTextView.setTextSize(12);
            // getPaymentAmount is a string, and a value that does not parse as a number throws
            // NumberFormatException.
            amountTextView.setText("/" + S.prefs.getFormatterPrice(currency, Double.parseDouble(due.getPaymentAmount())));
            partialAmountTextView.setText(S.prefs.getFormatterPrice(currency, Double.parseDouble(String.valueOf(due.getRemainingAmount()))));
            partialAmountTextView.setVisibility(View.VISIBLE);
        } else {

            amountTextView.setText(S.prefs.getFormatterPrice(currency, Double.parseDouble(due.getPaymentAmount())));
            partialAmountTextView.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent uploadIntent = new Intent(mContext, DuesDetailsActivity.class);
                // Every due carries the same adapter-wide title, not a title of its own.
                uploadIntent.putExtra("title", title);
                uploadIntent.putExtra("due", due);
                mContext.startActivity(uploadIntent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return duesList.size();
    }

    public Dues getItem(int position){
        return duesList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout dueLayout;
        FFTextView titleTextView;
        FFTextView amountTextView;
        private FFTextView partialAmountTextView;
        FFTextView dateTextView;
        FFTextView currencyTextView;
        FFImageView rightArrow;

        public ViewHolder(View itemView) {
            super(itemView);
            dueLayout = (RelativeLayout) itemView.findViewById(R.id.layout_dues);
            titleTextView = (FFTextView) itemView.findViewById(R.id.textView_due_title);
            amountTextView = (FFTextView) itemView.findViewById(R.id.textView_dueAmount);
            partialAmountTextView = (FFTextView) itemView.findViewById(R.id.textView_partial_Amount);
            dateTextView = (FFTextView) itemView.findViewById(R.id.textView_dueDate);
            currencyTextView = (FFTextView) itemView.findViewById(R.id.textView_currency);
            rightArrow = (FFImageView) itemView.findViewById(R.id.arrow_right);
        }
    }
}
