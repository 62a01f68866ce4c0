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

    public synchronized void put(String name, Object resource) {
        resources.put(name, resource);
    }

    public synchronized Object get(String name) {
        return resources.get(name);
    }

    public synchronized int size() {
        return resources.size();
    }

    public synchronized void releaseAll() {
        resources.clear();
    }
}
