/*
 * Binds four fields of a UserCenterFragment to views found by id under the source view, each
 * required and of the stated type. UserCenterFragment gets this object from ButterKnife.bind and
 * keeps it as its Unbinder. unbind sets those four fields and the stored target to null, so
 * calling unbind a second time throws.
 */
package com.lormevio.funds;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lormevio.fundgz.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserCenterFragment_ViewBinding<T extends UserCenterFragment> implements Unbinder {
    protected T target;

    public UserCenterFragment_ViewBinding(T target, View source) {
        this.target = target;

        target.mPhotoView = Utils.findRequiredViewAsType(source, R.id.image_user_photo, "field 'mPhotoView'", SimpleDraweeView.class);
        target.mUserNickNameTv = Utils.findRequiredViewAsType(source, R.id.tv_user_nickname, "field 'mUserNickNameTv'", TextView.class);
        target.mShareAppTv = Utils.findRequiredViewAsType(source, R.id.tv_share_app, "field 'mShareAppTv'", TextView.class);
        target.mCreditCardTv = Utils.findRequiredViewAsType(source, R.id.tv_credit_card, "field 'mCreditCardTv'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is null only after an earlier unbind, so a second call fails here instead of
        // clearing fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.mPhotoView = null;
        target.mUserNickNameTv = null;
        target.mShareAppTv = null;
        target.mCreditCardTv = null;

        this.target = null;
    }
}
