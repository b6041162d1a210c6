/*
 * Shows credit card offers in a RecyclerView from a private copy of the list given to setData.
 * Each holder is inflated from the layout id passed in and caches its three views. Binding loads
 * the card's picture through EntryNavigator's image URI resolution and fills the name and offer
 * text. A click hands the card to the item listener if one is set.
 */
package com.lormevio.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.data.CreditCardModel;
import com.lormevio.fundgz.R;
import com.lormevio.ui.recycler.RecyclerListeners;
import com.lormevio.utils.EntryNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * Credit card offers: picture, card name and offer of each; a click goes to the listener.
 */
public class CreditCardAdapter extends RecyclerView.Adapter<CreditCardAdapter.CardHolder> {
    private final int layoutId;
    private final List<CreditCardModel> cards = new ArrayList<>();
    private RecyclerListeners.OnItemClickListener<CreditCardModel> listener;

    public CreditCardAdapter(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setOnItemClickListener(RecyclerListeners.OnItemClickListener<CreditCardModel> listener) {
        this.listener = listener;
    }

    /**
     * Copies the given list and redraws every row; there are no finer-grained change
     * notifications.
     */
    public void setData(List<CreditCardModel> data) {
        cards.clear();
        cards.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so the adapter itself holds no Context.
        return new CardHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CardHolder holder, int position) {
        final CreditCardModel card = cards.get(position);
        // card.img is turned into a URI by EntryNavigator.resolveImageUri before the drawee loads
        // it.
        holder.icon.setImageURI(EntryNavigator.resolveImageUri(holder.itemView.getContext(), card.img));
        holder.name.setText(card.cardName);
        holder.desc.setText(card.desc);
        // A new handler captures this position's card on each bind, so a recycled holder never
        // reports a stale card. The listener is read at click time, and without one the click does
        // nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(card);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    /**
     * Looks up the icon, name and description views once per holder so binding does not search the
     * layout again.
     */
    static class CardHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView icon;
        final TextView name;
        final TextView desc;

        CardHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_icon);
            name = (TextView) itemView.findViewById(R.id.tv_item_name);
            desc = (TextView) itemView.findViewById(R.id.tv_item_desc);
        }
    }
}
