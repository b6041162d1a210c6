package com.lormevio.data;

import java.util.List;

/** Supported cities grouped by province. */
public class SupportOrgs {
    public List<SupportCity> list;
}
