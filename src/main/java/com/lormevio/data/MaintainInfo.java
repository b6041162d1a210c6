package com.lormevio.data;

/** Maintenance notice of a city's fund login; maintaincode 1 offers maintainbtn opening AndroidUrl. */
public class MaintainInfo {
    public int maintaincode;
    public String maintainbtn;
    public String maintainhint;
    public String AndroidUrl;
}
