// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.group;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A chain effect's description: type, tip, filter mode, face support and its option groups (group
 * name to option id to option). The folder's "options" object (id to name) becomes the group
 * "default".
 */
public class FilterConfig {

    public static class Option {
        public final int id;
        public final String name;

        public Option(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public String dir;
    public int type;
    public boolean supportsFace = true;
    public boolean faceEffect = true;
    public String key = "";
    public Map<String, Map<Integer, Option>> optionGroups = new LinkedHashMap<>();
    public String currentGroup = "default";
    private String tipText = "";
    private int filterMode;

    public FilterConfig() {
    }

    public FilterConfig(String dir, JSONObject json) {
        this.dir = dir;
        this.type = json.optInt("type", 0);
        this.tipText = json.optString("tipText", "");
        this.filterMode = json.optInt("filterMode", 0);
        this.supportsFace = json.optBoolean("supportsFace", true);
        this.faceEffect = json.optBoolean("faceEffect", true);
        this.key = json.optString("key", "");
        JSONObject options = json.optJSONObject("options");
        if (options != null) {
            Map<Integer, Option> group = new LinkedHashMap<>();
            Iterator<String> keys = options.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                int id = Integer.parseInt(k);
                group.put(id, new Option(id, options.optString(k)));
            }
            optionGroups.put(currentGroup, group);
        }
    }

    public String getTipText() {
        return tipText;
    }

    public int getFilterMode() {
        return filterMode;
    }
}
