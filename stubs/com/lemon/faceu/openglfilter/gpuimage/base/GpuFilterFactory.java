// Stand-in for the GPU filter renderer (com.lemon.faceu.openglfilter, a native/GL library that is not
// available): it keeps what its callers set and reads it back; drawing does nothing.
package com.lemon.faceu.openglfilter.gpuimage.base;

import android.content.res.AssetManager;

import com.lemon.faceu.openglfilter.gpuimage.config.ConfigSpec;
import com.lemon.faceu.openglfilter.gpuimage.group.FilterConfig;
import com.lemon.faceu.openglfilter.gpuimage.lut.LutSpec;
import com.lemon.faceu.openglfilter.gpuimage.pifilter.PiFilterSpec;
import com.lemon.faceu.openglfilter.gpuimage.shader.ShaderFilter;
import com.lemon.faceu.openglfilter.gpuimage.special.SpecialSpec;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds filters from an effect folder. The folder describes itself in a JSON file, "config.json"
 * (or, for beauty and makeup items, "params"): "type" (1 config, 2 chain config, 3 special,
 * 4 group, 5 lut, 6 passthrough, 7 empty, 8 shader, 9 pi filter), "tipText", "tipType",
 * "filterMode", "supportsFace", "faceEffect", "key", "options" (id to name) and, for shaders,
 * "vertexShader"/"fragmentShader".
 */
public final class GpuFilterFactory {

    public static final String CONFIG_FILE = "config.json";
    public static final String PARAMS_FILE = "params";

    private GpuFilterFactory() {
    }

    /** Reads the folder's description; an IOException when the folder has none. */
    public static JSONObject readConfig(String dir) throws IOException, JSONException {
        if (dir == null || dir.length() == 0) {
            throw new IOException("no effect folder");
        }
        File f = new File(dir, CONFIG_FILE);
        if (!f.isFile()) {
            f = new File(dir, PARAMS_FILE);
        }
        if (!f.isFile()) {
            throw new IOException("no effect config in " + dir);
        }
        InputStream in = new FileInputStream(f);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), "UTF-8"));
        } finally {
            in.close();
        }
    }

    public static int getFilterType(String dir, long id) throws IOException, JSONException {
        return readConfig(dir).getInt("type");
    }

    public static ConfigSpec parseConfigSpec(String dir) throws IOException, JSONException {
        return new ConfigSpec(dir, readConfig(dir));
    }

    public static FilterConfig parseConfigFile(String dir) throws IOException, JSONException {
        return new FilterConfig(dir, readConfig(dir));
    }

    public static FilterConfig loadFilterConfig(String dir, FilterConfig config) throws IOException, JSONException {
        config.dir = dir;
        return config;
    }

    public static FilterConfig parseGroupConfig(String dir) throws IOException, JSONException {
        return new FilterConfig(dir, readConfig(dir));
    }

    public static SpecialSpec parseSpecialSpec(String dir) throws IOException, JSONException {
        return new SpecialSpec(dir, readConfig(dir));
    }

    public static LutSpec parseLutSpec(String dir) throws IOException, JSONException {
        return new LutSpec(dir, readConfig(dir));
    }

    public static PiFilterSpec parsePiFilterSpec(String dir) throws IOException, JSONException {
        return new PiFilterSpec(dir, readConfig(dir));
    }

    public static ShaderFilter createShaderFilter(String dir, AssetManager assets) throws IOException, JSONException {
        JSONObject json = readConfig(dir);
        return new ShaderFilter(json.optInt("id"), json.optInt("filterType"), dir,
                json.optString("vertexShader"), json.optString("fragmentShader"), json.optString("extra", null));
    }
}
