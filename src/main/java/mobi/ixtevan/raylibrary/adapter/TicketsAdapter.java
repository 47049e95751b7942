/*
 * Fills a ListView-style list with ticket rows. Each row shows the ticket type and its price, and
 * all three of its views carry the ticket's selected flag so their selected states can be styled.
 */
package mobi.ixtevan.raylibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.object.EventTicket;
import mobi.ixtevan.ui.FFTextView;

public class TicketsAdapter extends BaseAdapter {

    private final ArrayList<EventTicket> tickets;
    private final Context mContext;

    public TicketsAdapter(Context context, ArrayList<EventTicket> tickets) {

        this.tickets = tickets;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater;
        if (convertView == null) {
            layoutInflater= LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.item_ticket, parent, false);
        }

        FFTextView selectedView = (FFTextView) convertView.findViewById(R.id.checkbox);
        boolean isSelected = tickets.get(position).isSelected();
        selectedView.setSelected(isSelected);

        FFTextView titleTextView = (FFTextView) convertView.findViewById(R.id.textView_status);
        titleTextView.setText(tickets.get(position).getType());
        titleTextView.setSelected(isSelected);

        FFTextView priceTextView = (FFTextView) convertView.findViewById(R.id.textView_price);
        // Joins the currency and amount with a space, for example "EUR" and 25 give "EUR 25".
        priceTextView.setText(tickets.get(position).getCurrency() + " " + tickets.get(position).getAmount());
        priceTextView.setSelected(isSelected);

        return convertView;

    }
}
