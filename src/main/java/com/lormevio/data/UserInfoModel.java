package com.lormevio.data;

/** Answer of a login: the credentials later calls send. */
public class UserInfoModel {
    public String appId;
    public String accessToken;
    public String mobileNo;
}
