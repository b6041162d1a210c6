/*
 * Holds forum posts under community and notices under gonggao.
 */
package com.lormevio.data;

import java.util.List;

public class ServePolicyModel {
    public List<ForumListData> community;
    public List<PolicyNewsData> gonggao;
}
