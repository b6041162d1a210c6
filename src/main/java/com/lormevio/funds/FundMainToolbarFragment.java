/*
 * Shows the home toolbar: the city name from preferences, an unread badge fed by UnreadCountEvent,
 * and a button for the first cached advert that opens it in a dialog. onCreateView finds the
 * views, tints them for the chosen style, and registers with the host if attach() has already set
 * one. It then fills the city and the advert from preferences. onDataChanged and setAdvertising
 * can be called again later to refresh those parts.
 */
package com.lormevio.funds;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lormevio.busevents.UnreadCountEvent;
import com.lormevio.data.GjjHomeEntryItemData;
import com.lormevio.fundgz.R;
import com.lormevio.ui.AdvertisingHost;
import com.lormevio.utils.EntryNavigator;
import com.lormevio.utils.JsonUtils;
import com.lormevio.utils.PreferenceUtils;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;

/**
 * The toolbar of the classic home page: the chosen city, the unread message count and the
 * current advert, which can pop up as a dialog.
 */
public class FundMainToolbarFragment extends BaseFragment implements AdvertisingHost, BalanceHeaderHost, DataListener {
    /**
     * Serializable so it can travel in the argument Bundle built by createArguments.
     */
    public enum ToolbarStyle implements Serializable {
        Default, Gray, LightGray
    }

    private MainListenerHost host;
    private TextView cityView;
    private TextView unreadView;
    private SimpleDraweeView adView;
    /**
     * The advert that the button and the dialog show; null hides the button and makes show() do
     * nothing.
     */
    private GjjHomeEntryItemData advert;

    public static Bundle createArguments(ToolbarStyle style) {
        Bundle args = new Bundle();
        args.putSerializable("PARAM_MAIN_TOOLBAR_STYLE", style);
        return args;
    }

    @Override
    public void attach(MainListenerHost host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ToolbarStyle style = ToolbarStyle.Default;
        // With no arguments, or no style stored in them, the toolbar keeps the Default style and
        // the layout's own colours.
        if (getArguments() != null && getArguments().getSerializable("PARAM_MAIN_TOOLBAR_STYLE") != null) {
            style = (ToolbarStyle) getArguments().getSerializable("PARAM_MAIN_TOOLBAR_STYLE");
        }
        View rootView = inflater.inflate(R.layout.fragment_fund_main_toolbar, container, false);
        cityView = (TextView) rootView.findViewById(R.id.home_toolbar_city);
        unreadView = (TextView) rootView.findViewById(R.id.home_toolbar_unread);
        adView = (SimpleDraweeView) rootView.findViewById(R.id.home_toolbar_ad);
        // Gray tints the city and the title with gray_777777, LightGray with gjj_text_primary;
        // Default leaves both untouched.
        if (style != ToolbarStyle.Default) {
            int color = getResources().getColor(style == ToolbarStyle.Gray ? R.color.gray_777777 : R.color.gjj_text_primary);
            cityView.setTextColor(color);
            ((TextView) rootView.findViewById(R.id.home_toolbar_title)).setTextColor(color);
        }
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show();
            }
        });
        // Without a host set by attach() before this point, city changes only reach the toolbar
        // through the direct call below.
        if (host != null) {
            host.addDataListener(this);
        }
        // Fills the city right away rather than waiting for a data callback.
        onDataChanged();
        setAdvertising(JsonUtils.parseList(PreferenceUtils.getString("ADVERTISING_LIST", null), GjjHomeEntryItemData.class));
        return rootView;
    }

    /** The city may have changed. */
    @Override
    public void onDataChanged() {
        cityView.setText(PreferenceUtils.getCityName());
    }

    @Subscribe
    public void onUnreadCountEvent(UnreadCountEvent event) {
        // An event can arrive when there is no view, so the badge is only touched once it has been
        // found. A count of 0 or less hides the badge; a count of 3 shows it with the text 3.
        if (unreadView != null) {
            unreadView.setText(String.valueOf(event.count));
            unreadView.setVisibility(event.count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** The first advert is the current one; none hides the advert button. */
    @Override
    public void setAdvertising(List<GjjHomeEntryItemData> advertising) {
        // The advert is kept even before the view exists. For example, a list of three adverts
        // keeps the first, and a null or empty list clears it.
        advert = advertising == null || advertising.isEmpty() ? null : advertising.get(0);
        if (adView == null) {
            return;
        }
        adView.setVisibility(advert == null ? View.GONE : View.VISIBLE);
        if (advert != null) {
            adView.setImageURI(EntryNavigator.resolveImageUri(getContext(), advert.getImg()));
        }
    }

    /** Pops the current advert up; a tap on it opens it. */
    @Override
    public void show() {
        // The dialog needs a context, so nothing happens while the fragment is not added.
        if (advert == null || !isAdded()) {
            return;
        }
        final Dialog dialog = new Dialog(getContext());
        SimpleDraweeView image = new SimpleDraweeView(getContext());
        // The aspect ratio is width over height, so the image is taller than wide, for example 300
        // px wide and 400 px tall.
        image.setAspectRatio(0.75f);
        image.setImageURI(EntryNavigator.resolveImageUri(getContext(), advert.getImg()));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before navigating, so it does not stay above whatever
                // the advert opens.
                dialog.dismiss();
                EntryNavigator.navigate(getContext(), getFragmentManager(), advert);
            }
        });
        dialog.setContentView(image);
        dialog.show();
    }
}
