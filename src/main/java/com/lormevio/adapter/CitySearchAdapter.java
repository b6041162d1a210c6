/*
 * Filters a given list of cities by a keyword into a private results list that backs a ListView,
 * one TextView row per city. search rebuilds the results and notifies the list, and clearResult
 * empties it. Each bound row gets a click handler that passes its own city to the select listener
 * if one is set.
 */
package com.lormevio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormevio.data.SupportCity;

import java.util.ArrayList;
import java.util.List;

/**
 * Results of the city search: the cities whose name contains the typed text, one name a row; a
 * tapped row goes to the listener.
 */
public class CitySearchAdapter extends BaseAdapter {
    private final Context context;
    private final int layoutId;
    private final List<SupportCity.ListEntity> results = new ArrayList<>();
    private OnCitySelectListener listener;

    public interface OnCitySelectListener {
        void onCitySelected(SupportCity.ListEntity data);
    }

    public CitySearchAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void setOnCitySelectListener(OnCitySelectListener listener) {
        this.listener = listener;
    }

    /**
     * Matching uses String.contains, so it is a case-sensitive substring test. An empty keyword
     * matches every city with a name, a null list gives no results, and cities with a null name
     * are always skipped.
     */
    public void search(List<SupportCity.ListEntity> cities, String keyword) {
        results.clear();
        if (cities != null) {
            for (SupportCity.ListEntity city : cities) {
                if (city.getCcityname() != null && city.getCcityname().contains(keyword)) {
                    results.add(city);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clearResult() {
        results.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public SupportCity.ListEntity getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are. The layout's root must be a TextView because the
        // row is cast to one.
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(layoutId, parent, false));
        final SupportCity.ListEntity city = results.get(position);
        view.setText(city.getCcityname());
        // The handler is replaced on every bind, so a recycled row always reports the city it now
        // shows, not the one it was created for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCitySelected(city);
                }
            }
        });
        return view;
    }
}
