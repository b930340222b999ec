/*
 * Static helpers keep the app's drawings, images, thumbnails, tool files and an index text under
 * the application's private files directory, and also read, write, delete and rename plain bytes
 * or bitmaps by path or content URI. The path builders at the end join getFilesDir() with a fixed
 * subfolder and extension (.gtd for data, .png for pictures), and the typed wrappers pass those
 * paths into the generic methods. I/O failures are logged and come back as false, an empty array,
 * null or 0 instead of an exception. Directory paths end in a separator because write_file and
 * write_image join directory and name by plain concatenation.
 */
package io.github.lanrano.geometry;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public class file_operations {
    /**
     * Used as BitmapFactory inSampleSize for thumbnails: 4 decodes each dimension at a quarter, so
     * a 1200x800 image becomes 300x200, one sixteenth of the pixels.
     */
    public static final int THUMBNAIL_COMPRESS_RATE = 4;
    /**
     * The size is taken from available() on a freshly opened local file, which reports the bytes
     * left to read, that is the whole length. Any exception, including a missing file, yields 0,
     * so callers cannot tell an empty file from an absent one.
     */
    public static int get_file_size(String file_path) {
        try {
            FileInputStream input = new FileInputStream(file_path);
            Log.v("file_operations", "Get file size succeeded. file path: " + file_path);
            int size = input.available();
            input.close();
            return size;
        } catch (Exception e) {
            Log.e("file_operations", "Get file size failed. file path: " + file_path);
            e.printStackTrace();
            return 0;
        }
    }
    /**
     * The caller hands over the stream, which is closed here. The array is sized by available()
     * and filled by one read call; the count that read returns is only logged. A null stream or an
     * IOException gives an empty array.
     */
    public static byte[] read_file(InputStream input) {
        try {
            if (input == null) {
                Log.e("file_operations", "Read file failed. The InputStream is null.");
                return new byte[0];
            }
            byte[] data = new byte[input.available()];
            int length = input.read(data);
            input.close();
            Log.v("file_operations", "Read file succeeded. length: " + length);
            return data;
        } catch (IOException e) {
            Log.e("file_operations", "Read file failed.");
            e.printStackTrace();
            return new byte[0];
        }
    }
    /**
     * try-with-resources closes the file even when reading throws. Any exception, such as a
     * missing file, returns an empty array, so callers like get_files_info see no content rather
     * than an error.
     */
    public static byte[] read_file(String file_path) {
        try (FileInputStream input = new FileInputStream(file_path)) {
            byte[] data = new byte[input.available()];
            int length = input.read(data);
            Log.v("file_operations", "Read file succeeded. file path: " + file_path + "; length: " + length);
            return data;
        } catch (Exception e) {
            Log.e("file_operations", "Read file failed. file path: " + file_path);
            e.printStackTrace();
            return new byte[0];
        }
    }
    public static byte[] read_file(Context context, Uri uri) {
        try (InputStream input = context.getContentResolver().openInputStream(uri)) {
            if (input == null) {
                Log.e("file_operations", "Read file failed. The InputStream is null. file uri: " + uri);
                return new byte[0];
            }
            // A provider's available() may count only part of the document, so it is read to its end.
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Bytes are copied through an 8 KiB buffer until read returns -1. Each pass writes
            // only the count just read, so a last read of, say, 100 bytes appends 100 and not
            // 8192.
            byte[] buffer = new byte[8192];
            for (int length; (length = input.read(buffer)) != -1; )
                output.write(buffer, 0, length);
            byte[] data = output.toByteArray();
            Log.v("file_operations", "Read file succeeded. file uri: " + uri + "; length: " + data.length);
            return data;
        } catch (IOException e) {
            Log.e("file_operations", "Read file failed. file uri: " + uri);
            e.printStackTrace();
            return new byte[0];
        }
    }
    /**
     * dir must end with a separator, since the target is dir + file_name, e.g.
     * ".../geometry_files/" + "a.gtd". mkdir makes only the last folder, so its parent has to
     * exist already. An existing file of that name is truncated and overwritten.
     */
    public static boolean write_file(String dir, String file_name, byte[] data) {
        File dir_file = new File(dir);
        if (!dir_file.exists()) {
            if (!dir_file.mkdir()) {
                Log.e("file_operations", "Write file failed. Can't create directory. directory: " + dir + "; filename: " + file_name);
                return false;
            }
        }
        try (OutputStream output = new FileOutputStream(dir + file_name)) {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            Log.e("file_operations", "Write file failed. directory: " + dir + "; filename: " + file_name);
            e.printStackTrace();
            return false;
        }
        Log.v("file_operations", "Write file succeeded. directory: " + dir + "; filename: " + file_name);
        return true;
    }
    /**
     * File.delete also returns false when nothing exists at the path, so false covers a missing
     * file as well as a refused delete.
     */
    public static boolean delete_file(String file_path) {
        if (new File(file_path).delete()) {
            Log.v("file_operations", "Delete file succeeded. file path: " + file_path);
            return true;
        } else {
            Log.e("file_operations", "Delete file failed. file path: " + file_path);
            return false;
        }
    }
    /**
     * Unlike write_file, the names are resolved with File(dir, name), so dir works with or without
     * a trailing separator. A missing source file gives false.
     */
    public static boolean rename_file(String dir, String origin_name, String new_name) {
        if (new File(dir, origin_name).renameTo(new File(dir, new_name))) {
            Log.v("file_operations", "Rename file succeeded. directory: " + dir + "; original name: "
                    + origin_name + "; new name: " + new_name);
            return true;
        } else {
            Log.e("file_operations", "Rename file failed. directory: " + dir + "; original name: "
                    + origin_name + "; new name: " + new_name);
            return false;
        }
    }
    /**
     * Same directory and concatenation rules as write_file. PNG is lossless, so the quality value
     * 100 does not change the output.
     */
    public static boolean write_image(String dir, String file_name, Bitmap image) {
        File dir_file = new File(dir);
        if (!dir_file.exists()) {
            if (!dir_file.mkdir()) {
                Log.e("file_operations", "Write image failed. Can't create directory. directory: " + dir + "; filename: " + file_name);
                return false;
            }
        }
        try (OutputStream os = new FileOutputStream(dir + file_name)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, os);
            os.flush();
        } catch (IOException e) {
            Log.e("file_operations", "Write image failed. directory: " + dir + "; filename: " + file_name);
            e.printStackTrace();
            return false;
        }
        Log.v("file_operations", "Write image succeeded. directory: " + dir + "; filename: " + file_name);
        return true;
    }
    /**
     * For a content URI the DISPLAY_NAME of the first result row is used. Any exception from the
     * query is printed and leaves result null, which falls through to the path fallback below.
     */
    public static String get_filename(Context context, Uri uri) {
        String result = null;
        if (Objects.equals(uri.getScheme(), "content")) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The fallback keeps the text after the last slash, so a path of /sdcard/a/b.gtd gives
        // "b.gtd"; a URI with no path gives "".
        if (result == null) {
            result = uri.getPath();
            if (result == null) return "";
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
    /**
     * Passing 0 selects the full-size decode in the overload below.
     */
    public static Bitmap get_geometry_image(Activity activity, String filename) {
        return get_geometry_image(activity, filename, 0);
    }
    public static Bitmap get_geometry_image(Activity activity, String filename, int sample_size) {
        Bitmap image;
        // 0 decodes at full size; any other value goes to inSampleSize, so 4 loads a quarter of
        // the width and height. decodeFile returns null for a missing or undecodable file, and
        // that null is passed back to the caller.
        if (sample_size == 0) {
            image = BitmapFactory.decodeFile(file_operations.get_geometry_image_path(activity, filename));
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample_size;
            image = BitmapFactory.decodeFile(file_operations.get_geometry_image_path(activity, filename), options);
        }
        if (image != null) {
            Log.v("file_operations", "Get geometry image succeeded. filename: " + filename);
        } else {
            Log.e("file_operations", "Get geometry image failed. Drawable is null. filename: " + filename);
        }
        return image;
    }
    /**
     * delete_file logs on its own as well, so each outcome is logged twice.
     */
    public static boolean delete_geometry_image(Activity activity, String filename) {
        if (delete_file(get_geometry_image_path(activity, filename))) {
            Log.v("file_operations", "Delete geometry image succeeded. filename: " + filename);
            return true;
        } else {
            Log.e("file_operations", "Delete geometry image failed. filename: " + filename);
            return false;
        }
    }
    /**
     * Names are given without extension and ".png" is added, so "a" to "b" renames images/a.png to
     * images/b.png.
     */
    public static boolean rename_geometry_image(Activity activity, String origin_name, String new_name) {
        if (rename_file(get_geometry_image_dir(activity), origin_name + ".png", new_name + ".png")) {
            Log.v("file_operations", "Rename geometry image succeeded. original name: "
                    + origin_name + "; new name: " + new_name);
            return true;
        } else {
            Log.e("file_operations", "Rename geometry image failed. original name: "
                    + origin_name + "; new name: " + new_name);
            return false;
        }
    }
    /**
     * file_name is given without extension; ".png" is added and the images folder is created if
     * absent.
     */
    public static boolean write_geometry_image(Activity activity, String file_name, Bitmap image) {
        if (write_image(get_geometry_image_dir(activity), file_name + ".png", image)) {
            Log.v("file_operations", "Write geometry image succeeded. filename: " + file_name);
            return true;
        } else {
            Log.e("file_operations", "Rename geometry image failed. filename: " + file_name);
            return false;
        }
    }
    /**
     * Thumbnails act as a cache: thumbnails/<name>.png is tried first, and only when it is missing
     * is images/<name>.png decoded at THUMBNAIL_COMPRESS_RATE and saved, so the next call hits the
     * cache. A thumbnail is rebuilt only when absent, so after replacing an image the old one
     * stays until delete_thumbnail is called. Returns null when neither file decodes.
     */
    public static Bitmap get_thumbnail(Activity activity, String file_name) {
        Bitmap thumbnail = BitmapFactory.decodeFile(get_thumbnail_path(activity, file_name));
        if (thumbnail == null) {
            thumbnail = get_geometry_image(activity, file_name, THUMBNAIL_COMPRESS_RATE);
            if (thumbnail != null) {
                // The write result is ignored; the decoded bitmap is returned either way.
                write_thumbnail(activity, file_name, thumbnail);
            }
        }
        return thumbnail;
    }
    public static void write_thumbnail(Activity activity, String file_name, Bitmap image) {
        file_operations.write_image(file_operations.get_thumbnail_dir(activity), file_name + ".png", image);
    }
    public static void delete_thumbnail(Activity activity, String file_name) {
        file_operations.delete_file(file_operations.get_thumbnail_path(activity, file_name));
    }
    /**
     * A missing file reports 0, and the success message is logged whatever the result.
     */
    public static int get_geometry_file_size(Activity activity, String file_name) {
        int file_size = file_operations.get_file_size(file_operations.get_geometry_file_path(activity, file_name));
        Log.v("file_operations", "Get geometry file size succeeded. filename: " + file_name + "; file_size: " + file_size);
        return file_size;
    }
    /**
     * A missing or unreadable file yields an empty array; the success message is logged in every
     * case.
     */
    public static byte[] read_geometry_file(Activity activity, String file_name) {
        byte[] data = file_operations.read_file(file_operations.get_geometry_file_path(activity, file_name));
        Log.v("file_operations", "Read geometry file succeeded. filename: " + file_name);
        return data;
    }
    /**
     * ".gtd" is added to file_name, and the geometry_files folder is created if absent.
     */
    public static boolean write_geometry_file(Activity activity, String file_name, byte[] content) {
        return file_operations.write_file(file_operations.get_geometry_file_dir(activity), file_name + ".gtd", content);
    }
    public static boolean delete_geometry_file(Activity activity, String file_name) {
        if (file_operations.delete_file(file_operations.get_geometry_file_path(activity, file_name))) {
            Log.v("file_operations", "Delete geometry file succeeded. filename: " + file_name);
            return true;
        } else {
            Log.e("file_operations", "Delete geometry file failed. filename: " + file_name);
            return false;
        }
    }
    public static boolean rename_geometry_file(Activity activity, String origin_name, String new_name) {
        if (rename_file(get_geometry_file_dir(activity), origin_name + ".gtd", new_name + ".gtd")) {
            Log.v("file_operations", "Rename geometry file succeeded. original name: "
                    + origin_name + "; new name: " + new_name);
            return true;
        } else {
            Log.e("file_operations", "Rename geometry file failed. original name: "
                    + origin_name + "; new name: " + new_name);
            return false;
        }
    }
    /**
     * files_info sits at the root of the files directory. If it is missing, read_file returns an
     * empty array and this returns "". Both this and set_files_info use the platform default
     * charset, so the text round-trips.
     */
    public static String get_files_info(Activity activity) {
        byte[] data = read_file(get_files_dir_path(activity) + File.separator + "files_info");
        Log.v("file_operations", "Get files info succeeded.");
        return new String(data);
    }
    public static boolean set_files_info(Activity activity, String files_info) {
        // The trailing separator is needed because write_file builds the target as dir +
        // file_name.
        if (write_file(get_files_dir_path(activity) + File.separator, "files_info", files_info.getBytes())) {
            Log.v("file_operations", "Set files info succeeded.");
            return true;
        } else {
            Log.e("file_operations", "Set files info failed.");
            return false;
        }
    }
    /**
     * Tools use the same ".gtd" extension as drawings but live in geometry_tools, so a drawing and
     * a tool may share a name without clashing.
     */
    public static byte[] read_geometry_tool(Activity activity, String file_name) {
        byte[] data = file_operations.read_file(get_geometry_tool_path(activity, file_name));
        Log.v("file_operations", "Read geometry tool succeeded. filename: " + file_name);
        return data;
    }
    public static boolean write_geometry_tool(Activity activity, String file_name, byte[] content) {
        return file_operations.write_file(file_operations.get_geometry_tool_dir(activity), file_name + ".gtd", content);
    }
    public static boolean delete_geometry_tool(Activity activity, String file_name) {
        if (file_operations.delete_file(file_operations.get_geometry_tool_path(activity, file_name))) {
            Log.v("file_operations", "Delete geometry tool succeeded. filename: " + file_name);
            return true;
        } else {
            Log.e("file_operations", "Delete geometry tool failed. filename: " + file_name);
            return false;
        }
    }
    public static boolean rename_geometry_tool(Activity activity, String origin_name, String new_name) {
        if (rename_file(get_geometry_tool_dir(activity), origin_name + ".gtd", new_name + ".gtd")) {
            Log.v("file_operations", "Rename geometry tool succeeded. original name: "
                    + origin_name + "; new name: " + new_name);
            return true;
        } else {
            Log.e("file_operations", "Rename geometry tool failed. original name: "
                    + origin_name + "; new name: " + new_name);
            return false;
        }
    }
    /**
     * The Activity is used only to reach its Application; every path below starts from this
     * directory.
     */
    public static String get_files_dir_path(Activity activity) {
        return activity.getApplication().getFilesDir().getPath();
    }
    public static String get_cache_dir_path(Activity activity) {
        return activity.getApplication().getCacheDir().getPath();
    }
    /**
     * Each dir helper ends with a separator for write_file and write_image, and each path helper
     * adds the extension. The two must agree: get_geometry_file_path(a, "x") equals
     * get_geometry_file_dir(a) + "x.gtd", and likewise for images, thumbnails and tools.
     */
    public static String get_geometry_file_dir(Activity activity) {
        return get_files_dir_path(activity) + File.separator + "geometry_files" + File.separator;
    }
    public static String get_geometry_file_path(Activity activity, String file_name) {
        return get_files_dir_path(activity) + File.separator + "geometry_files" + File.separator + file_name + ".gtd";
    }
    public static String get_geometry_image_dir(Activity activity) {
        return get_files_dir_path(activity) + File.separator + "images" + File.separator;
    }
    public static String get_geometry_image_path(Activity activity, String file_name) {
        return get_files_dir_path(activity) + File.separator + "images" + File.separator + file_name + ".png";
    }
    public static String get_thumbnail_dir(Activity activity) {
        return get_files_dir_path(activity) + File.separator + "thumbnails" + File.separator;
    }
    public static String get_thumbnail_path(Activity activity, String file_name) {
        return get_files_dir_path(activity) + File.separator + "thumbnails" + File.separator + file_name + ".png";
    }
    public static String get_geometry_tool_dir(Activity activity) {
        return get_files_dir_path(activity) + File.separator + "geometry_tools" + File.separator;
    }
    public static String get_geometry_tool_path(Activity activity, String file_name) {
        return get_files_dir_path(activity) + File.separator + "geometry_tools" + File.separator + file_name + ".gtd";
    }
}
