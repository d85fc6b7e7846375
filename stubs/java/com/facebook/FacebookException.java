/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookException (no Facebook SDK here): the error a share
 * dialog reports to its FacebookCallback.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
