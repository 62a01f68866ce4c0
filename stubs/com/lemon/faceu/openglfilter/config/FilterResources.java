// Stand-in for the GPU filter renderer's resource lookup (com.lemon.faceu.openglfilter, not
// available): it keeps the provider the app hands it.
package com.lemon.faceu.openglfilter.config;

public final class FilterResources {

    private static Object provider;

    private FilterResources() {
    }

    public static void setProvider(Object resourceProvider) {
        provider = resourceProvider;
    }
}
