/*
 * Shows one page of a pager with four information texts that each have a bold lead-in, a count of
 * applicants fetched from the server, an apply button that opens a web page from a fetched URL,
 * and a list that scrolls by itself. The list comes from a cached JSON string when that parses to
 * a non-empty list; otherwise it comes from the server, and the result is written back to the
 * cache. Scrolling is a runnable that reposts itself on the handler. Resume, pause and page
 * visibility start and stop it, and onDestroyView clears the handler. onScroll jumps the selection
 * near either end so the list appears endless.
 */
package com.lormevio.funds;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lormevio.adapter.UserSoundAdapter;
import com.lormevio.apiservice.LoanApiService;
import com.lormevio.common.CacheManager;
import com.lormevio.common.base.LazyPagerFragment;
import com.lormevio.data.HelpLoanApply;
import com.lormevio.data.HelpLoanNumber;
import com.lormevio.data.UserSoundData;
import com.lormevio.fundgz.R;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.ListUtils;
import com.lormevio.utils.LoginDialogs;
import com.lormevio.utils.ToastUtils;
import com.lormevio.retrofit.RetrofitClient;
import com.lormevio.retrofit.callback.ApiCallback;
import com.lormevio.rx.RxSchedulers;
import com.lormevio.rx.rxlife.event.FragmentLifecycleEvent;

import java.util.List;

public class HelpLoanFragment extends LazyPagerFragment implements AbsListView.OnScrollListener{
    @BindView(R.id.tv_information_limit)
    TextView mTv_limit;
    @BindView(R.id.tv_information_condition)
    TextView mTv_condition;
    @BindView(R.id.tv_information_financial)
    TextView mTv_financial;
    @BindView(R.id.tv_information_service)
    TextView mTv_service;
    @BindView(R.id.tv_apply)
    TextView mApply;
    @BindView(R.id.tv_applyNumber)
    TextView mApplyNumber;
    @BindView(R.id.tv_sound)
    ListView mTvSound;
    /**
     * Holds the ButterKnife binding created in initViews. onDestroyView unbinds it, which sets the
     * view fields to null, so any code that runs later must check those fields.
     */
    private Unbinder binding;
    private UserSoundAdapter soundAdapter;
    /**
     * Shared by initSoundList, the fetch callback and onScroll. onScroll reads its size, so it
     * must be assigned before the scroll listener is attached, and both loaders do this.
     */
    private List<UserSoundData.UserSoundDataDetail> soundList;


    /**
     * The no-argument constructor ties this handler to the looper of the thread that creates the
     * fragment. Any Message delivered to it cancels both scroll chains. The runnables themselves
     * are posted and removed directly.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            handler.removeCallbacks(backwardScroller);
            handler.removeCallbacks(forwardScroller);
        }
    };
    /**
     * Moves the list 1 pixel over 10 ms, then reposts itself with no delay, so it runs on each
     * loop pass until it is removed. Once unbind sets mTvSound to null, the chain ends by itself
     * instead of reposting.
     */
    Runnable forwardScroller = new Runnable() {
        @Override
        public void run() {
            if (mTvSound != null) {
                mTvSound.smoothScrollBy(1, 10);
                handler.post(forwardScroller);
            }
        }
    };
    /**
     * The same chain in the opposite direction; stopScrolling and onDestroyView remove it together
     * with the forward one.
     */
    Runnable backwardScroller = new Runnable() {
        @Override
        public void run() {
            mTvSound.smoothScrollBy(-1, 10);
            handler.post(backwardScroller);
        }
    };

    /**
     * Restarts only when this page is the one shown. Pages that are hidden in the pager are
     * started and stopped by setUserVisibleHint instead.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            startScrolling();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            stopScrolling();
        }
    }
    /**
     * This can run before the view exists. In that case startScrolling posts forwardScroller,
     * which stops at once because mTvSound is still null.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            startScrolling();
        } else {
            stopScrolling();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_loan_help;
    }

    @Override
    public void initViews(View contentView) {
        this.binding = ButterKnife.bind(this, contentView);
        StyleSpan span = new StyleSpan(Typeface.BOLD);
        SpannableString limit = new SpannableString(getString(R.string.help_loan_limit));
        // Bolds characters 0 to 7 here and 0 to 5 in the next three strings. Each string resource
        // must be at least that long, or setSpan throws. The same StyleSpan object is set on all
        // four strings.
        limit.setSpan(span, 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_limit.setText(limit);
        SpannableString condition = new SpannableString(getString(R.string.help_loan_condition));
        condition.setSpan(span,0,5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_condition.setText(condition);
        SpannableString financial = new SpannableString(getString(R.string.help_loan_financial));
        financial.setSpan(span,0,5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_financial.setText(financial);
        SpannableString service = new SpannableString(getString(R.string.help_loan_service));
        service.setSpan(span,0,5,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTv_service.setText(service);
        // Registers only the apply button, and onClick routes its id to openHelpUrl.
        setClickListeners(contentView, R.id.tv_apply);

    }

    /**
     * Requests the count and fills the list, and both steps write to views bound in initViews.
     */
    @Override
    protected void lazyLoad() {
        loadApplyNumber();
        initSoundList();
    }

