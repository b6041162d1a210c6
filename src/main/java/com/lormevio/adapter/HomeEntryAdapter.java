/*
 * Shows home entries as a RecyclerView grid, each an icon and a title. The entry mode fixes the
 * icon size when each holder is created. At bind time, resolveEntry may swap an entry whose title
 * mentions credit cards for CreditCardHelper's own entry while credit cards are off. That flag is
 * taken from CreditCardHelper when the adapter is built and again on each onTabUpdate. Clicks go
 * to the entry listener when one is set, otherwise EntryNavigator navigates with the stored
 * context and fragment manager.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.busevents.HomeTabUpdateEvent;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundgz.R;
import com.lormevio.funds.FundMainEntrysFragment;
import com.lormevio.nets.CreditCardHelper;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of entries (icon and title) in a RecyclerView. The icon size follows the entry mode as in
 * the home entry pager (MultColor 40dp, Default and the service tab 36dp, the others 32dp). While
 * credit cards are off, credit-card entries show the helper's entry instead. A click goes to the
 * listener, or without one straight to EntryNavigator.
 */
public class HomeEntryAdapter extends RecyclerView.Adapter<HomeEntryAdapter.EntryHolder> {

    public interface OnEntryClickListener {
        void onEntryClick(GjjHomeEntryItemData item);
    }

    private final Context context;
    private final FragmentManager fragmentManager;
    private final FundMainEntrysFragment.EntryMode mode;
    private final List<GjjHomeEntryItemData> entries = new ArrayList<>();
    private OnEntryClickListener listener;
    /**
     * Taken once at construction from CreditCardHelper.isEnabled with no event, then refreshed by
     * onTabUpdate.
     */
    private boolean creditCardEnabled = CreditCardHelper.isEnabled(null);

    public HomeEntryAdapter(Context context, FragmentManager fragmentManager,
                            List<GjjHomeEntryItemData> entries, FundMainEntrysFragment.EntryMode mode) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.mode = mode;
        if (entries != null) {
            this.entries.addAll(entries);
        }
    }

    public void setOnEntryClickListener(OnEntryClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<GjjHomeEntryItemData> data) {
        entries.clear();
        if (data != null) {
            entries.addAll(data);
        }
        notifyDataSetChanged();
    }

    /** Takes the credit-card state of the new tab config; the caller redraws. */
    public void onTabUpdate(HomeTabUpdateEvent event) {
        // Only the flag changes; rows already on screen keep their old entry until the caller
        // triggers a rebind.
        creditCardEnabled = CreditCardHelper.isEnabled(event);
    }

    /**
     * The substitution happens at bind time and leaves the stored list unchanged, so when the flag
     * turns back on the original entries show again on the next bind. Null or empty titles are
     * never replaced.
     */
    private GjjHomeEntryItemData resolveEntry(GjjHomeEntryItemData entry) {
        if (!creditCardEnabled && !TextUtils.isEmpty(entry.getTitle()) && entry.getTitle().contains("信用卡")) {
            return CreditCardHelper.getCreditCardEntry();
        }
        return entry;
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_home_entry_item, parent, false);
        EntryHolder holder = new EntryHolder(view);
        // The size depends only on the final mode, so every holder of this adapter gets the same
        // size. MultColor gives 40dp, Default and SerEntry give 36dp, and any other mode gives
        // 32dp, converted to pixels by dip2px.
        int size = PreferenceUtils.dip2px(context, mode == FundMainEntrysFragment.EntryMode.MultColor ? 40
                : mode == FundMainEntrysFragment.EntryMode.Default || mode == FundMainEntrysFragment.EntryMode.SerEntry ? 36 : 32);
        holder.icon.getLayoutParams().width = size;
        holder.icon.getLayoutParams().height = size;
        return holder;
    }

    @Override
    public void onBindViewHolder(EntryHolder holder, int position) {
        // The resolved entry is used for both display and click, so a substituted credit-card
        // entry also navigates to its own target.
        final GjjHomeEntryItemData entry = resolveEntry(entries.get(position));
        holder.icon.setImageURI(EntryNavigator.resolveImageUri(context, entry.getImg()));
        holder.desc.setText(entry.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEntryClick(entry);
                } else {
                    // Without a listener, the adapter navigates itself using the context and
                    // fragment manager given at construction.
                    EntryNavigator.navigate(context, fragmentManager, entry);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    static class EntryHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView icon;
        final TextView desc;

        EntryHolder(View itemView) {
            super(itemView);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.home_entry_item_icon);
            desc = (TextView) itemView.findViewById(R.id.home_entry_item_desc);
        }
    }
}
