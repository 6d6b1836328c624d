// Stand-in for xUtils' HttpException: why a download failed (network error, HTTP status, bad URL).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
