/*
 * Shared mutable token that UdemyAPI's interceptor reads on each request.
 */
package com.veltaren.android.client.helper;

public class UdemyAPIConstants {
    /** The signed-in user's token, set by sign-in; blank when logged out. */
    public static String bearerToken;
}
