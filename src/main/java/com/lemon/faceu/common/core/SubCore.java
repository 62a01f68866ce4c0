/*
 * The callback pair through which GlobalEnv starts a user-bound part with the environment info and
 * later releases it.
 */
package com.lemon.faceu.common.core;

/**
 * A part of the app that runs while a user is loaded: {@link GlobalEnv#addSubCore} keeps it, and
 * GlobalEnv calls init once the user is loaded (at once if it already is) and release when
 * another sub-core is added under its name.
 */
public interface SubCore {
    void init(EnvInfo env);

    void release();
}
