/*
 * A plain post record: public fields with getters for most of them; commentCount has no getter and
 * is read from the field directly.
 */
package com.lormevio.data;

/** A forum post; tags are comma separated. */
public class ForumListData {
    public String articleId;
    public String content;
    public String tags;
    public boolean stickFlag;
    public int commentCount;
    public String lastcmttime;

    public String getArticleId() {
        return articleId;
    }

    public String getContent() {
        return content;
    }

    public String getTags() {
        return tags;
    }

    public boolean isStickFlag() {
        return stickFlag;
    }

    public String getLastcmttime() {
        return lastcmttime;
    }
}
