/*
 * Maps the server's version answer onto m-prefixed fields through Gson's SerializedName keys, and
 * the getters read them back. Each list field holds JSON text rather than parsed items, so turning
 * it into entries is left to whoever reads the getter.
 */
package com.lormevio.data;

import com.google.gson.annotations.SerializedName;

/**
 * Versions of the home entries, banners and adverts; each list comes as the JSON text of a list of
 * GjjHomeEntryItemData. msgcontrol 0 or 1 picks the online service type.
 */
public class UpgradInfo {
    @SerializedName("chaturl")
    public String mChatUrl;
    /**
     * Starts at -1, and because the class has a no-argument constructor, Gson leaves that value
     * when msgcontrol is missing. An absent key therefore stays distinct from 0 and 1.
     */
    @SerializedName("msgcontrol")
    private int mMsgControl = -1;
    @SerializedName("entryversion")
    private int mEntryVersion;
    /**
     * A string that holds JSON text, not a parsed list; entryversion travels beside it so a reader
     * can tell whether the list changed.
     */
    @SerializedName("entrylist")
    private String mEntryList;
    @SerializedName("bannerversion")
    private int mBannerVersion;
    @SerializedName("bannerlist")
    private String mBannerList;
    @SerializedName("advertisingversion")
    private int mAdvertisingVersion;
    @SerializedName("advertisinglist")
    private String mAdvertisingList;
    @SerializedName("advertisingdisplay")
    private int mAdvertisingDisplay;

    public int getmMsgControl() {
        return mMsgControl;
    }

    public int getmEntryVersion() {
        return mEntryVersion;
    }

    public String getmEntryList() {
        return mEntryList;
    }

    public int getmBannerVersion() {
        return mBannerVersion;
    }

    public String getmBannerList() {
        return mBannerList;
    }

    public int getmAdvertisingVersion() {
        return mAdvertisingVersion;
    }

    public String getmAdvertisingList() {
        return mAdvertisingList;
    }

    public int getmAdvertisingDisplay() {
        return mAdvertisingDisplay;
    }
}
