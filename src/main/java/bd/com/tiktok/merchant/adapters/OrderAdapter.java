/*
 * Turns orders into RecyclerView rows: onCreateViewHolder inflates item_order, ViewHolder caches
 * its views, and onBindViewHolder fills them from mOrders. A tap opens SingleViewActivity with
 * view type 1 and the order's full UID. mAllOrders is the caller's list and mOrders is a separate
 * copy backing the rows; add writes to both.
 */
package bd.com.tiktok.merchant.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.SingleViewActivity;
import bd.com.tiktok.merchant.common.TikTok;
import bd.com.tiktok.merchant.models.Order;

import java.util.ArrayList;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.ViewHolder>{

    private final Context mContext;
    /**
     * This is the same list object the caller passed in, so orders added here also appear in the
     * caller's list.
     */
    private ArrayList<Order> mAllOrders;
    private ArrayList<Order> mOrders;

    /**
     * Returns the row list itself, not a copy, so changes made through it change what the adapter
     * shows.
     */
    public ArrayList<Order> getItems() {
        return mOrders;
    }


    public OrderAdapter(Context context, ArrayList<Order> orders) {
        mContext = context;
        mAllOrders = orders;
        mOrders = new ArrayList<>();
        mOrders.addAll(mAllOrders);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final Order order = mOrders.get(position);

        // Shows only the last four characters of the UID, so ABC12345 becomes 2345; a UID shorter
        // than four characters makes substring throw.
        viewHolder.uid.setText(
                order.getUID().substring(
                        (order.getUID().length() - 4)
                )
        );
        viewHolder.customerName.setText(order.getCustomerName());
        // Concatenating with an empty string makes the amount a String, so the CharSequence
        // overload of setText is used.
        viewHolder.amount.setText(order.getPackageAmount() + "");
        viewHolder.date.setText(order.getDate());

        // The label turns underscores into spaces (picked_up shows as picked up), while the colour
        // lookup below still uses the raw status.
        viewHolder.status.setText(order.getStatus().replace("_", " "));

        int status_color = TikTok.getStatusColor(order.getStatus(), mContext);
        viewHolder.card.setBackgroundColor(status_color);

        // A new listener is set on every bind and captures this Order rather than the position, so
        // a recycled row opens the order it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newintent = new Intent(mContext, SingleViewActivity.class);
                newintent.putExtra("bd.com.tiktok.merchant.view_type", 1);
                newintent.putExtra("bd.com.tiktok.merchant.item_id",
                        order.getUID());
                mContext.startActivity(newintent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    public void add(Order item) {
        mAllOrders.add(item);
        mOrders.add(item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public CardView card;
        public TextView amount;
        public TextView customerName;
        public TextView uid;
        public TextView date;
        public TextView status;

        public ViewHolder(View itemView) {
            super(itemView);
            card = itemView.findViewById(R.id.consignment_card);
            amount = itemView.findViewById(R.id.consignment_amount);
            customerName = itemView.findViewById(R.id.consignment_customer_name);
            uid = itemView.findViewById(R.id.consignment_uid);
            date = itemView.findViewById(R.id.consignment_date);
            status = itemView.findViewById(R.id.consignment_status);
        }

    }

}
