/*
 * A dialog with no title bar that shows a title, some content text and one tappable row for each
 * item. The setters only store their values; showDialog rebuilds the rows from the current list
 * each time it runs, so changes to the list between calls do show. Tapping a row dismisses the
 * dialog and then passes that item to the listener. A null list shows the dialog with no rows.
 */
package com.lormevio.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.fundgz.R;
import com.lormevio.ui.adapter.ItemClickListener;
import com.lormevio.ui.adapter.SelectableItem;

import java.util.List;

/**
 * 登录出错引导：标题、说明和服务端下发的按钮
 */
public class ErrorGuideDialog<T extends SelectableItem> extends Dialog {

    private final TextView titleView;
    private final TextView contentView;
    private final LinearLayout buttonContainer;
    private List<T> buttons;
    private ItemClickListener<T> itemClickListener;

    public ErrorGuideDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_error_guide);
        // A touch outside dismisses the dialog without calling the listener.
        setCanceledOnTouchOutside(true);
        titleView = (TextView) findViewById(R.id.tv_error_guide_title);
        contentView = (TextView) findViewById(R.id.tv_error_guide_content);
        buttonContainer = (LinearLayout) findViewById(R.id.ll_error_guide_buttons);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setContentText(String content) {
        contentView.setText(content);
    }

    public void setButtons(List<T> buttons) {
        this.buttons = buttons;
    }

    public void setOnItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public void showDialog() {
        // Old rows are removed first, so calling showDialog again does not stack duplicate rows.
        buttonContainer.removeAllViews();
        if (buttons != null) {
            for (final T item : buttons) {
                // Inflated against the container without attaching, so the row takes its layout
                // params from it and addView adds it once.
                TextView button = (TextView) LayoutInflater.from(getContext())
                        .inflate(R.layout.item_account_dialog_text, buttonContainer, false);
                button.setText(item.getItemContent());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        // The listener is read at click time, so one set after showDialog is still
                        // used; with none, a tap only dismisses.
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, item);
                        }
                    }
                });
                buttonContainer.addView(button);
            }
        }
        show();
    }
}
