/*
 * Checked exception whose message is the text with the code appended in parentheses; for example,
 * code 5 with "fail" gives "fail(5)".
 */
package com.norlatro.layout.exception;

public class ResourceInitException extends Exception {
    public ResourceInitException(int code, String message) {
        super(message + "(" + code + ")");
    }
}
