/*
 * Lists the first page of the user's payment orders and lets a long press delete one. onCreate
 * inflates the layout and calls loadOrders, whose response goes to showOrders. Each row's long
 * press opens confirmDelete, whose confirm button calls deleteOrder, and a successful delete calls
 * loadOrders again. recordList is the only shared state and is rebuilt from scratch on every load.
 * Both requests pass through RxSchedulers and are tied to the activity's DESTROY lifecycle event.
 */
package com.lormevio.funds;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.apiservice.ApiService;
import com.lormevio.data.EmptyModel;
import com.lormevio.data.PaymentOrderModel;
import com.lormevio.fundgz.R;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.ActivityLifecycleEvent;

/**
 * The user's payment orders, newest first, as the backend lists them; a long press deletes one
 * after a confirmation and the list reloads.
 */
public class PaymentRecordsActivity extends BaseActivity {
    /**
     * Only page 1 is ever requested with this size, so no later page of orders can be reached from
     * this screen.
     */
    private static final int PAGE_SIZE = 20;

    private LinearLayout recordList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_records);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.user_center_deposition);
        setSupportActionBar(toolbar);
        // Must be set before loadOrders runs, since showOrders writes its rows into this layout.
        recordList = (LinearLayout) findViewById(R.id.payment_record_list);
        loadOrders();
    }

    private void loadOrders() {
        RetrofitClient.getInstance().create(ApiService.class)
                .getPaymentOrders(1, PAGE_SIZE)
                .compose(bindUntilEvent(ActivityLifecycleEvent.DESTROY))
                .compose(RxSchedulers.<PaymentOrderModel>applySchedulers())
                .subscribe(new ApiCallback<PaymentOrderModel>() {
                    @Override
                    public void onSuccess(PaymentOrderModel data, String desc) {
                        showOrders(data);
                    }

                    @Override
                    public void onError(int code, String desc) {
                        // A failed load leaves the current rows as they were; the toast uses desc,
                        // with the friendly error string as the default.
                        showToastOrDefault(desc, R.string.gjj_friendly_error_toast);
                    }
                });
    }

    private void showOrders(PaymentOrderModel data) {
        // Clearing first makes a reload after a delete replace the rows instead of appending a
        // second copy below them.
        recordList.removeAllViews();
        // A null model, a null list and an empty list all end the same way: the list stays cleared
        // and the empty-records toast shows.
        if (data == null || data.list == null || data.list.isEmpty()) {
            showToast(R.string.payment_records_empty);
            return;
        }
        // order is final so the long-press listener below can capture its recordId.
        for (final PaymentOrderModel.OrderEntity order : data.list) {
            View row = LayoutInflater.from(this).inflate(R.layout.list_payment_record_item, recordList, false);
            ((TextView) row.findViewById(R.id.payment_record_title)).setText(order.title);
            ((TextView) row.findViewById(R.id.payment_record_amount)).setText(order.amount);
            ((TextView) row.findViewById(R.id.payment_record_status)).setText(order.status);
            ((TextView) row.findViewById(R.id.payment_record_time)).setText(order.createTime);
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(order.recordId);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
            recordList.addView(row);
        }
    }

    /**
     * The delete request is sent only from the positive button; the negative button has no
     * listener and just closes the dialog.
     */
    private void confirmDelete(final String recordId) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.payment_record_delete_confirm)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteOrder(recordId);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void deleteOrder(String recordId) {
        RetrofitClient.getInstance().create(ApiService.class)
                .deletePaymentOrder(recordId)
                .compose(bindUntilEvent(ActivityLifecycleEvent.DESTROY))
                .compose(RxSchedulers.<EmptyModel>applySchedulers())
                .subscribe(new ApiCallback<EmptyModel>() {
                    @Override
                    public void onSuccess(EmptyModel data, String desc) {
                        showToast(R.string.payment_record_deleted);
                        // Reloads page 1 so the deleted order disappears; on error nothing is
                        // reloaded and the row stays.
                        loadOrders();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        showToastOrDefault(desc, R.string.gjj_friendly_error_toast);
                    }
                });
    }
}
