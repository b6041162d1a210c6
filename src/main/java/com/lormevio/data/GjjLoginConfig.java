/*
 * Models the fund login page config as nested public classes. results holds the place name, a
 * maintenance flag with its details, the login types in config, two question lists and the regards
 * items. Each ConfigEntity is one login type, carrying the input fields drawn for it. Every getter
 * returns its field as is, with no copying or defaults.
 */
package com.lormevio.data;

import java.io.Serializable;
import java.util.List;

/** The whole answer of the fund login page config of one city and business type. */
public class GjjLoginConfig {
    public ResultsEntity results;

    /**
     * Returns the field itself; null when the answer carried no results.
     */
    public ResultsEntity getResults() {
        return results;
    }

    public static class ResultsEntity {
        public String locname;
        public String maintainflag;
        public MaintainInfo maintain;
        public List<ConfigEntity> config;
        public List<QuestionsEntity> questions;
        /**
         * Reuses the entry type, so each item carries its own type, login check and target, unlike
         * the plain text and link pairs in questions.
         */
        public List<GjjHomeEntryItemData> newquestions;
        /**
         * Each item carries a title, a summary and a link, all plain strings.
         */
        public List<RegardsEntity> regards;

        public String getLocname() {
            return locname;
        }

        public String getMaintainflag() {
            return maintainflag;
        }

        public List<ConfigEntity> getConfig() {
            return config;
        }

        public List<QuestionsEntity> getQuestions() {
            return questions;
        }

        public List<GjjHomeEntryItemData> getNewquestions() {
            return newquestions;
        }

        public List<RegardsEntity> getRegards() {
            return regards;
        }

        /** One login type: lname on its tab, lparam sent as clogintype. */
        public static class ConfigEntity {
            public String lname;
            public String lparam;
            public List<InputEntity> input;

            public String getLname() {
                return lname;
            }

            public String getLparam() {
                return lparam;
            }

            public List<InputEntity> getInput() {
                return input;
            }

            /** One field: paramsubmit "yzm" is the image captcha, a non-empty btn an SMS code. */
            public static class InputEntity implements Serializable {
                public String paramname;
                public String paramsubmit;
                public String hint;
                public String btn;

                public String getParamname() {
                    return paramname;
                }

                public String getParamsubmit() {
                    return paramsubmit;
                }

                public String getHint() {
                    return hint;
                }

                public String getBtn() {
                    return btn;
                }
            }
        }

        public static class QuestionsEntity {
            public String ques;
            public String qlink;

            public String getQues() {
                return ques;
            }

            public String getQlink() {
                return qlink;
            }
        }

        public static class RegardsEntity {
            public String rtitle;
            public String rsummary;
            public String rlink;

            public String getRtitle() {
                return rtitle;
            }

            public String getRsummary() {
                return rsummary;
            }

            public String getRlink() {
                return rlink;
            }
        }
    }
}
