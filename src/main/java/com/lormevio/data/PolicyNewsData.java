package com.lormevio.data;

/** A news or policy notice; type "0" is news, other values policy. */
public class PolicyNewsData {
    public String ntitle;
    public String ndate;
    public String img;
    public String arcurl;
    public String type;

    public String getNtitle() {
        return ntitle;
    }

    public String getNdate() {
        return ndate;
    }

    public String getImg() {
        return img;
    }

    public String getArcurl() {
        return arcurl;
    }
}
