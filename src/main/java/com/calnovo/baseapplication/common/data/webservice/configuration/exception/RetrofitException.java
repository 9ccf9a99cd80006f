package com.calnovo.baseapplication.common.data.webservice.configuration.exception;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A failed API call. Kind 0: unexpected; 1: network; 2: the server answered an HTTP error, whose
 * body getErrorBodyAs reads.
 */
public class RetrofitException extends RuntimeException {

    public static final int UNEXPECTED = 0;
    public static final int NETWORK = 1;
    public static final int HTTP = 2;

    private final int kind;
    private final Response<?> response;
    private final Retrofit retrofit;

    public RetrofitException(int kind, Throwable cause, Response<?> response, Retrofit retrofit) {
        super(cause.getMessage(), cause);
        this.kind = kind;
        this.response = response;
        this.retrofit = retrofit;
    }

    public int getKind() {
        return kind;
    }

    /** The HTTP error body as the given type, or null when there is none. */
    public <T> T getErrorBodyAs(Class<T> type) throws IOException {
        ResponseBody body = response == null ? null : response.errorBody();
        if (body == null) {
            return null;
        }
        return retrofit.<T>responseBodyConverter(type, new Annotation[0]).convert(body);
    }
}
