/*
 * File helpers over the activity held by SystemUtil: assets, the external or internal files
 * folder, the cache folder, and whole-file UTF-8 text. The read methods swallow IOException and
 * return "", so callers cannot tell a missing file from an empty one, while a failed write returns
 * false. Every method that reaches the activity needs SystemUtil.SetActivity to have run first, as
 * AppActivity.onCreate does.
 */
package com.lanvavex.frameworks.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * File helpers of the update steps. Paths are under the app's own folders.
 */
public class IOUtil {
    private static final String BUNDLE_PREFIX = "assets/";

    /**
     * Reads a file packed in the app, named "assets/…"; "" when it is missing.
     */
    public static String ReadBundleText(String path) {
        // Assets are opened by names relative to the assets folder, so the prefix is dropped; e.g.
        // assets/config.json opens config.json, and a path without the prefix is used as it is.
        String name = path.startsWith(BUNDLE_PREFIX) ? path.substring(BUNDLE_PREFIX.length()) : path;
        try (InputStream in = SystemUtil.GetActivity().getAssets().open(name)) {
            return ReadText(in);
        } catch (IOException e) {
            return "";
        }
    }

    public static String GetExternPath(String name) {
        Context context = SystemUtil.GetActivity();
        File dir = context.getExternalFilesDir(null);
        // Falls back to the internal files folder when getExternalFilesDir returns null.
        return new File(dir != null ? dir : context.getFilesDir(), name).getAbsolutePath();
    }

    public static String GetCachePath(String name) {
        return new File(SystemUtil.GetActivity().getCacheDir(), name).getAbsolutePath();
    }

    /**
     * "" for a missing or unreadable file.
     */
    public static String ReadFileText(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return ReadText(in);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Replaces the file's text, making its folders first.
     */
    public static boolean WriteFileText(String path, String text) {
        File file = new File(path);
        // A bare file name has no parent, and then no folder is made.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // FileOutputStream truncates the file, so the old text is replaced rather than appended
        // to.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Deletes the folder with everything in it, as ClearCache does.
     */
    public static void DeleteDirectory(String path) {
        SystemUtil.deleteDir(new File(path));
    }

    private static String ReadText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
        }
        // Decoded once at the end, so a multibyte character split across two reads stays whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
