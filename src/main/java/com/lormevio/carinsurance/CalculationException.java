/*
 * A checked error thrown when a premium cannot be computed from current inputs.
 */
package com.lormevio.carinsurance;

/**
 * 保费无法计算（费率未加载、未输入裸车价格等）
 */
public class CalculationException extends Exception {

    public CalculationException(String message) {
        super(message);
    }
}
