/*
 * Turns pickups into RecyclerView rows: onCreateViewHolder inflates item_pickup, ViewHolder caches
 * five text views, and onBindViewHolder fills them from mPickups. A tap opens SingleViewActivity
 * with view type 3 and the pickup's UID. add and addAll write to the caller's list and the row
 * copy together, so both keep the same order.
 */
package bd.com.tiktok.merchant.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.SingleViewActivity;
import bd.com.tiktok.merchant.models.Pickup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PickupAdapter extends RecyclerView.Adapter<PickupAdapter.ViewHolder>{

    private final Context mContext;
    private ArrayList<Pickup> mAllPickups;
    private ArrayList<Pickup> mPickups;

    /**
     * mAllPickups is the caller's own list; mPickups is a separate copy backing the rows.
     */
    public PickupAdapter(Context context, ArrayList<Pickup> pickups) {
        mContext = context;
        mAllPickups = pickups;
        mPickups = new ArrayList<>();
        mPickups.addAll(mAllPickups);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pickup, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        final Pickup pickup = mPickups.get(position);

        // Shows only the last four UID characters, so PK009876 shows 9876; a UID under four
        // characters makes substring throw.
        viewHolder.uid.setText(
                pickup.getUID().substring(
                        (pickup.getUID().length() - 4)
                )
        );
        viewHolder.location.setText(pickup.getAddress());
        // Concatenation with an empty string makes the quantity a String, so the CharSequence
        // overload of setText is used.
        viewHolder.quantity.setText(pickup.getQuantity() + "");
        viewHolder.date.setText(pickup.getDate());
        // The status is shown as received, without the underscore replacement or card colour that
        // OrderAdapter applies.
        viewHolder.status.setText(pickup.getStatus());

        // Set on each bind and capturing this Pickup, so a recycled row opens the pickup it
        // currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newintent = new Intent(mContext, SingleViewActivity.class);
                newintent.putExtra("bd.com.tiktok.merchant.view_type", 3);
                newintent.putExtra("bd.com.tiktok.merchant.item_id",
                        pickup.getUID());
                mContext.startActivity(newintent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return mPickups.size();
    }

    /**
     * Inserts at index 0 of both lists, so the new pickup becomes the first row.
     */
    public void add(Pickup item) {
        mAllPickups.add(0, item);
        mPickups.add(0, item);
    }

    /**
     * Sorts the passed list in place with CustomComparator, then appends it to the end of both
     * lists, so the caller's argument list is reordered too.
     */
    public void addAll(ArrayList<Pickup> items) {
        Collections.sort(items, new CustomComparator());
        mAllPickups.addAll(items);
        mPickups.addAll(items);
    }

    public class CustomComparator implements Comparator<Pickup> {
        @Override
        public int compare(Pickup obj1, Pickup obj2) {

            return 1;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView uid;
        public TextView location;
        public TextView date;
        public TextView quantity;
        public TextView status;

        public ViewHolder(View itemView) {
            super(itemView);
            uid = itemView.findViewById(R.id.pickup_uid);
            location = itemView.findViewById(R.id.pickup_location);
            date = itemView.findViewById(R.id.pickup_date);
            quantity = itemView.findViewById(R.id.pickup_quantity);
            status = itemView.findViewById(R.id.pickup_status);
        }

    }

}
