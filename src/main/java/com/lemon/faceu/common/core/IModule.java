/*
 * Contract for an app part that ModuleLoader starts by name, calling init at most once per
 * registered name.
 */
package com.lemon.faceu.common.core;

/**
 * A part of the app started once at launch (also what sdk.plugin.IPlugin names): the camera
 * plugin, the share channel, the media scanner. {@link ModuleLoader} starts it by name.
 */
public interface IModule {
    void init();
}
