/*
 * Payload-free event identified by its ID string alone.
 */
package com.lemon.faceu.common.events;

import com.lemon.faceu.sdk.event.Event;

/**
 * The user logged in.
 */
public class LoginEvent extends Event {
    public static final String ID = "LoginEvent";

    public LoginEvent() {
        super(ID);
    }
}
