package com.lormevio.data;

/** Where this install came from: the distribution channel. */
public class SourceMsg {
    private String umengChannel;

    public SourceMsg(String umengChannel) {
        this.umengChannel = umengChannel;
    }

    public String getUmengChannel() {
        return umengChannel;
    }
}
