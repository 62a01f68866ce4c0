/*
 * Keeps a list of login listeners and the last login state. register adds a listener only once and
 * calls onLogin at once if the state is logged in; notifyLogin records the state and calls every
 * listener.
 */
package com.lemon.faceu.common.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the user logs in or out. It remembers the last state told, so a
 * listener registered after a login hears onLogin at once.
 */
public class AccountObserver {

    public interface Listener {
        void onLogin();

        void onLogout();
    }

    private static final AccountObserver INSTANCE = new AccountObserver();

    private final List<Listener> listeners = new ArrayList<>();
    private boolean loggedIn;

    public static AccountObserver getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        // The add and the state read happen under one lock, so a login is heard either here or
        // through notifyLogin's copy of the list.
        boolean tell;
        synchronized (listeners) {
            if (listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
            tell = loggedIn;
        }
        if (tell) {
            listener.onLogin();
        }
    }

    public void notifyLogin() {
        for (Listener listener : snapshot(true)) {
            listener.onLogin();
        }
    }

    /**
     * Sets the state and copies the list under the lock; listeners then run outside it and may
     * register others without deadlock.
     */
    private List<Listener> snapshot(boolean state) {
        synchronized (listeners) {
            loggedIn = state;
            return new ArrayList<>(listeners);
        }
    }
}
