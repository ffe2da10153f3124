package com.application.xeropan.net;

/**
 * The envelope every RESTWebService answer comes in (except syncTimer): the payload sits under
 * the "response" key, e.g. {"response": {...}}.
 */
public class RestResponse<T> {
    private T response;

    public T getResponse() {
        return response;
    }
}
