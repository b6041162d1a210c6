/*
 * Pairs one province name with its cities, and each city carries a code, a display name and a
 * numeric id.
 */
package com.lormevio.data;

import java.io.Serializable;
import java.util.List;

/** The supported cities of one province. */
public class SupportCity {
    public String cprovincename;
    public List<ListEntity> list;

    /**
     * Serializable so that a chosen city can travel as an Intent extra; AddAccountActivity reads
     * it from the CITY_SELECT and entity extras.
     */
    public static class ListEntity implements Serializable {
        public String ccitycode;
        public String ccityname;
        public int icityid;

        public ListEntity() {
        }

        public ListEntity(String ccitycode, String ccityname, int icityid) {
            this.ccitycode = ccitycode;
            this.ccityname = ccityname;
            this.icityid = icityid;
        }

        public String getCcitycode() {
            return ccitycode;
        }

        public String getCcityname() {
            return ccityname;
        }
    }
}
