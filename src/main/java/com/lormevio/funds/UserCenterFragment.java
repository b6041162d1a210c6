/*
 * Renders the user center tab: avatar, nickname and entries that open account, credit card,
 * deposit record, service, share and info pages. The lazy pager base calls lazyLoad, and
 * loadUserInfo asks for user info only when logged in. It shows the result and saves the avatar
 * and nickname in preferences, which initViews and showLoggedOutUser read back. Bus subscriptions
 * reload on login or avatar change, switch to the logged-out view on logout and set a new nickname
 * directly. Views are bound in initViews and unbound in onDestroyView, and the request is dropped
 * at DESTROY_VIEW.
 */
package com.lormevio.funds;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lormevio.apiservice.UserApiService;
import com.lormevio.busevents.HeadPhotoChangedEvent;
import com.lormevio.busevents.LogOutEvent;
import com.lormevio.busevents.LoginSuccessEvent;
import com.lormevio.busevents.NickNameChangedEvent;
import com.lormevio.common.base.LazyPagerFragment;
import com.lormevio.data.GjjUserInfo;
import com.lormevio.fundgz.R;
import com.lormevio.nets.CreditCardHelper;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.FragmentLifecycleEvent;
import com.lormevio.ui.ShareDialog;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.LoginDialogs;
import com.lormevio.utils.PreferenceUtils;
import com.lormevio.utils.StringUtils;
import com.lormevio.utils.UrlConfig;
import com.squareup.otto.Subscribe;
import com.facebook.drawee.view.SimpleDraweeView;

public class UserCenterFragment extends LazyPagerFragment {

    //头像
    @BindView(R.id.image_user_photo)
    SimpleDraweeView mPhotoView;
    //昵称
    @BindView(R.id.tv_user_nickname)
    TextView mUserNickNameTv;
    //分享APP
    @BindView(R.id.tv_share_app)
    TextView mShareAppTv;
    //信用卡
    @BindView(R.id.tv_credit_card)
    TextView mCreditCardTv;

    private ShareDialog shareDialog;

    private Unbinder unbinder;

