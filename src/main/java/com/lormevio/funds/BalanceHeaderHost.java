package com.lormevio.funds;

/**
 * A child part of the classic home page. The page hands itself over before the part is added;
 * parts that talk back to the page keep it, the others need nothing from it.
 */
public interface BalanceHeaderHost {
    default void attach(MainListenerHost host) {
    }
}
