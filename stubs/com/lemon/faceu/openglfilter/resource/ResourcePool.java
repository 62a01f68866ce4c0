// Stand-in for the GPU filter renderer's texture/resource pool (com.lemon.faceu.openglfilter, not
// available): it holds named resources and drops them all on releaseAll.
package com.lemon.faceu.openglfilter.resource;

import java.util.HashMap;
import java.util.Map;

public class ResourcePool {

    private static final ResourcePool INSTANCE = new ResourcePool();

    private final Map<String, Object> resources = new HashMap<>();

    public static ResourcePool getInstance() {
        return INSTANCE;
    }

    public synchronized void releaseAll() {
        resources.clear();
    }
}
