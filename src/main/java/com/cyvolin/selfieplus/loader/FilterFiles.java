/*
 * Manages the on-device side of filter packages. Each package lives at files/filters/<id>/ under
 * the app's files folder and counts as unpacked when its config.json is a file there. httpGet and
 * readAll fetch the package bytes. unzip writes them to a temporary sibling folder and swaps that
 * folder in. region builds the CameraRegion from an unpacked package, with subCategory taken from
 * the item's params. FilterDownloader uses the fetch and unpack side, FilterDataLoader the region
 * side.
 */
package com.cyvolin.selfieplus.loader;

import android.content.Context;
import android.text.TextUtils;

import com.lemon.faceu.common.core.GlobalEnv;
import com.lemon.faceu.common.model.FilterItem;
import com.lemon.faceu.plugin.camera.misc.CameraRegion;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Where filter packages live on the device (files/filters/&lt;id&gt;/, unzipped), how they are
 * fetched and unpacked, and the CameraRegion a package gives. A package holds a config.json.
 */
public class FilterFiles {

    public static final String CONFIG_NAME = "config.json";

    /**
     * The folder name is the id in decimal, so 42 gives files/filters/42. The folder is not
     * created here.
     */
    public static File packageDir(long filterId) {
        Context context = GlobalEnv.getInstance().getContext();
        return new File(new File(context.getFilesDir(), "filters"), String.valueOf(filterId));
    }

    public static boolean isUnpacked(long filterId) {
        // Only config.json is checked, not the package's other files.
        return new File(packageDir(filterId), CONFIG_NAME).isFile();
    }

    /**
     * The package file name: the item's own, or &lt;id&gt;.zip.
     */
    public static String zipName(FilterItem item) {
        // An item with id 42 and no zip name gives 42.zip.
        return item.getZipName() != null ? item.getZipName() : item.getId() + ".zip";
    }

    /**
     * The region of an unpacked package, or null when it is not unpacked.
     */
    public static CameraRegion region(FilterItem item, long groupId, long filterId) {
        File dir = packageDir(filterId);
        File config = new File(dir, CONFIG_NAME);
        if (!config.isFile()) {
            return null;
        }
        CameraRegion region = new CameraRegion();
        // The int casts keep only the low 32 bits of the ids. id and category are ints, while
        // effectId and groupId keep the full long.
        region.id = (int) filterId;
        region.effectId = filterId;
        region.groupId = groupId;
        region.type = item != null ? item.getType() : 0;
        region.category = (int) groupId;
        region.subCategory = subCategory(item, filterId);
        // With no item, the feature id falls back to the filter id.
        region.featureId = item != null ? (int) item.getFeatureId() : (int) filterId;
        // The path and filePath both point at the package folder, and dataPath at its config.json.
        region.setPath(dir.getAbsolutePath());
        region.dataPath = config.getAbsolutePath();
        region.filePath = dir.getAbsolutePath();
        return region;
    }

    /**
     * The camera places a region by its group (category 1 beauty, 2 makeup, 3 looks, 10 style) and
     * within it by the item's params detail_type (3 smoothing, 13 complexion, 4 thin face, 6-9 the
     * makeup parts, 5 a look); a bundled package's bare item takes the params of the stored item
     * of its id, and an item without params gives its type.
     */
    static int subCategory(FilterItem item, long filterId) {
        // The item's own params win; the stored item of the same id is read only when those are
        // empty.
        String params = item != null ? item.getParams() : null;
        if (TextUtils.isEmpty(params)) {
            FilterItem stored = GlobalEnv.getInstance().getFilterStorage().getItem(filterId);
            params = stored != null ? stored.getParams() : null;
        }
        int type = item != null ? item.getType() : 0;
        if (TextUtils.isEmpty(params)) {
            return type;
        }
        try {
            // Example: params {"detail_type":4} give 4. Params without detail_type, or JSON that
            // fails to parse, give the item's type, and a null item gives 0.
            return new JSONObject(params).optInt("detail_type", type);
        } catch (JSONException e) {
            return type;
        }
    }

    public static byte[] httpGet(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Ten seconds to connect and fifteen between reads; a stalled server then ends in an
        // IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(15000);
        try {
            int code = connection.getResponseCode();
            // Any code but 200 is an error carrying the code and the address.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + address);
            }
            InputStream in = connection.getInputStream();
            try {
                return readAll(in);
            } finally {
                in.close();
            }
        } finally {
            // disconnect runs whether the read succeeded or threw.
            connection.disconnect();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        // Reads until the end of the stream with no size limit, so the result is the whole body.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Unpacks a zip into the folder into, replacing what it held. Entries leaving it are refused.
     * Fails when the package has no config.json. The package is unpacked beside the folder and
     * then moved into place, so a package that is being read, or unpacked by another download of
     * it, is never half written.
     */
    public static void unzip(InputStream zip, File into) throws IOException {
        // The temp name adds the thread id, so two threads unpacking the same package use separate
        // folders. Id 42 on thread 17 unpacks into 42.17.tmp beside 42.
        File dir = new File(into.getParentFile(), into.getName() + "." + Thread.currentThread().getId() + ".tmp");
        // Clears whatever an earlier unpack on the same thread left in that folder.
        deleteRecursive(dir);
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create " + dir);
        }
        // The trailing separator makes the prefix test exact, so a sibling folder whose name only
        // starts with the temp name does not pass.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(zip);
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // Canonical paths resolve .., so an entry such as ../x lands outside the folder
                // and the whole unpack fails with an IOException.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are made for files whose folder entry came later or not at all.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    // ZipInputStream.read returns -1 at the end of the current entry, not of the
                    // whole zip, so each file gets only its own bytes.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
        // Checked after all entries are written; the temp folder is removed before the error is
        // thrown.
        if (!new File(dir, CONFIG_NAME).isFile()) {
            deleteRecursive(dir);
            throw new IOException("package without " + CONFIG_NAME);
        }
        // The lock makes the delete and the rename one step among all unpacks in this process, so
        // two finishing downloads of one id cannot interleave them.
        synchronized (FilterFiles.class) {
            deleteRecursive(into);
            // renameTo needs both paths on one volume, and the temp folder is a sibling of into.
            if (!dir.renameTo(into)) {
                throw new IOException("cannot move " + dir);
            }
        }
    }

    static void deleteRecursive(File file) {
        // listFiles is null for a plain file or a missing path, which ends the recursion. Children
        // go first because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // The result of delete is ignored, so a file that cannot be removed stays without any
        // error.
        file.delete();
    }
}
