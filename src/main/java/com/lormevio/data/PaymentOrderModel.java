package com.lormevio.data;

import java.util.List;

/** One page of the user's payment orders, newest first. */
public class PaymentOrderModel {
    public List<OrderEntity> list;

    public static class OrderEntity {
        public String recordId;
        public String title;
        public String amount;
        public String status;
        public String createTime;
    }
}
