package com.application.xeropan.net;

import java.io.OutputStream;

import retrofit.mime.TypedOutput;

/**
 * An empty request body, for the POST calls that carry no data of their own (a body method
 * still needs a body).
 */
public final class EmptyOutput implements TypedOutput {
    public static final EmptyOutput INSTANCE = new EmptyOutput();

    private EmptyOutput() {
    }

    @Override
    public String fileName() {
        return null;
    }

    @Override
    public String mimeType() {
        return "application/json; charset=UTF-8";
    }

    @Override
    public long length() {
        return 0;
    }

    @Override
    public void writeTo(OutputStream out) {
    }
}
