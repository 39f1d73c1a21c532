// Replacement for the sisfun utility library's HTTP result: the body of a successful response.
package com.sisfun.util.http;

public class RequestResult {
    private final String content;

    RequestResult(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
