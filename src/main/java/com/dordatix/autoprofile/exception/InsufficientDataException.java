package com.dordatix.autoprofile.exception;

/**
 * Thrown when a notification is built without a field it needs.
 */
public class InsufficientDataException extends Exception {

    public InsufficientDataException(String message) {
        super(message);
    }
}
