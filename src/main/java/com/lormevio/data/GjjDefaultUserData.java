/*
 * Models the bound-accounts answer as a two-level tree: accountList holds AccountInfoEntity items,
 * and each of those holds balList of UserBalanceEntity. The six-argument UserBalanceEntity
 * constructor copies an account's caccount, businessType, caddressCode and updateddays next to one
 * balance. That way one balance object also carries what identifies its account. All fields are
 * public and mutable, and the getters and setters add no checks.
 */
package com.lormevio.data;

import java.util.List;

/** The user's bound fund accounts with their balances. */
public class GjjDefaultUserData {
    /**
     * Null until set; getAccountList returns the field itself, so changes made to the returned
     * list show here.
     */
    public List<AccountInfoEntity> accountList;

    public List<AccountInfoEntity> getAccountList() {
        return accountList;
    }

    /** A bound account; type and cbalance are set when one balance is picked for display. */
    public static class AccountInfoEntity {
        public String caccount;
        public String caddressCode;
        public String caddressName;
        public String crealName;
        public int businessType;
        public String updatedate;
        public int updateddays;
        public int type;
        /**
         * Has no getter; it is written through setCbalance and read from the field.
         */
        public String cbalance;
        /**
         * Balances of this account; getBalList returns this list itself, not a copy.
         */
        public List<UserBalanceEntity> balList;

        public String getCaccount() {
            return caccount;
        }

        public void setCaccount(String caccount) {
            this.caccount = caccount;
        }

        public String getCaddressCode() {
            return caddressCode;
        }

        public void setCaddressCode(String caddressCode) {
            this.caddressCode = caddressCode;
        }

        public String getCaddressName() {
            return caddressName;
        }

        public void setCaddressName(String caddressName) {
            this.caddressName = caddressName;
        }

        public String getCrealName() {
            return crealName;
        }

        public void setCrealName(String crealName) {
            this.crealName = crealName;
        }

        public int getBusinessType() {
            return businessType;
        }

        public void setBusinessType(int businessType) {
            this.businessType = businessType;
        }

        public String getUpdatedate() {
            return updatedate;
        }

        public void setUpdatedate(String updatedate) {
            this.updatedate = updatedate;
        }

        public int getUpdateddays() {
            return updateddays;
        }

        public void setUpdateddays(int updateddays) {
            this.updateddays = updateddays;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setCbalance(String cbalance) {
            this.cbalance = cbalance;
        }

        public List<UserBalanceEntity> getBalList() {
            return balList;
        }
    }

    /** One balance of an account (type: which balance), with its account's fields when flattened. */
    public static class UserBalanceEntity {
        public String cbalance;
        public int type;
        public int updateddays;
        public String caccount;
        public int businessType;
        public String caddressCode;

        /**
         * Leaves every field at its default: null strings and zero numbers.
         */
        public UserBalanceEntity() {
        }

        /**
         * Argument order matters: cbalance and caccount are both Strings, and type, updateddays
         * and businessType are all ints, so a swap still compiles.
         */
        public UserBalanceEntity(String cbalance, int type, int updateddays, String caccount,
                                 int businessType, String caddressCode) {
            this.cbalance = cbalance;
            this.type = type;
            this.updateddays = updateddays;
            this.caccount = caccount;
            this.businessType = businessType;
            this.caddressCode = caddressCode;
        }

        public String getCbalance() {
            return cbalance;
        }

        public int getType() {
            return type;
        }
    }
}
