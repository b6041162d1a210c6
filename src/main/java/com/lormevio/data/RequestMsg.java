package com.lormevio.data;

import org.json.JSONObject;

/**
 * One answer of a NetClient call: the whole envelope {"code","desc","results"}. A call that got
 * no readable answer has no envelope and code -1.
 */
public class RequestMsg {
    private final JSONObject result;

    public RequestMsg(JSONObject result) {
        this.result = result;
    }

    public int getCode() {
        return result == null ? -1 : result.optInt("code", -1);
    }

    public String getDesc() {
        return result == null ? "" : result.optString("desc");
    }

    public JSONObject getResult() {
        return result;
    }

    /** The whole envelope as JSON text (its callers parse models with code, desc and results). */
    public String getResultStr() {
        return result == null ? null : result.toString();
    }
}
