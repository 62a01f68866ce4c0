/*
 * Keeps a static table of modules by name and starts each one at most once. register fills the
 * table. load looks the name up and marks it started under the class lock, then calls init outside
 * that lock so other callers are not held up while a module starts.
 */
package com.lemon.faceu.common.core;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Modules by name ("camera", "externalshare", "scanner"): {@link #register} names one,
 * {@link #load} starts it once.
 */
public class ModuleLoader {
    private static final Map<String, IModule> modules = new HashMap<>();
    private static final Set<String> loaded = new HashSet<>();

    /**
     * A second register under the same name replaces the module; if that name was already loaded,
     * load never runs the new module's init.
     */
    public static synchronized void register(String name, IModule module) {
        modules.put(name, module);
    }

    /** Starts the module of this name unless it has started; false when no module has it. */
    public static boolean load(String name) {
        IModule module;
        synchronized (ModuleLoader.class) {
            module = modules.get(name);
            if (module == null) {
                Logger.w("ModuleLoader", "no module named %s", name);
                return false;
            }
            // The name is marked before init runs, so a second caller returns true at once even
            // while the first init is still running, and a name whose init threw is not started
            // again.
            if (!loaded.add(name)) {
                return true;
            }
        }
        module.init();
        return true;
    }
}
