package com.garrilin.streannott.background.retrofit;

/**
 * Error body of the backend: {"code", "message"}. Codes seen by the app: 622 username or e-mail
 * exists, 632 coupon does not exist, 633 coupon is not active.
 */
public class CustomError {

    /**
     * Gson fills the fields by name from the error body; code stays 0 when the body has none.
     */
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "CustomError{code=" + code + ", message='" + message + "'}";
    }
}
