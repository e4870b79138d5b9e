/*
 * Binds a list of Fees to raw_fees rows in a RecyclerView. onCreateViewHolder inflates a row and
 * FeesHolder finds its four TextViews once. onBindViewHolder then copies the four fields of the
 * fee at that position into them.
 */
package com.bratelix.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratelix.R;
import com.bratelix.model.Fees;

import java.util.List;

/**
 * Shows one raw_fees row per fee: amount, date, payment mode and remarks, as the server sent them.
 */
public class FeesAdapter extends RecyclerView.Adapter<FeesAdapter.FeesHolder> {

    private Context context;
    private List<Fees> feesList;

    public FeesAdapter(Context context, List<Fees> feesList) {
        // Rows are inflated with this context, not the parent's. The list reference is kept as
        // given, so getItemCount follows whatever the caller's list holds.
        this.context = context;
        this.feesList = feesList;
    }

    @NonNull
    @Override
    public FeesHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.raw_fees, parent, false);
        return new FeesHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FeesHolder holder, int position) {
        Fees fees = feesList.get(holder.getAdapterPosition());
        // Each field is set with no null check or formatting.
        holder.tvFeesAmount.setText(fees.getFeesAmount());
        holder.tvFeesDate.setText(fees.getFeesDate());
        holder.tvPaymentMode.setText(fees.getPaymentMode());
        holder.tvFeesRemarks.setText(fees.getRemarks());
    }

    @Override
    public int getItemCount() {
        return feesList.size();
    }

    public class FeesHolder extends RecyclerView.ViewHolder {

        TextView tvFeesAmount, tvFeesDate, tvPaymentMode, tvFeesRemarks;

        FeesHolder(View itemView) {
            super(itemView);

            tvFeesAmount = itemView.findViewById(R.id.tvFeesAmount);
            tvFeesDate = itemView.findViewById(R.id.tvFeesDate);
            tvPaymentMode = itemView.findViewById(R.id.tvPaymentMode);
            tvFeesRemarks = itemView.findViewById(R.id.tvFeesRemarks);
        }
    }
}
