/*
 * Serves the pull refresh as a ResultHandler. createResult makes and stores a pending
 * BlockingResult. handleResult then sends the request for the next page and either returns at once
 * for a header refresh or waits on that result until its callback sets the code or it is
 * cancelled. The callback stores page and pageCount and redraws the rows while the fragment is
 * added. setStretchOffset turns the stretch into footer text and padding.
 */
package com.lormevio.funds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.data.PolicyNewsData;
import com.lormevio.data.RequestMsg;
import com.lormevio.fundgz.R;
import com.lormevio.nets.BlockingResult;
import com.lormevio.nets.NetCallback;
import com.lormevio.nets.NetClient;
import com.lormevio.nets.NetworkException;
import com.lormevio.nets.ResultHandler;
import com.lormevio.ui.PullRefreshLayout;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.PreferenceUtils;
import com.squareup.okhttp.FormEncodingBuilder;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.List;

/**
 * The news of the classic home page: one page of the city's news at a time; every reload shows
 * the next page (after the last, the first again). Pulled up at its end it offers the news list,
 * which opens at the page shown (getPage).
 */
public class FundMainNewsFragment extends BaseFragment implements ResultHandler, BalanceHeaderHost,
        PullRefreshLayout.StretchContentClient {
    /**
     * Default and Gray draw rows without images, RightOf draws them with images, and RightOfSS
     * with images at 3/4 size; only Gray also changes the background.
     */
    public enum NewsStyle implements Serializable {
        Default, Gray, RightOf, RightOfSS
    }

    /** The news pages of a city: pn (from 1) and ps; answers list, page and pageCount. */
    public static final String PATH_NEWS_LIST = "gjj/getNewsList.go";
    /**
     * Rows per page, sent as ps on every request.
     */
    static final int PAGE_SIZE = 5;

    private NewsStyle style = NewsStyle.Default;
    private LinearLayout newsList;
    private TextView footerView;
    /**
     * Non-null from createResult until its response arrives or cancel runs.
     */
    private BlockingResult<Integer> pendingResult;
    private int page;
    /**
     * Kept at least 1, so the modulo that builds pn never divides by zero.
     */
    private int pageCount = 1;

    public static Bundle createArguments(NewsStyle style) {
        Bundle args = new Bundle();
        args.putSerializable("PARAM_MAIN_NEWS_STYLE", style);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments or that key, the style stays Default.
        if (getArguments() != null && getArguments().getSerializable("PARAM_MAIN_NEWS_STYLE") != null) {
            style = (NewsStyle) getArguments().getSerializable("PARAM_MAIN_NEWS_STYLE");
        }
        View rootView = inflater.inflate(R.layout.fragment_fund_main_news, container, false);
        newsList = (LinearLayout) rootView.findViewById(R.id.home_news_list);
        footerView = (TextView) rootView.findViewById(R.id.home_news_footer);
        if (style == NewsStyle.Gray) {
            rootView.setBackgroundResource(R.color.gjj_def_bg_3);
        }
        return rootView;
    }

    /** The page shown, 0 before the first load. */
    public int getPage() {
        return page;
    }

    @Override
    public boolean isDataLoaded() {
        // Also true before any createResult, when no request has been made.
        return pendingResult == null;
    }

    @Override
    public void cancel() {
        if (pendingResult != null) {
            // The callback of a cancelled result returns early without touching the page, the rows
            // or the value; a waiting handleResult throws once it sees the flag.
            pendingResult.cancel();
            pendingResult = null;
        }
    }

    @Override
    public BlockingResult<Integer> createResult() {
        // Replaces any earlier pending result without cancelling it.
        pendingResult = new BlockingResult<>();
        return pendingResult;
    }

    @Override
    public Object handleResult(final BlockingResult<Integer> result, boolean headerRefresh) throws NetworkException {
        FormEncodingBuilder params = new FormEncodingBuilder();
        // pn is the page after the one shown, wrapping around: page 0 gives 1, page 2 of 3 gives
        // 3, and page 3 of 3 gives 1.
        params.add("pn", String.valueOf(page % pageCount + 1));
        params.add("ps", String.valueOf(PAGE_SIZE));
        params.add("addressCode", PreferenceUtils.getCityCode());
        NetClient.request(context, newsListUrl(), params, new NetCallback() {
            @Override
            public void onResponse(RequestMsg msg) {
                // After a cancel nothing changes here and no value is set.
                if (result.isCancelled()) {
                    return;
                }
                // A missing result or results object leaves the page, pageCount and rows
                // unchanged.
                JSONObject results = msg.getResult() == null ? null : msg.getResult().optJSONObject("results");
                // Code 1 counts as success; isAdded keeps a late answer from touching the views of
                // a detached fragment.
                if (msg.getCode() == 1 && results != null && isAdded()) {
                    page = results.optInt("page", 1);
                    pageCount = Math.max(1, results.optInt("pageCount", 1));
                    showNews(JsonUtils.parseList(results.optJSONArray("list"), PolicyNewsData.class));
                }
                // A newer createResult may have replaced the pending result; in that case the
                // newer one is left alone.
                if (pendingResult == result) {
                    pendingResult = null;
                }
                // Set for failure codes too, so the waiting side gets the code instead of waiting
                // on.
                result.setResult(msg.getCode());
            }
        });
        // A header refresh does not wait: 0 is returned now, and the rows change when the answer
        // comes.
        if (headerRefresh) {
            return 0;
        }
        // wait needs the monitor of result, and the loop re-checks both conditions after each
        // wakeup.
        synchronized (result) {
            try {
                while (result.getValue() == null && !result.isCancelled()) {
                    result.wait();
                }
            } catch (InterruptedException e) {
                // An interrupted wait is reported as a network failure.
                throw new NetworkException();
            }
        }
        // Cancelled while waiting gives an exception instead of a value.
        if (result.isCancelled()) {
            throw new NetworkException();
        }
        return result.getValue();
    }

    static String newsListUrl() {
        return com.lormevio.utils.AppConfig.getInstance().getBaseUrl() + PATH_NEWS_LIST;
    }

    private void showNews(List<PolicyNewsData> news) {
        newsList.removeAllViews();
        if (news == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (PolicyNewsData item : news) {
            View row = inflater.inflate(R.layout.list_home_news_item, newsList, false);
            bindNews(row, item, style == NewsStyle.RightOf || style == NewsStyle.RightOfSS);
            if (style == NewsStyle.RightOfSS) {
                View image = row.findViewById(R.id.home_news_item_img);
                // Integer scaling of the fresh row's own params: a width of 120 becomes 90.
                image.getLayoutParams().width = image.getLayoutParams().width * 3 / 4;
                image.getLayoutParams().height = image.getLayoutParams().height * 3 / 4;
            }
            newsList.addView(row);
        }
    }

    /** Fills a list_home_news_item row; a tap opens the article. */
    static void bindNews(final View row, final PolicyNewsData news, boolean withImage) {
        ((TextView) row.findViewById(R.id.home_news_item_title)).setText(news.getNtitle());
        ((TextView) row.findViewById(R.id.home_news_item_date)).setText(news.getNdate());
        SimpleDraweeView image = (SimpleDraweeView) row.findViewById(R.id.home_news_item_img);
        // The image is made visible only with withImage and a non-empty URL; otherwise it keeps
        // the layout's visibility.
        if (withImage && news.getImg() != null && !news.getImg().isEmpty()) {
            image.setVisibility(View.VISIBLE);
            image.setImageURI(PreferenceUtils.getImageUrl(news.getImg()));
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.start(v.getContext(), news.getNtitle(), PreferenceUtils.getImageUrl(news.getArcurl()));
            }
        });
    }

    @Override
    public void setStretchOffset(int offset, boolean ready) {
        footerView.setText(ready ? R.string.home_news_release : R.string.home_news_pull);
        // Horizontal padding is set to 0 and the bottom grows by offset: a top padding of 20 and
        // an offset of 50 give 70 at the bottom.
        footerView.setPadding(0, footerView.getPaddingTop(), 0, footerView.getPaddingTop() + offset);
    }
}
