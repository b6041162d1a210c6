package com.lormevio.common.base;

import android.os.Bundle;
import android.view.View;

/**
 * A pager page that loads its data when it is first shown to the user: lazyLoad runs once the
 * view exists and the pager has made the page visible, and again on later showings while
 * needLoadData says so. A rebuilt view counts as not loaded.
 */
public abstract class LazyPagerFragment extends AppBaseFragment {
    private boolean viewCreated;
    private boolean loaded;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadIfShown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfShown();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        loaded = false;
    }

    private void loadIfShown() {
        if (viewCreated && getUserVisibleHint() && needLoadData()) {
            loaded = true;
            lazyLoad();
        }
    }

    protected boolean needLoadData() {
        return !loaded;
    }

    protected void lazyLoad() {
    }
}
