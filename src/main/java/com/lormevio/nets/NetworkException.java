package com.lormevio.nets;

/**
 * A blocking load that ended without an answer: interrupted or cancelled.
 */
public class NetworkException extends Exception {
}
