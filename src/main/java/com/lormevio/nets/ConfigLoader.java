/*
 * Loads the car insurance rate table bundled as a raw JSON resource into CarInsuranceManager, then
 * tells the listener, all on the calling thread.
 */
package com.lormevio.nets;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lormevio.carinsurance.CarInsuranceManager;
import com.lormevio.carinsurance.CarInsuranceRates;
import com.lormevio.fundgz.R;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * 读取随应用发布的车险费率表（res/raw/car_insurance_rates.json）并交给 CarInsuranceManager
 */
public class ConfigLoader {

    private static final String TAG = "ConfigLoader";

    public interface ConfigListener {
        /**
         * 费率加载结束
         */
        void onConfigLoaded();
    }

    public static void load(Context context, ConfigListener listener) {
        // Try-with-resources closes the reader whether parsing succeeds or not; the file is read
        // as UTF-8.
        try (Reader reader = new InputStreamReader(context.getResources().openRawResource(R.raw.car_insurance_rates), "UTF-8")) {
            CarInsuranceManager.getInstance().setRates(new Gson().fromJson(reader, CarInsuranceRates.class));
        } catch (IOException e) {
            Log.e(TAG, "load car insurance rates failed", e);
        }
        // Also runs after a read failure, so the listener learns only that loading ended, not that
        // rates were set.
        if (listener != null) {
            listener.onConfigLoaded();
        }
    }
}
