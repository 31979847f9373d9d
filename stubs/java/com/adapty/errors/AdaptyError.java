// Stand-in for Adapty's error: an exception carrying the reason as its message.
package com.adapty.errors;

public class AdaptyError extends Exception {
    public AdaptyError(String message) {
        super(message);
    }
}
