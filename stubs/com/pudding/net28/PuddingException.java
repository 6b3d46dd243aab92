// A small stand-in for the com.pudding library, written for this project: the library's checked exception.
package com.pudding.net28;

public class PuddingException extends Exception {

    public PuddingException(String message, Throwable cause) {
        super(message, cause);
    }
}
