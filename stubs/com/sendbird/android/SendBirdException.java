// Stand-in for the SendBird chat SDK (com.sendbird.android): the error its calls hand back.
package com.sendbird.android;

public class SendBirdException extends Exception {
    static final int NOT_CONNECTED = 800101;
    static final int NETWORK_ERROR = 800120;
    static final int NOT_FOUND = 400201;
    static final int NOT_A_MEMBER = 900020;

    private final int code;

    public SendBirdException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
