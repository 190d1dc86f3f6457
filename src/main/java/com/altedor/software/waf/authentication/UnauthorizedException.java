package com.altedor.software.waf.authentication;

/**
 * Thrown where an authorization does not allow access to the database.
 */
public class UnauthorizedException extends Exception {

    /**
     * No cause is kept; details of the underlying error go into the message.
     */
    public UnauthorizedException() {
        super();
    }

    public UnauthorizedException(String message) {
        super(message);
    }
}
