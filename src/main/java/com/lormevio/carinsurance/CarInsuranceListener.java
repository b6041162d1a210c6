package com.lormevio.carinsurance;

/**
 * CarInsuranceManager 中某个险种的数据变化时回调
 */
public interface CarInsuranceListener {

    /**
     * @param apiName 险种名称，如 "JQX"、"DSFZRX_PEIFU_INDEX"
     */
    void refreshItem(String apiName);
}
