/*
 * Turns payments into RecyclerView rows: onCreateViewHolder inflates item_payment, ViewHolder
 * caches four text views, and onBindViewHolder fills them from mPayments. A tap opens
 * SingleViewActivity with view type 2 and the payment's UID. mAllPayments is the caller's list and
 * mPayments is a separate copy backing the rows.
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
import bd.com.tiktok.merchant.models.Payment;

import java.util.ArrayList;

public class PaymentAdapter extends RecyclerView.Adapter<PaymentAdapter.ViewHolder>{

    private final Context mContext;
    private ArrayList<Payment> mAllPayments;
    private ArrayList<Payment> mPayments;


    public PaymentAdapter(Context context, ArrayList<Payment> pmts) {
        mContext = context;
        // Keeps the caller's list object itself, so add also grows the caller's list.
        mAllPayments = pmts;
        mPayments = new ArrayList<>();
        mPayments.addAll(mAllPayments);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_payment, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {

        final Payment pmt = mPayments.get(position);

        viewHolder.paymentAmount.setText(pmt.getAmount());
        viewHolder.paymentMethod.setText(pmt.getMethod());
        // Concatenation with an empty string turns the details into a String, so a null value
        // shows as the text null.
        viewHolder.paymentInstrumentDetails.setText(pmt.getInstrumentDetails() + "");
        viewHolder.paymentDate.setText(pmt.getDate());


        // Set again on each bind and capturing this Payment, so a recycled row opens the payment
        // it currently shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newintent = new Intent(mContext, SingleViewActivity.class);
                newintent.putExtra("bd.com.tiktok.merchant.view_type", 2);
                newintent.putExtra("bd.com.tiktok.merchant.item_id",
                        pmt.getUID());
                mContext.startActivity(newintent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPayments.size();
    }

    /**
     * Unlike OrderAdapter.add, this inserts at index 0 of both lists, so the newest payment
     * becomes the first row and both lists keep the same order.
     */
    public void add(Payment item) {
        mAllPayments.add(0, item);
        mPayments.add(0, item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView paymentAmount;
        public TextView paymentMethod;
        public TextView paymentInstrumentDetails;
        public TextView paymentDate;

        public ViewHolder(View itemView) {
            super(itemView);
            paymentAmount = itemView.findViewById(R.id.payment_amount);
            paymentMethod = itemView.findViewById(R.id.payment_method);
            paymentInstrumentDetails = itemView.findViewById(R.id.payment_transaction_id);
            paymentDate = itemView.findViewById(R.id.invoice_date);


        }

    }


}
