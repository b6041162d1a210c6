package com.lormevio.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormevio.data.UserSoundData;
import com.lormevio.fundgz.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The help-loan testimonials as an endless list: the rows repeat the testimonials over and over,
 * so a list that keeps scrolling never reaches an end.
 */
public class UserSoundAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<UserSoundData.UserSoundDataDetail> sounds = new ArrayList<>();

    public UserSoundAdapter(LayoutInflater inflater, List<UserSoundData.UserSoundDataDetail> sounds) {
        this.inflater = inflater;
        this.sounds.addAll(sounds);
    }

    /** Replaces the testimonials, or adds to them when append is true. */
    public void setData(List<UserSoundData.UserSoundDataDetail> data, boolean append) {
        if (!append) {
            sounds.clear();
        }
        sounds.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return sounds.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public UserSoundData.UserSoundDataDetail getItem(int position) {
        return sounds.get(position % sounds.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_user_sound_item, parent, false);
        }
        UserSoundData.UserSoundDataDetail sound = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_sound_name)).setText(sound.name);
        ((TextView) convertView.findViewById(R.id.tv_sound_content)).setText(sound.content);
        return convertView;
    }
}
