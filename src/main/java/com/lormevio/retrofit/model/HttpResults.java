package com.lormevio.retrofit.model;

/**
 * The backend envelope: {"code":1,"desc":"...","results":...}. Code 1 is success.
 */
public class HttpResults<T> {
    public int code;
    public String desc;
    public T results;
}
