/*
 * A dialog with no title bar that lists help entries by title. Each call to show(entries) rebuilds
 * the rows and opens the dialog, and a tap dismisses it and hands that entry to EntryNavigator
 * with the dialog's context. entries must not be null; an empty list opens the dialog with no
 * rows.
 */
package com.lormevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundgz.R;
import com.lormevio.utils.EntryNavigator;

import java.util.List;

/**
 * 登录帮助列表：每行一个问题，点击后按入口跳转
 */
public class HelpListDialog extends Dialog {

    private final LinearLayout itemContainer;

    public HelpListDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_help_list);
        setCanceledOnTouchOutside(true);
        itemContainer = (LinearLayout) findViewById(R.id.ll_help_items);
    }

    public void show(List<GjjHomeEntryItemData> entries) {
        // Rows from an earlier call are cleared, so showing the dialog again does not duplicate
        // them.
        itemContainer.removeAllViews();
        for (final GjjHomeEntryItemData entry : entries) {
            TextView itemView = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.item_account_dialog_text, itemContainer, false);
            itemView.setText(entry.getTitle());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Dismissed before navigating, so the dialog is closed when the next screen
                    // appears.
                    EntryNavigator.navigate(getContext(), null, entry);
                }
            });
            itemContainer.addView(itemView);
        }
        show();
    }
}
