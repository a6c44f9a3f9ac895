/*
 * Static helpers that let a script runtime reach files, bundled assets, app resources and shared
 * preferences through script-style paths, and parse the argument strings that scripts send. Most
 * path methods resolve the path first: a relative path is appended to the caller's baseDir, and
 * mapPath turns /Sys, /sys, /Assets and /assets prefixes into /android_asset so that those reads
 * go to the AssetManager while every other path goes to java.io. When IOIOScript.isPackagedApp is
 * set, /Assets points at /android_asset/user instead, and spaces in asset names become
 * underscores. Many failures are logged or swallowed and turn into false, null, an empty string or
 * -1, while the byte, copy and drawable methods throw. The only shared state is the static font
 * cache filled by loadTypeface.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.lanrino.ioioscript.IOIOScript;
import com.lanrino.ioioscript.NewActivity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ScriptFileUtils {

    /**
     * Maps a resolved font path to its Typeface for the life of the process; Hashtable gives
     * synchronized access, and entries are only added by loadTypeface and never removed.
     */
    private static Hashtable fontCache = new Hashtable();

    /**
     * Returns true when the parent folder holds at least one entry that FileNameFilter, built from
     * the target file, accepts; loadDrawable uses it to raise a case-sensitivity error before
     * decoding a plain file.
     */
    public static boolean hasMatchingFile(String path, String baseDir) {
        // The relative path is joined by plain concatenation, so baseDir must already end with a
        // slash; the same holds everywhere baseDir is used.
        if (!path.startsWith("/"))
            path = baseDir + path;

        try {
            File f = new File(path);
            File newFolder = f.getParentFile();
            // listFiles returns null when the parent is not a readable folder, and getParentFile
            // returns null for a bare name; the exception that follows in either case is caught
            // below and the result is false.
            File[] flist = newFolder.listFiles(new FileNameFilter(f));
            if (flist.length > 0)
                return true;
        } catch (Exception err) {

        }

        return false;
    }

    public static byte[] readBytes(String path) throws IOException {
        Log.d("Nxt", "Reading file to buffer: " + path);
        File file = new File(path);
        FileInputStream in = new FileInputStream(file);
        // The buffer is sized from available() and filled by a single read call, so the result is
        // the file's whole content only when that one read delivers every available byte.
        int len = in.available();
        byte[] buffer = new byte[len];
        in.read(buffer);
        in.close();
        return buffer;
    }

    public static void deleteFile(String path, String baseDir) {
        if (!path.startsWith("/"))
            path = baseDir + path;

        // A missing file is ignored rather than reported, and the delete result is discarded.
        File f = new File(path);
        if (f.exists())
            f.delete();
    }

    public static void deleteRecursively(String path, String baseDir) {
        if (!path.startsWith("/"))
            path = baseDir + path;

        // Removes a folder's whole tree depth-first; see deleteRecursive for the order and for
        // stopping on the first failure.
        deleteRecursive(new File(path));
    }

    public static void writeBytes(String path, byte[] buffer) throws IOException {
        Log.d("Nxt", "Writing buffer to file: " + path);
        // FileOutputStream truncates an existing file; the path is used as given, with no baseDir.
        OutputStream out = new FileOutputStream(path);
        out.write(buffer, 0, buffer.length);
        out.flush();
        out.close();
    }

    public static boolean pathExists(AssetManager mgr, String path, String baseDir) {
        boolean exists = false;
        // After mapping, the path is absolute, so the test below picks the AssetManager or the
        // file system purely by the /android_asset prefix.
        path = mapPath(path, baseDir);

        if (path.startsWith("/android_asset")) {
            if (IOIOScript.isPackagedApp) {
                path = path.replace(" ", "_");
            }
            try {
                // An asset name with a dot is treated as a file and opened; one without is treated
                // as a folder and exists only when listing it gives at least one entry, so an
                // empty asset folder reports false.
                if (path.indexOf(".") >= 0) {
                    // substring(15) strips the 15 characters of "/android_asset/", leaving the
                    // path relative to the asset root, e.g. "/android_asset/img/a.png" becomes
                    // "img/a.png"; any open or list failure leaves exists false.
                    InputStream in = mgr.open(path.substring(15));
                    exists = in != null;
                    in.close();
                } else {
                    String[] files = mgr.list(path.substring(15));
                    exists = files.length > 0;
                }
            } catch (Exception err) {
            }
            ;
        } else {
            File file = new File(path);
            if (file.exists()) {
                exists = true;
            }
        }

        return exists;
    }

    /**
     * Unlike pathExists, this applies no /Sys or /Assets mapping, so it checks the file system
     * only.
     */
    public static boolean fileExists(String path, String baseDir) {
        if (!path.startsWith("/"))
            path = baseDir + path;

        return new File(path).exists();
    }

    public static boolean isDirectory(String path, String baseDir) {
        path = mapPath(path, baseDir);
        if (path.startsWith("/android_asset")) {
            // No asset lookup is made: an asset path counts as a folder exactly when it contains
            // no dot, whether or not it exists.
            return path.indexOf(".") == -1;
        } else {
            File file = new File(path);
            return file.exists() && file.isDirectory();
        }
    }

    /**
     * Copies one file from an asset or the file system to a file-system destination, replacing the
     * destination's content.
     */
    public static void copyAsset(AssetManager mgr, String from, String to, String baseDir) throws IOException {
        from = mapPath(from, baseDir);
        if (from.startsWith("/android_asset")) {
            // The asset branch passes all as true, so an existing destination file is always
            // overwritten here.
            extractAsset(mgr, from.substring(15), to, true, baseDir);
        } else {
            if (!from.startsWith("/"))
                from = baseDir + from;
            if (!to.startsWith("/"))
                to = baseDir + to;
            File src = new File(from);
            File dest = new File(to);

            FileInputStream in = new FileInputStream(src);
            FileOutputStream out = new FileOutputStream(dest);
            FileChannel inChannel = in.getChannel();
            FileChannel outChannel = out.getChannel();

            // transferTo moves the whole source in one call from offset 0 to its current size.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            in.close();
            out.close();
        }
    }

    /**
     * Replaces each "[fa-...]" tag with the string resource of the same name in which dashes
     * become underscores, e.g. "[fa-home]" looks up "fa_home"; when no such string exists the
     * brackets are dropped and "fa-home" stays as text.
     */
    public static String replaceIconTags(Context ctx, String source) {
        // The lazy ".*?" stops at the first closing bracket, so two tags on one line are matched
        // separately.
        Pattern pattern = Pattern.compile("\\[(fa-.*?)\\]");
        Matcher matcher = pattern.matcher(source);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String iconName = matcher.group(1).replace("-", "_");
            String iconVal = getStringResource(ctx, iconName);

            // appendReplacement reads $ and backslash in the replacement as group references and
            // escapes, so a resource value holding them is not inserted literally.
            if (iconVal != null)
                matcher.appendReplacement(sb, iconVal);
            else
                matcher.appendReplacement(sb, matcher.group(1));
        }

        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * Returns a Typeface for a file or asset path, or null when loading fails; the name
     * "fontawesome", in any case, selects the bundled font asset.
     */
    public static Typeface loadTypeface(Context ctx, String font, String baseDir) {
        if (font.toLowerCase().equals("fontawesome"))
            font = "/android_asset/fonts/fontawesome-webfont.ttf";

        if (!font.startsWith("/"))
            font = baseDir + font;
        else if (IOIOScript.isPackagedApp && font.startsWith("/Assets"))
            font = font.replace("/Assets", "/android_asset/user");

        Log.d("Nxt", "Loading font from path = " + font);

        // The cache key is the mapped path from before the space-to-underscore rewrite inside the
        // try. The put below stores the font under the rewritten name, so a packaged asset font with a
        // space is looked up and stored under different keys.
        Typeface tf = (Typeface) fontCache.get(font);
        if (tf == null) {
            try {
                if (font.toLowerCase().startsWith("/android_asset")) {
                    if (IOIOScript.isPackagedApp)
                        font = font.replace(" ", "_");
                    // substring(15) removes the "/android_asset/" prefix to get the
                    // AssetManager-relative name.
                    tf = Typeface.createFromAsset(ctx.getAssets(), font.substring(15));
                } else
                    tf = Typeface.createFromFile(font);
            } catch (Exception ex) {
                // Fonts that fail to load are not cached
                return tf;
            }
            fontCache.put(font,tf);
        }

        return tf;
    }

    /**
     * Dispatches on the lowercased path prefix: /res decodes an app resource, /assets and
     * /android_asset open bundled assets, /sys opens assets from the asset root, and anything else
     * is read as a plain file.
     */
    public static BitmapDrawable loadDrawable(Context ctx, String path, String baseDir) throws Exception {
        if (!path.startsWith("/"))
            path = baseDir + path;
        else if (IOIOScript.isPackagedApp && path.startsWith("/Assets"))
            path = path.replace("/Assets", "/android_asset/user");

        Log.d("Nxt", "  File path = " + path);

        BitmapDrawable bmp;
        String filelower = path.toLowerCase();
        if (filelower.startsWith("/res")) {
            // substring(5) drops "/res/" so that, e.g., "/res/drawable/icon" asks getResId for
            // "drawable/icon".
            bmp = new BitmapDrawable(BitmapFactory.decodeResource(ctx.getResources(), ScriptFileUtils.getResId(ctx, path.substring(5))));
        } else if (filelower.startsWith("/assets")) {
            if (IOIOScript.isPackagedApp) {
                path = path.replace(" ", "_");
            }
            // substring(8) drops "/assets/", so "/Assets/img/a.png" opens asset "img/a.png"; the
            // lowercase check lets any casing of the prefix through.
            InputStream is = ctx.getAssets().open(path.substring(8));
            bmp = new BitmapDrawable(is);
            is.close();
        } else if (filelower.startsWith("/android_asset")) {
            if (IOIOScript.isPackagedApp) {
                path = path.replace(" ", "_");
            }
            InputStream is = ctx.getAssets().open(path.substring(15));
            bmp = new BitmapDrawable(is);
            is.close();
        } else if (filelower.startsWith("/sys")) {
            // Under /sys/img a name containing "Back.png" is opened as "Back.jpg" instead;
            // substring(5) then drops "/sys/".
            if (filelower.startsWith("/sys/img")) {
                path = path.replace("Back.png", "Back.jpg");
            }
            InputStream is = ctx.getAssets().open(path.substring(5));
            bmp = new BitmapDrawable(is);
            is.close();
        } else {
            // The path is already absolute here, hence the empty baseDir.
            if (!ScriptFileUtils.hasMatchingFile(path, "")) {
                Log.d("Nxt", "File name mismatch " + path);
                throw new Exception("File name mismatch! File names are case sensitive - " + path);
            }
            bmp = new BitmapDrawable(path);
        }

        // A screenDensity of 0 means none has been set, so the drawable falls back to 160,
        // Android's baseline density.
        if (IOIOScript.screenDensity == 0)
            bmp.setTargetDensity(160);
        else
            bmp.setTargetDensity(IOIOScript.screenDensity);

        return bmp;
    }

    public static String loadText(Context ctx, String name, String dflt, String fileName) {
        // MODE_MULTI_PROCESS asks the platform to reload the preference file when other processes
        // may have changed it; every load and save below opens the file this way.
        SharedPreferences prefs = ctx.getSharedPreferences(fileName, ctx.MODE_MULTI_PROCESS);
        String value = prefs.getString(name, dflt);
        Log.d("Nxt", "LoadText: file=" + fileName + " name=" + name + " dflt=" + dflt + " -> " + value);
        return value;
    }

    public static void saveText(Context ctx, String name, String value, String fileName) {
        Log.d("Nxt", "SaveText: file=" + fileName + " name=" + name + " value=" + value);
        SharedPreferences prefs = ctx.getSharedPreferences(fileName, ctx.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        // commit writes synchronously and returns whether it succeeded; that result is ignored, so
        // a failed save is silent.
        editor.commit();
    }

    public static float loadFloat(Context ctx, String name, float dflt, String fileName) {
        SharedPreferences prefs = ctx.getSharedPreferences(fileName, ctx.MODE_MULTI_PROCESS);
        // Reading a key that was stored with another type throws ClassCastException, which is not
        // caught here.
        return prefs.getFloat(name, dflt);
    }

    public static void saveFloat(Context ctx, String name, float value, String fileName) {
        SharedPreferences prefs = ctx.getSharedPreferences(fileName, ctx.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putFloat(name, value);
        editor.commit();
    }

    public static void saveBoolean(Context ctx, String name, boolean value, String fileName) {
        SharedPreferences prefs = ctx.getSharedPreferences(fileName, ctx.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public static boolean loadBoolean(Context ctx, String name, boolean dflt, String fileName) {
        SharedPreferences prefs = ctx.getSharedPreferences(fileName, ctx.MODE_MULTI_PROCESS);
        return prefs.getBoolean(name, dflt);
    }

    /**
     * Boolean.parseBoolean gives true only for "true" in any case, and false for null or any other
     * text.
     */
    public static boolean parseBooleanOr(String value, boolean dflt) {
        boolean val = dflt;
        try {
            val = Boolean.parseBoolean(value);
        } catch (Exception err) {
        }
        return val;
    }

    public static boolean parseBoolean(String value) {
        boolean val = false;
        try {
            // Yields true only for "true" in any case; null and every other string give false.
            val = Boolean.parseBoolean(value);
        } catch (Exception err) {
        }
        return val;
    }

    public static float parseFloat(String value, float dflt) {
        float val = dflt;
        try {
            // Null or unparsable text falls back to dflt, e.g. "abc" gives dflt while "1e3" gives
            // 1000.
            val = Float.parseFloat(value);
        } catch (Exception err) {
        }
        return val;
    }

    public static int parseRoundedInt(String value) {
        int val = 0;
        try {
            // Math.round rounds half up, so "2.5" gives 3 and "-2.5" gives -2; null or bad text
            // gives 0.
            val = Math.round(Float.parseFloat(value));
        } catch (Exception err) {
        }
        return val;
    }

    public static float parseFloatOrMinusOne(String value) {
        float val = -1f;
        try {
            // A successfully parsed "-1" cannot be told apart from the failure value -1.
            val = Float.parseFloat(value);
        } catch (Exception err) {
        }
        return val;
    }

    /**
     * Builds a "package:type/name" full resource name and resolves it with getIdentifier, which
     * returns 0 when nothing matches.
     */
    public static int getResId(Context ctx, String variableName) {
        // The package is the app's own package name when that name contains the fixed package
        // string, and the fixed string otherwise.
        final String PACKAGE_NAME = ctx.getPackageName().indexOf("com.lanrino.androidscriptfree") == -1 ? "com.lanrino.androidscriptfree" : ctx.getPackageName();
        int resID = ctx.getResources().getIdentifier(PACKAGE_NAME + ":" + variableName, null, null);
        Log.d("Nxt", "GetResId(" + variableName + ") -> " + resID);
        return resID;
    }

    public static String nullIfUndefined(String value) {
        // The comparison is case-insensitive, so "Undefined" and "NULL" also give null; a null
        // value throws NullPointerException.
        if (value.compareToIgnoreCase("undefined") == 0 || value.compareToIgnoreCase("null") == 0)
            return null;
        return value;
    }

    public static String nullIfUndefinedOrNull(String value) {
        if (value.compareToIgnoreCase("undefined") == 0 || value.compareToIgnoreCase("null") == 0)
            return null;
        return value;
    }

    public static String nullIfUndefined(String value, String dflt) {
        // Same matching as above, but the script words "undefined" and "null" map to the caller's
        // dflt.
        if (value.compareToIgnoreCase("undefined") == 0 || value.compareToIgnoreCase("null") == 0)
            return dflt;
        return value;
    }

    /**
     * Returns the requested fields joined by commas; since data starts as an empty string and
     * never becomes null, every field, the first included, is preceded by a comma, e.g. get
     * "title,album" gives ",<album>,<title>".
     */
    public static String readMediaMetadata(String path, String get) {
        String data = "";
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);

        get = get.toLowerCase();
        // Fields are matched by substring of the lowercased request and always emitted in this
        // fixed order, whatever order the request names them in; a missing field is appended as
        // "null".
        if (get.indexOf("album") >= 0) {
            data = "," + mmr.extractMetadata(mmr.METADATA_KEY_ALBUM);
        }
        if (get.indexOf("artist") >= 0) {
            data += (data != null ? "," : "");
            data += (mmr.extractMetadata(mmr.METADATA_KEY_ARTIST));
        }
        if (get.indexOf("genre") >= 0) {
            data += (data != null ? "," : "");
            data += (mmr.extractMetadata(mmr.METADATA_KEY_GENRE));
        }
        if (get.indexOf("title") >= 0) {
            data += (data != null ? "," : "");
            data += (mmr.extractMetadata(mmr.METADATA_KEY_TITLE));
        }
        if (get.indexOf("composer") >= 0) {
            data += (data != null ? "," : "");
            data += (mmr.extractMetadata(mmr.METADATA_KEY_COMPOSER));
        }
        if (get.indexOf("author") >= 0) {
            data += (data != null ? "," : "");
            data += (mmr.extractMetadata(mmr.METADATA_KEY_AUTHOR));
        }
        if (get.indexOf("duration") >= 0) {
            data += (data != null ? "," : "");
            data += (mmr.extractMetadata(mmr.METADATA_KEY_DURATION));
        }

        return data;
    }

    /**
     * Returns the string resource with this name, or null when the lookup fails.
     */
    private static String getStringResource(Context cxt, String iconName) {
        String iconVal = null;
        try {
            final String PACKAGE_NAME = cxt.getPackageName().indexOf("com.lanrino.androidscriptfree") == -1 ? "com.lanrino.androidscriptfree" : cxt.getPackageName();
            int iconId = cxt.getResources().getIdentifier(iconName, "string", PACKAGE_NAME);
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws, which the
            // catch turns into null.
            iconVal = cxt.getString(iconId);
        } catch (Exception e) {
        }

        return iconVal;
    }

    /**
     * Turns a script path into an absolute one: e.g. with isPackagedApp false, "/Assets/a.txt"
     * becomes "/android_asset/a.txt", and "/Sys/img/x.png" becomes "/android_asset/img/x.png".
     */
    private static String mapPath(String path, String baseDir) {
        if (!path.startsWith("/"))
            path = baseDir + path;
        else if (IOIOScript.isPackagedApp && path.startsWith("/Assets"))
            path = path.replace("/Assets", "/android_asset/user");

        // String.replace changes every occurrence of the prefix text, not only the leading one.
        if (path.startsWith("/Sys"))
            path = path.replace("/Sys", "/android_asset");
        else if (path.startsWith("/sys"))
            path = path.replace("/sys", "/android_asset");
        else if (path.startsWith("/Assets"))
            path = path.replace("/Assets", "/android_asset");
        else if (path.startsWith("/assets"))
            path = path.replace("/assets", "/android_asset");

        Log.d("Nxt", "MapPaths -> " + path);
        return path;
    }

    public static String getAppName(Context ctx) {
        final PackageManager pm = ctx.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(ctx.getApplicationInfo().packageName, 0);
        } catch (final Exception ex) {
        }
        // Falls back to "Unknown" when the package lookup throws.
        String name = (String) (ai != null ? pm.getApplicationLabel(ai) : "Unknown");
        return name;
    }

    /**
     * Assets are listed through the AssetManager, and any other path falls through to listFiles.
     * Names are escaped and optionally quoted, then joined with separator. A limit of 0 means
     * effectively unlimited, set to 1000000. The filter is a plain case-sensitive substring test.
     */
    public static String listAssets(AssetManager mgr, String path, String filter, String separator, Boolean quote, int limit, String baseDir, boolean sort) {
        String list = null;
        path = mapPath(path, baseDir);

        if (path.startsWith("/android_asset")) {
            String[] files;
            int count;
            try {
                if (IOIOScript.isPackagedApp) {
                    // Spaces become underscores before listing, matching how assets of a packaged
                    // app are named.
                    path = path.replace(" ", "_");
                }
                files = mgr.list(path.substring(15));
                if (sort)
                    Arrays.sort(files);

                // The limit is applied after the filter, so it counts matching entries only.
                if (limit == 0)
                    limit = 1000000;
                list = "";
                count = 0;
            } catch (Exception ex) {
                // A failed listing, including a path of just "/android_asset" where substring(15)
                // is out of range, returns an empty string rather than null.
                return "";
            }

            // On failure while building, the entries collected so far are returned
            try {
                for (int i = 0; i < files.length && count < limit; i++) {
                    if (filter == null || filter.length() == 0 || files[i].indexOf(filter) >= 0) {
                        list += (list != "" ? separator : "") + (quote ? "\"" : "") + ExtensionHelper.escapeJavaString(files[i], true, true) + (quote ? "\"" : "");
                        count++;
                    }
                }
            } catch (Exception ex) {
                return list;
            }
        } else {
            list = ScriptFileUtils.listFiles(path, filter, separator, quote, limit, baseDir, sort);
        }

        return list;
    }

    /**
     * File-system counterpart of listAssets with the same filter, quoting, separator and limit
     * rules.
     */
    public static String listFiles(String path, String filter, String separator, Boolean quote, int limit, String baseDir, boolean sort) {
        String list = "";
        if (!path.startsWith("/"))
            path = baseDir + path;

        File fdir = new File(path);
        File[] files = fdir.listFiles();
        // listFiles returns null for a missing path, a non-folder or an I/O error, all of which
        // give an empty string.
        if (files == null)
            return list;

        if (sort)
            Arrays.sort(files, new FileNameComparator());

        int count = 0;
        if (limit == 0)
            limit = 1000000;

        for (int i = 0; i < fdir.listFiles().length && count < limit; i++) {
            String fn = files[i].getName();
            if (filter == null || filter.length() == 0 || fn.indexOf(filter) >= 0) {
                list += (list != "" ? separator : "") + (quote ? "\"" : "") + ExtensionHelper.escapeJavaString(fn, true, true) + (quote ? "\"" : "");
                count++;
            }
        }

        return list;
    }

    /**
     * Returns the text of an asset or a file, or null when either reader fails; the path variable
     * is reused to carry the result.
     */
    public static String readText(AssetManager mgr, String path, String baseDir) {
        path = mapPath(path, baseDir);
        if (path.startsWith("/android_asset")) {
            path = readAssetText(mgr, path.substring(15));
        } else {
            path = readFileText(path, baseDir);
        }

        return path;
    }

    public static String readFileText(String path, String baseDir) {
        if (!path.startsWith("/"))
            path = baseDir + path;

        try {
            File file = new File(path);
            FileInputStream in = new FileInputStream(file);
            // InputStreamReader uses the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line = new String();

            sb = new StringBuilder("");

            // readLine strips each line terminator and the loop appends "\n", so "\r\n" endings
            // become "\n" and the result always ends with a newline when the file has any line.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            line = sb.toString();
            in.close();
            return line;
        } catch (Exception err) {
            Log.e("Nxt", "ERROR: Could not read file " + err.getMessage());
        }
        return null;
    }

    public static String readAssetText(AssetManager mgr, String path) {
        String retVal = null;

        try {
            InputStream in = mgr.open(path);
            // As in readBytes, the buffer comes from available() and a single read; the bytes are
            // decoded with the platform default charset.
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            retVal = new String(buffer);
        } catch (IOException e) {
            Log.e("Nxt", "ERROR: Could not read asset file " + path);
        }
        return retVal;
    }

    public static void createDirs(String path, String baseDir) {
        if (!path.startsWith("/"))
            path = baseDir + path;

        File fdir = new File(path);
        if (!fdir.exists()) {
            // mkdirs also creates missing parent folders; its result is not checked.
            fdir.mkdirs();
        }
    }

    public static void writeText(String path, String text, String opt, String baseDir) {
        if (!path.startsWith("/"))
            path = baseDir + path;

        try {
            // Options are matched by substring of the lowercased text, so "Append,ASCII" sets
            // both; a null opt throws NullPointerException, which the IOException handler does not
            // catch.
            opt = opt.toLowerCase();
            boolean append = opt.indexOf("append") >= 0;
            if (opt.indexOf("ascii") >= 0) {
                // The UTF-8 bytes are decoded as US-ASCII, turning each byte of a non-ASCII
                // character into a replacement character that windows-1252 cannot encode, so e.g.
                // "é" is written as two question marks.
                byte[] bytes = text.getBytes("UTF-8");
                String asciiStr = new String(bytes, "US-ASCII");

                OutputStreamWriter wr = new OutputStreamWriter(
                        new FileOutputStream(path, append), "windows-1252");
                wr.write(asciiStr);
                wr.flush();
                wr.close();
            } else {
                File f = new File(path);
                // FileWriter encodes with the platform default charset; append keeps existing
                // content, otherwise the file is truncated.
                FileWriter fw = new FileWriter(f, append);
                BufferedWriter bw = new BufferedWriter(fw);
                bw.write(text);
                bw.flush();
                bw.close();
            }
        } catch (IOException e) {
            Log.e("Nxt", "Could not write file " + e.getMessage());
        }
    }

    /**
     * Copies a file or a whole folder tree; with all false existing destination files are kept.
     */
    public static void copyFile(String from, String to, boolean all, String baseDir) throws IOException {
        if (!from.startsWith("/"))
            from = baseDir + from;

        if (!to.startsWith("/"))
            to = baseDir + to;

        File src = new File(from);
        File dest = new File(to);
        copyRecursive(src, dest, all);
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1; the input stream is left open for
     * the caller to close.
     */
    public static void writeStream(InputStream io, String assetName) throws IOException {
        Log.d("Nxt", "Creating new file" + assetName);
        OutputStream writer = new FileOutputStream(assetName);
        Log.d("Nxt", "Writing file...");

        int read = 0;
        byte[] bytes = new byte[1024];
        while ((read = io.read(bytes)) != -1) {
            writer.write(bytes, 0, read);
        }
        writer.flush();
        writer.close();
    }

    public static void renameFile(String from, String to, String baseDir) {
        if (!from.startsWith("/"))
            from = baseDir + from;

        if (!to.startsWith("/"))
            to = baseDir + to;

        File src = new File(from);
        File dest = new File(to);

        // Nothing happens when the destination exists, and the renameTo result is ignored, so
        // failures are silent.
        if (!dest.exists())
            src.renameTo(dest);
    }

    /**
     * Mirrors an asset folder onto the file system: entries without a dot are treated as folders
     * and recursed into, the rest are extracted one by one.
     */
    public static void extractAssets(AssetManager mgr, String from, String to, boolean all, boolean nosort, String baseDir) {
        try {
            if (!to.startsWith("/"))
                to = baseDir + to;

            String[] files = null;
            try {
                // A failed listing leaves files null; the loop then throws, and the outer catch
                // logs the error.
                files = mgr.list(from);
            } catch (IOException e) {
                Log.e("Nxt", "ERROR: Could not list assets. " + e.getMessage());
            }

            ScriptFileUtils.createDirs(to, "");

            for (int i = 0; i < files.length; i++) {
                String assetname = from + "/" + files[i];
                String filename = to + "/" + files[i];
                if (assetname.indexOf(".") < 0) {
                    // The child paths are already absolute, so the recursion passes an empty
                    // baseDir.
                    extractAssets(mgr, assetname, filename, all, false, "");
                } else {
                    extractAsset(mgr, assetname, filename, all, "");
                }
            }
        } catch (Exception err) {
            Log.e("Nxt", "ERROR: Could not extract assets. " + err.getMessage());
        }
    }

    /**
     * Copies one asset to a file and returns 0 on success or when the file is skipped, and -1 on
     * failure.
     */
    private static int extractAsset(AssetManager mgr, String from, String to, boolean all, String baseDir) {
        int size = 0;
        byte[] buffer = null;

        if (!to.startsWith("/"))
            to = baseDir + to;

        if (IOIOScript.isPackagedApp) {
            from = from.replace(" ", "_");
        }

        // A name without a dot is taken as a folder, so only the destination folder is created.
        if (from.indexOf(".") < 0) {
            ScriptFileUtils.createDirs(to, "");
            return 0;
        } else {
            // A leading "~" is removed from these two special names in the destination only; the
            // asset is still read under its own name.
            if (to.indexOf("~.nomedia") >= 0)
                to = to.replace("~.nomedia", ".nomedia");
            else if (to.indexOf("~.redirect.html") >= 0)
                to = to.replace("~.redirect.html", ".redirect.html");

            InputStream in;
            try {
                in = mgr.open(from);
                if (in != null) {
                    // The whole asset is read into one buffer sized from available().
                    size = in.available();
                } else {
                    Log.e("Nxt", "ERROR: Could not open asset file " + from);
                    return -1;
                }
            } catch (IOException e) {
                Log.e("Nxt", "ERROR: Could not open asset file " + from);
                return -1;
            }

            // Without 'all', a non-empty existing file is left as it is
            if (!all) {
                try {
                    File fdir = new File(to);
                    // A missing destination throws FileNotFoundException, which is caught below,
                    // so extraction goes ahead; an existing empty file is overwritten.
                    FileInputStream fin = new FileInputStream(fdir);
                    if (fin != null) {
                        int existingSize = fin.available();
                        fin.close();
                        if (existingSize > 0) {
                            return 0;
                        }
                    } else {
                        Log.e("Nxt", "ERROR: Could not get size of file " + to);
                        return -1;
                    }
                } catch (IOException e) {
                }
            }

            buffer = new byte[size];
            try {
                in.read(buffer);
                in.close();

            } catch (IOException e) {
                Log.e("Nxt", "ERROR: Could not read file " + from);
            }

            try {
                OutputStream out;
                File f = new File(to);
                try {
                    // createNewFile does nothing when the file exists; the FileOutputStream that
                    // follows truncates it before writing.
                    f.createNewFile();
                } catch (IOException e) {
                    Log.e("Nxt", "ERROR: Can't create file " + to, e);
                    return -1;
                }

                out = new FileOutputStream(f);
                try {
                    out.write(buffer);
                    out.flush();
                    out.close();
                    Log.i("Nxt", "Extracted file " + to + " size " + size);
                    return 0;
                } catch (IOException e) {
                    Log.e("Nxt", "ERROR: Could not write file " + to);
                }
            } catch (IOException e) {
                Log.e("Nxt", "ERROR: Could not read file " + from);
            }
        }
        return -1;
    }

    private static void copyRecursive(File src, File dest, boolean all) throws IOException {
        // Folders are mirrored by creating the destination folder and recursing into each child by
        // name.
        if (src.isDirectory()) {
            if (dest.exists() == false) {
                if (dest.mkdirs() == false) {
                    throw new IOException("Cannot create dir " + dest.getAbsolutePath());
                }
            }
            String[] children = src.list();
            for (int i = 0; i < children.length; i++) {
                copyRecursive(new File(src, children[i]), new File(dest, children[i]), all);
            }
        } else {
            // A single file may be copied into a folder that does not exist yet, so its parent is
            // created first.
            File parent = dest.getParentFile();
            if (parent != null) {
                if (parent.exists() == false) {
                    if (parent.mkdirs() == false) {
                        throw new IOException("Cannot create dir " + parent.getAbsolutePath());
                    }
                }
            }

            // With all false an existing destination is left untouched; otherwise it is
            // overwritten in 1 KB chunks.
            if (all || !dest.exists()) {
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dest);

                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.flush();
                out.close();
            }
        }
    }

    /**
     * Children are deleted before their folder because File.delete fails on a non-empty folder;
     * the first failure stops the walk and returns false, leaving the rest in place.
     */
    private static boolean deleteRecursive(File file) {
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                if (!deleteRecursive(new File(file, children[i]))) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Asks the launcher, by broadcast, to add a home-screen shortcut named fileName that opens
     * NewActivity with id as its EXTRA_ID.
     */
    public static void createShortcut(Context ctx, String fileName, Bitmap icon, String id) {
        Intent shortcutIntent = new Intent(ctx,
                NewActivity.class);
        shortcutIntent.setAction(Intent.ACTION_VIEW);
        shortcutIntent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutIntent.putExtra(NewActivity.EXTRA_ID, id);


        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, fileName);
        if (icon != null)
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createScaledBitmap(icon, 140, 140, true));
        // This broadcast action is read by launchers that support it; sending it gives no result
        // back.
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        ctx.sendBroadcast(intent);
    }

    /** Text a script sent percent-encoded (so that it may hold the command separators). */
    public static String decodeText(String text) {
        // Uri.decode turns each %XX sequence back into its character, e.g. "a%3Bb" becomes "a;b".
        return text == null ? null : android.net.Uri.decode(text);
    }

    /** A rate as milliseconds between events: a number, or fastest, fast, medium, slow. */
    public static float parseRate(String rate) {
        // Matching ignores surrounding spaces and case, e.g. " Fast " gives 20; an unknown word
        // gives 0, the same as fastest, and a null rate throws NullPointerException.
        String r = rate.trim().toLowerCase();
        if (r.equals("fastest")) return 0;
        if (r.equals("fast")) return 20;
        if (r.equals("medium")) return 60;
        if (r.equals("slow")) return 200;
        return parseFloat(r, 0);
    }

    /** Whether to calibrate: anything but false, off, stop or 0. */
    public static boolean parseCalibration(String value) {
        // The regex must match the whole trimmed value, case-insensitively, so "OFF" gives false
        // while "0.0" or an empty string gives true.
        return !value.trim().matches("(?i)false|off|stop|0");
    }
}