    /**
     * Uses the cache only when it parses to a non-empty list; a missing or empty entry falls
     * through to the network. The adapter gets the list both in its constructor and through
     * setData(..., false). The scroll listener is attached only after soundList and soundAdapter
     * are set, because onScroll reads both.
     */
    private void initSoundList(){
        String userSound = CacheManager.getInstance().get("LOAN_HELP_SOUND");
        soundList = JsonUtils.parseList(userSound, UserSoundData.UserSoundDataDetail.class);
        if (ListUtils.isNotEmpty(soundList)) {
            soundAdapter = new UserSoundAdapter(getActivity().getLayoutInflater(), soundList);
            mTvSound.setAdapter(soundAdapter);
            soundAdapter.setData(soundList, false);
            mTvSound.setOnScrollListener(this);
            startScrolling();
        }else{
            fetchUserSound();
        }
    }
    /**
     * Does nothing when checkNetwork fails, which leaves the list empty. The request is composed
     * with bindUntilEvent(DESTROY_VIEW), so it is tied to the view's lifetime.
     */
    private void fetchUserSound(){
        if (checkNetwork()) {
            RetrofitClient.getInstance().create(LoanApiService.class)
                    .getUserSound()
                    .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ApiCallback<UserSoundData>() {
                        @Override
                        public void onSuccess(UserSoundData data, String message) {
                            List<UserSoundData.UserSoundDataDetail> soundData = data.data;
                            // A null list changes nothing. A non-null empty list is still cached
                            // and shown, so the next initSoundList finds an empty parse and
                            // fetches again.
                            if(soundData!=null){
                                CacheManager.getInstance().put("LOAN_HELP_SOUND", JsonUtils.toJson(soundData), 86400);
                                soundList = soundData;
                                soundAdapter = new UserSoundAdapter(getActivity().getLayoutInflater(),soundData);
                                mTvSound.setAdapter(soundAdapter);
                                soundAdapter.setData(soundData, false);
                                mTvSound.setOnScrollListener(HelpLoanFragment.this);
                                // Scrolls only if the page is still shown; onResume and
                                // setUserVisibleHint start it otherwise.
                                if (getUserVisibleHint() && isResumed()) {
                                    startScrolling();
                                }
                            }
                        }
                    });
        }
    }
    /**
     * A delay of 0 runs on the next loop pass. A chain already running is dropped first, so only
     * one self-reposting chain runs. stopScrolling removes every pending copy.
     */
    private void startScrolling() {
        stopScrolling();
        handler.postDelayed(forwardScroller, 0L);
    }

    /**
     * Public so that callers outside the lifecycle callbacks can halt the chain. Removing a
     * runnable that is not queued has no effect, so repeated calls do no harm.
     */
    public void stopScrolling() {
        handler.removeCallbacks(backwardScroller);
        handler.removeCallbacks(forwardScroller);
    }
    /**
     * The server returns the title and URL that LoanWebActivity is started with.
     */
    private void openHelpUrl() {
        if (checkNetwork()) {
            RetrofitClient.getInstance().create(LoanApiService.class).getHelpUrl()
                    .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ApiCallback<HelpLoanApply>() {

                        @Override
                        public void onSuccess(HelpLoanApply data, String message) {
                            LoanWebActivity.start(getContext(),data.title, data.url);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            // Error code 9009 gets a toast and the normal login dialog instead of
                            // the server message; every other code shows errorMessage.
                            if (errorCode == 9009) {
                                ToastUtils.show(R.string.gjj_oprate_afterlogin);
                                LoginDialogs.showLoginDialog(getFragmentManager(), LoginDialogs
                                        .LoginBoxType.NORMAL_LOGIN_BOX, "", null, false);
                                return;
                            }
                            HelpLoanFragment.this.showErrorToast(errorMessage);
                        }
                    });
        }
    }
    private void loadApplyNumber() {
        if (checkNetwork()) {

            RetrofitClient.getInstance().create(LoanApiService.class).getApplyNumber()
                    .compose(bindUntilEvent(FragmentLifecycleEvent.DESTROY_VIEW))
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ApiCallback<HelpLoanNumber>() {
                        @Override
                        public void onSuccess(HelpLoanNumber data, String message) {
                         // The fetched count is joined into a fixed Chinese sentence.
                         mApplyNumber.setText("已帮助"+data.count+"人成功申请贷款");
                        }

                    });
        }
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_apply:
                openHelpUrl();
                break;
        }

    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(binding!=null){
            binding.unbind();
        }
        // Drops every pending scroller and message, so no reposting chain outlives the view.
        // binding is null-checked because it is assigned only in initViews.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // Jumps the selection back from either end so the list appears to loop
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 10 items, reaching firstVisibleItem 2 selects item 12. If the adapter
        // reports 30 rows and rows 25 to 28 are visible, then 29 > 28 and the selection moves to
        // 15. Both branches rely on soundList and soundAdapter being set, which holds because the
        // listener is attached only after both are assigned.
        if (firstVisibleItem <= 2) {
            mTvSound.setSelection(soundList.size() + 2);
        } else if (firstVisibleItem + visibleItemCount > soundAdapter.getCount() - 2) {
            mTvSound.setSelection(firstVisibleItem - soundList.size());
        }
    }
}
