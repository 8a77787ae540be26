package com.renrorex.Utils;

/**
 * Thrown by ServerRequest.sendRequest when the server cannot be reached or answers with an HTTP
 * error status.
 */
public class UnexpectedServerException extends Exception {

    public UnexpectedServerException(Throwable cause) {
        super(cause);
    }
}