    /**
     * Set only by a successful load; while it is null, needLoadData returns true.
     */
    private GjjUserInfo userInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_center;
    }

    @Override
    protected void lazyLoad() {
        loadUserInfo();
    }

    @Override
    protected boolean needLoadData() {
        // Keeps asking for a load until user info has arrived; after that the superclass decides.
        return this.userInfo == null || super.needLoadData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder stays null when initViews never ran for this view.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void initViews(View view) {
        unbinder = ButterKnife.bind(this, view);
        //是否显示分享APP
        if (com.lormevio.funds.AppConfig.DEBUG) {
            mShareAppTv.setVisibility(View.GONE);
        }
        //是否显示信用卡
        if (!CreditCardHelper.isCreditCardMode()) {
            mCreditCardTv.setVisibility(View.GONE);
        }

        //设置默认头像
        int defaultResId = ListUtils.getDrawableId(PreferenceUtils.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY"));
        if (defaultResId > 0) {
            mPhotoView.getHierarchy().setPlaceholderImage(defaultResId);
        }

        //显示缓存昵称
        String defaultNickName = PreferenceUtils.getString("LOCAL_USER_NICKNAME");
        // Shows the last saved nickname at once, before any network answer arrives.
        if (StringUtils.isNotEmpty(defaultNickName)) {
            mUserNickNameTv.setText(defaultNickName);
        }

        // Registers this fragment's onClick for the listed views.
        setClickListeners(view, R.id.panel_user_center_head, R.id.tv_account_manager,
                R.id.tv_credit_card, R.id.tv_my_deposition, R.id.tv_online_service,
                R.id.tv_we_chat, R.id.tv_share_app, R.id.tv_recommendation,
                R.id.tv_user_center_more);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.panel_user_center_head:   //头像编辑
                // This entry and the next four open their pages only when checkLogin returns true.
                if (LoginDialogs.checkLogin(getFragmentManager())) {
                    openActivity(UserInfoActivity.class);
                }
                break;
            case R.id.tv_account_manager:   //账号管理
                if (LoginDialogs.checkLogin(getFragmentManager())) {
                    AccountListActivity.start(getContext());
                }
                break;
            case R.id.tv_credit_card:   //信用卡
                if (LoginDialogs.checkLogin(getFragmentManager())) {
                    LoanWebActivity.start(mContext, getString(R.string.gjj_user_center_cridit_card), UrlConfig.getH5BaseUrl() + "/5/myCredit/index.html");
                }
                break;
            case R.id.tv_my_deposition:   //缴存记录
                if (LoginDialogs.checkLogin(getFragmentManager())) {
                    openActivity(PaymentRecordsActivity.class);
                }
                break;
            case R.id.tv_online_service:    //在线客服
                if (LoginDialogs.checkLogin(getFragmentManager())) {
                    FeedbackHelpActivity.start(getContext());
                }
                break;
            // The WeChat, recommendation and "more" entries open without a login check.
            case R.id.tv_we_chat:   //微信公众号
                WebActivity.start(getContext(), getString(R.string.gjj_user_center_wxpublic), "http://www1.example/app/wechat/index.html");
                break;
            case R.id.tv_share_app: //分享好友
                // One dialog is created on first use and reused; the isShowing check keeps a
                // second tap from showing it again.
                if (this.shareDialog == null) {
                    this.shareDialog = new ShareDialog(getContext());
                }
                if (!this.shareDialog.isShowing()) {
                    this.shareDialog.showShare(getActivity());
                }
                break;
            case R.id.tv_recommendation:    //应用推荐
                WebActivity.start(getContext(), getString(R.string.gjj_user_center_recommendation), "http://www2.example/query/down.html");
                break;
            case R.id.tv_user_center_more:  //更多
                openActivity(UserMoreActivity.class);
                break;
            default:
                break;

        }

    }

    private void loadUserInfo() {
        // When not logged in, nothing is requested and userInfo stays null, so needLoadData keeps
        // asking for a load.
        if (PreferenceUtils.isLoggedIn(getContext())) {
            RetrofitClient.getInstance()
                    .create(UserApiService.class)
                    .getUserInfo("")
                    .compose(this.bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ApiCallback<GjjUserInfo>() {
                        @Override
                        public void onSuccess(GjjUserInfo result, String desc) {
                            // Storing the result makes needLoadData rely on the superclass alone.
                            userInfo = result;
                            showUserInfo(result);
                            //保存用户头像
                            PreferenceUtils.putString("LOCAL_USER_INFO_PHOTO_KEY", result.CICON);
                            //保存用户昵称
                            PreferenceUtils.putString("LOCAL_USER_NICKNAME", result.UGCCNICKID);
                        }
                    });
        }
    }

    private void showUserInfo(GjjUserInfo result) {
        // Empty fields leave the current nickname or image in place.
        if (StringUtils.isNotEmpty(result.UGCCNICKID)) {
            mUserNickNameTv.setText(result.UGCCNICKID);
        }
        if (StringUtils.isNotEmpty(result.CICON)) {
            mPhotoView.setImageURI(Uri.parse(
                    PreferenceUtils.getImageUrl(result.CICON)));
        }
    }

    private void showLoggedOutUser() {
        //昵称显示提示
        mUserNickNameTv.setText(R.string.login_hint);
        //设置头像
        String userPhoto = PreferenceUtils.getString("LOCAL_USER_INFO_PHOTO_KEY");
        if (StringUtils.isNotEmpty(userPhoto)) {
            mPhotoView.setImageURI(Uri.parse(
                    PreferenceUtils.getImageUrl(userPhoto)));
        } else {
            int defaultHeadPhoto = ListUtils.getDrawableId(PreferenceUtils.getString("LOCAL_USER_INFO_DEFAULT_PHOTO_KEY"));
            if (defaultHeadPhoto > 0) {
                mPhotoView.setImageURI(Uri.parse("res://" + getContext().getPackageName() + "/" + defaultHeadPhoto));
            }
        }
    }

    @Subscribe
    public void onLoginSuccess(LoginSuccessEvent event) {
        // Logging in triggers a fresh user info request, which again does nothing unless logged
        // in.
        loadUserInfo();
    }

    @Subscribe
    public void onLogOutEvent(LogOutEvent event) {
        showLoggedOutUser();
    }

    @Subscribe
    public void onChangeNickName(NickNameChangedEvent event) {
        // Shows the new nickname directly without a request; the saved nickname in preferences is
        // not updated here.
        mUserNickNameTv.setText(event.getNickname());
    }

    @Subscribe
    public void onHeadPhotoChangedEvent(HeadPhotoChangedEvent event) {
        // A changed avatar is fetched again through the full user info request.
        loadUserInfo();
    }
}
