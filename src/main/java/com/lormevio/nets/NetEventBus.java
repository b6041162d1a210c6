package com.lormevio.nets;

import android.content.Context;

import com.lormevio.data.RequestMsg;
import com.lormevio.data.UpgradInfo;
import com.lormevio.funds.LormevioFund;
import com.lormevio.utils.AppConfig;
import com.lormevio.utils.JsonUtils;
import com.squareup.okhttp.FormEncodingBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * News from the backend for the home page: init asks for the upgrade info (entry, banner and
 * advert versions with their lists, chat URL, online service type) and hands it to every
 * registered listener.
 */
public class NetEventBus {
    /** The upgrade info; answers UpgradInfo. */
    private static final String PATH_UPGRADE_INFO = "app/getUpgradeInfo.go";

    private static final List<NetListener> listeners = new ArrayList<>();

    public interface NetListener {
        void handleUpgradeInfo(UpgradInfo upgradeInfo);
    }

    public static void register(NetListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void unregister(NetListener listener) {
        listeners.remove(listener);
    }

    public static void init(Context context) {
        FormEncodingBuilder params = new FormEncodingBuilder();
        params.add("skin", String.valueOf(LormevioFund.getSkinType()));
        NetClient.request(context, AppConfig.getInstance().getBaseUrl() + PATH_UPGRADE_INFO, params, new NetCallback() {
            @Override
            public void onResponse(RequestMsg msg) {
                if (msg.getCode() == 1) {
                    UpgradInfo upgradeInfo = JsonUtils.parseObject(JsonUtils.getJsonObject(msg.getResult(), "results"), UpgradInfo.class);
                    if (upgradeInfo != null) {
                        for (NetListener listener : new ArrayList<>(listeners)) {
                            listener.handleUpgradeInfo(upgradeInfo);
                        }
                    }
                }
            }
        });
    }
}
