package model;

/**
 * A liveness server answer (auth or verify), as the engine hands it over in JSON; the session
 * state keeps it as its config, with the name shown to the user.
 */
public class VerifyResponse {
    public boolean success;
    public String code;
    public String message;
    public String transactionId;
    public Object data;
    public String displayName;
    public String merchantName;
    public String bizCode;
}
