/*
 * Immutable once built; None is a single shared static instance with code 0.
 */
package com.garvitor.util;

/**
 * The server's status code and reason of the last refused registration; None when there is none.
 */
public class RegistrationErrorCode {

    public static final RegistrationErrorCode None = new RegistrationErrorCode("", 0);

    /**
     * The server's reason phrase, such as Forbidden alongside code 403.
     */
    public final String message;
    public final int code;

    public RegistrationErrorCode(String message, int code) {
        this.message = message;
        this.code = code;
    }
}
