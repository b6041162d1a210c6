package com.lormevio.busevents;

/**
 * Posted after the nickname was changed on the server.
 */
public class NickNameChangedEvent {
    private final String nickname;

    public NickNameChangedEvent(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
