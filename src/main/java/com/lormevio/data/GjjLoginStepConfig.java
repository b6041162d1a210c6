package com.lormevio.data;

import java.io.Serializable;
import java.util.List;

/**
 * Answer -4 of the fund login: one more step is needed. The step is submitted to the same login
 * call with clogintype = lparam, stepid and its inputs.
 */
public class GjjLoginStepConfig implements Serializable {
    public ResultsEntity results;

    public ResultsEntity getResults() {
        return results;
    }

    public static class ResultsEntity implements Serializable {
        public String title;
        public String stepid;
        public String lparam;
        public List<GjjLoginConfig.ResultsEntity.ConfigEntity.InputEntity> input;

        public void setLparam(String lparam) {
            this.lparam = lparam;
        }
    }
}
