/*
 * Shows a bottom-anchored dialog with four share targets and a cancel entry. A tap closes the
 * dialog and maps the tapped view to a ShareHelper platform constant. It then passes the activity
 * given to showShare, that platform, and the title, text and URL string resources to
 * ShareHelper.share; init hands ShareHelper the application context.
 */
package com.lormevio.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.lormevio.fundgz.R;
import com.youyu.yysharelib.ShareHelper;

/**
 * Share targets shown from the bottom. A tap shares the app's download page through the sharing
 * SDK; its result comes back to the host activity's onActivityResult (ShareResultHelper).
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    /**
     * Set only by showShare and read in onClick, so the dialog is meant to be opened through
     * showShare rather than plain show.
     */
    private Activity activity;

    public static void init(Context context) {
        ShareHelper.init(context.getApplicationContext());
    }

    public ShareDialog(Context context) {
        super(context, R.style.gjjProgressDialog);
        setContentView(R.layout.dialog_share);
        // Bottom gravity, full width and wrap-content height make the window sit as a sheet along
        // the screen's bottom edge, entering with the dialogEnter animation.
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setWindowAnimations(R.style.dialogEnter);
        // The dialog itself handles all five views, so dialog_share must contain every one of
        // these ids; a missing one makes findViewById return null and the constructor throw.
        for (int id : new int[]{R.id.share_wechat, R.id.share_moments, R.id.share_qq, R.id.share_weibo, R.id.share_cancel}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void showShare(Activity activity) {
        this.activity = activity;
        show();
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch closes the dialog for every tap, cancel included.
        dismiss();
        int platform;
        switch (v.getId()) {
            case R.id.share_wechat:
                platform = ShareHelper.WECHAT;
                break;
            case R.id.share_moments:
                platform = ShareHelper.WECHAT_MOMENTS;
                break;
            case R.id.share_qq:
                platform = ShareHelper.QQ;
                break;
            case R.id.share_weibo:
                platform = ShareHelper.WEIBO;
                break;
            // Cancel, or any other id, ends here after the dismiss and shares nothing.
            default:
                return;
        }
        ShareHelper.share(activity, platform, getContext().getString(R.string.share_title),
                getContext().getString(R.string.share_text), getContext().getString(R.string.share_url));
    }
}
