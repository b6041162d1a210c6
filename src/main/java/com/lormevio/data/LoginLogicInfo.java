package com.lormevio.data;

/** How a mobile number can log in: isSetPwd 1 when it has a password. */
public class LoginLogicInfo {
    public int isSetPwd;
}
