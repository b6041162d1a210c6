package com.lormevio.data;

/** The user's profile; ISETPASS 0 means no login password is set. */
public class GjjUserInfo {
    public String CMOBILENO;
    public String UGCCNICKID;
    public String CREALNAME;
    public String CICON;
    public int ISETPASS;
}
