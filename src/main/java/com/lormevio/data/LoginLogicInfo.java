package com.lormevio.data;

/** How a mobile number can log in: isRegister 1 when known, isSetPwd 1 when it has a password. */
public class LoginLogicInfo {
    public String mobileNo;
    public int isRegister;
    public int isSetPwd;
}
