/*
 * Displays the food items of a checkout cart as rows with name, quantity, price, optional comments
 * and a remove button. The list given to the constructor is kept by reference. A tap on a row's
 * remove button deletes the item at that row's index from both this list and the cart stored
 * through S.prefs, so the two must stay in the same order. After a removal every row is rebound
 * and the optional OnDataChangeListener is told, so the owner can refresh totals.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.FoodItem;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.ui.FFTextView;

public class CheckOutItemsAdapter extends RecyclerView.Adapter<CheckOutItemsAdapter.ViewHolder> {

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Called after the user removes a cart item, once both the list and the stored cart have been
     * updated.
     */
    public interface OnDataChangeListener{
        public void onDataChanged();
    }

    private ArrayList<FoodItem> items;

    private Context mContext;
    private OnDataChangeListener onDataChangeListener;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public FFTextView name;
        public FFTextView quantity;
        public FFTextView total;
        private FFTextView comments;
        public FFTextView btnEx;
        private View separator;

        public ViewHolder(View v) {
            super(v);
            name = (FFTextView) v.findViewById(R.id.textView_name);
            quantity = (FFTextView) v.findViewById(R.id.textView_quantity);
            total = (FFTextView) v.findViewById(R.id.textView_total);
            comments = (FFTextView) v.findViewById(R.id.textView_comments);
            btnEx = (FFTextView) v.findViewById(R.id.btn_ex);
            separator = v.findViewById(R.id.dashed_separator);
        }
    }

    public CheckOutItemsAdapter(Context context, ArrayList<FoodItem> items) {
        mContext = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_food_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final FoodItem item = items.get(position);

        final FFTextView name = holder.name;
        final FFTextView quantity = holder.quantity;
        final FFTextView total = holder.total;
        final FFTextView comments = holder.comments;
        final FFTextView btnEx =  holder.btnEx;

        name.setText(item.getName());
        // Quantity is shown with an x prefix, so 3 becomes x3.
        quantity.setText("x" + item.getQuantity());

        total.setText(item.getCurrency() + " " + item.getOrderPrice());
        // An empty comment hides the comments view and any other text shows it; both branches set
        // visibility because a recycled row may still carry an earlier item's state.
        if(item.getComments().equals("")) {
            comments.setVisibility(View.GONE);
        } else {
            comments.setVisibility(View.VISIBLE);
        }
        comments.setText(item.getComments());

        btnEx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is captured at bind time and stays correct because
                // notifyDataSetChanged below rebinds every row, giving each button its new index;
                // removing index 1 of three items leaves two rows bound to 0 and 1.
                items.remove(position);
                S.prefs.removeItemFromCart(position);
                notifyDataSetChanged();
                if(onDataChangeListener != null) {
                    onDataChangeListener.onDataChanged();
                }
            }
        });

        // Only the last row hides its dashed separator.
        if(position == items.size() - 1) {
            holder.separator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnDataChangeListener(OnDataChangeListener onDataChangeListener) {
        this.onDataChangeListener = onDataChangeListener;
    }
}
