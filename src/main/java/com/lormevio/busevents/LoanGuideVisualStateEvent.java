package com.lormevio.busevents;

/**
 * Asks the loan guide to scroll to the top and show the current calculation state.
 */
public class LoanGuideVisualStateEvent {
}
