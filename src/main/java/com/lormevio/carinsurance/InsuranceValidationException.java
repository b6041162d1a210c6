/*
 * A checked exception, so callers must catch or declare it.
 */
package com.lormevio.carinsurance;

/**
 * 险种选择违反险种之间的依附规则，message 为给用户看的提示
 */
public class InsuranceValidationException extends Exception {

    public InsuranceValidationException(String message) {
        super(message);
    }
}
