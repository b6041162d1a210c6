/*
 * Holds one computed result as a single array of two amounts, read and replaced whole through the
 * getter and setter.
 */
package com.lormevio.funds;

/**
 * 车险计算结果。计算器页面只用到其中的 InsuranceResult。
 */
public class CarInsuranceResultFragment {

    public static class InsuranceResult {
        /** {交强险, 商业险} */
        private double[] values;

        public double[] getValues() {
            return values;
        }

        public void setValues(double[] values) {
            this.values = values;
        }
    }
}
