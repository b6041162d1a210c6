package com.lormevio.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An entry, banner or advert that EntryNavigator opens: type 0 opens the web page target, type 1
 * the intent URI target; logincheck 1 asks for login first; childArray holds the entries of a
 * grouped entry.
 */
public class GjjHomeEntryItemData implements Serializable {
    public String uniqueId;
    public int type;
    public int logincheck;
    public String title;
    public String img;
    public String target;
    public String android_param;
    public ArrayList<GjjHomeEntryItemData> childArray;

    public GjjHomeEntryItemData() {
    }

    public GjjHomeEntryItemData(int type, int logincheck, String title) {
        this.type = type;
        this.logincheck = logincheck;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAndroid_param(String android_param) {
        this.android_param = android_param;
    }
}
