// Stand-in for the GPU filter renderer's resource lookup (com.lemon.faceu.openglfilter, not
// available): it keeps the provider the app gives it, through which filters find their files.
package com.lemon.faceu.openglfilter.config;

public class FilterResources {

    /** Gives the path of a filter resource by its name, or null when it is not there. */
    public interface Provider {
        String getPath(String name);
    }

    private static Provider provider;

    public static void setProvider(Provider p) {
        provider = p;
    }
}
