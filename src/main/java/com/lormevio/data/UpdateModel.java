package com.lormevio.data;

import java.io.Serializable;

/** The newest app version the server offers; forceupdate 1 must be installed. */
public class UpdateModel implements Serializable {
    public String appversion;
    public int versioncode;
    public String downloadurl;
    public String updatedesc;
    public int forceupdate;
}
