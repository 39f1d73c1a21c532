// Replacement for the sisfun utility library's HTTP error: the request failed or was not answered with 2xx.
package com.sisfun.util.http;

public class HttpRequestException extends Exception {
    public HttpRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
