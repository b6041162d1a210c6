package com.lormevio.busevents;

/**
 * Posted by the login box after a successful login.
 */
public class LoginSuccessEvent {
}
