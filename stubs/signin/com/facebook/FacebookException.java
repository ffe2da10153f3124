/*
 * Stand-in for Facebook Login (com.facebook.FacebookException of the Facebook SDK), which no
 * package registry reachable here serves.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
