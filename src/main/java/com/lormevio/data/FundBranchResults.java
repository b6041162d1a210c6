package com.lormevio.data;

import java.util.List;

/** Fund branches of a city, nearest first; distance in metres. */
public class FundBranchResults {
    public List<BranchEntity> list;

    public static class BranchEntity {
        public String name;
        public String address;
        public String phone;
        public double longitude;
        public double latitude;
        public int distance;
    }
}
