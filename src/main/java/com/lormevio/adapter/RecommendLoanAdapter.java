/*
 * Shows recommended loans in a RecyclerView from a private copy of the list given to setData.
 * Holders are inflated from the constructor's layout id and context and cache the logo, supplier
 * name and offer views. Binding resolves the logo through EntryNavigator's image URI resolution
 * and sets a click handler for that loan. The loan goes to the item listener if one is set.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.data.LoanModel;
import com.lormevio.fundgz.R;
import com.lormevio.ui.recycler.RecyclerListeners;
import com.lormevio.utils.EntryNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Recommended loans: logo, supplier name and offer of each; a click goes to the listener.
 */
public class RecommendLoanAdapter extends RecyclerView.Adapter<RecommendLoanAdapter.LoanHolder> {
    private final Context context;
    private final int layoutId;
    private final List<LoanModel> loans = new ArrayList<>();
    private RecyclerListeners.OnItemClickListener<LoanModel> listener;

    public RecommendLoanAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setOnItemClickListener(RecyclerListeners.OnItemClickListener<LoanModel> listener) {
        this.listener = listener;
    }

    /**
     * Copies the given list and redraws every row.
     */
    public void setData(List<LoanModel> data) {
        loans.clear();
        loans.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public LoanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context given at construction rather than the parent's.
        return new LoanHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(LoanHolder holder, int position) {
        final LoanModel loan = loans.get(position);
        holder.icon.setImageURI(EntryNavigator.resolveImageUri(context, loan.img));
        holder.name.setText(loan.supplierName);
        holder.desc.setText(loan.desc);
        // The handler captures this position's loan on each bind. The listener is read at click
        // time, and with none set a click does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(loan);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return loans.size();
    }

    /**
     * Caches the three views once per holder for cheap rebinding.
     */
    static class LoanHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView icon;
        final TextView name;
        final TextView desc;

        LoanHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_icon);
            name = (TextView) itemView.findViewById(R.id.tv_item_name);
            desc = (TextView) itemView.findViewById(R.id.tv_item_desc);
        }
    }
}
