/*
 * Describes a smartwatch control extension to its host. It reports API level 2 and always claims
 * to be supported. It accepts a screen only when both dimensions equal the control size that
 * SmartWatchService gives for the stored context. It also packs the extension name, key,
 * configuration activity, text and four icon resource URIs into a ContentValues object.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;

import com.lanrino.androidscriptfree.R;
import com.lanrino.ioioscript.SampleExtensionService;

public final class ExtensionInfoProvider extends ExtensionInfo {

    private Context context;

    public ExtensionInfoProvider(Context context) {
        // A null context is rejected at construction because every other method that needs
        // resources or screen sizes reads them through it.
        if (context == null)
            throw new IllegalArgumentException("context == null");
        this.context = context;
    }

    @Override
    public final int getApiVersion() {
        return 2;
    }

    @Override
    public final boolean matchesScreen(int width, int height) {
        // Both dimensions must match exactly, so a display that is one pixel off in either
        // direction does not match.
        return width == SmartWatchService.getControlWidth(context)
                && height == SmartWatchService.getControlHeight(context);
    }

    @Override
    public final boolean isSupported() {
        return true;
    }
    
    @Override
    public final ContentValues toContentValues() {
        String iconUri = ExtensionHelper.getResourceUri(context, R.drawable.icon);
        String extensionIconUri = ExtensionHelper.getResourceUri(
                context, R.drawable.icon_extension);
        String extensionIcon48Uri = ExtensionHelper.getResourceUri(
                context, R.drawable.icon_extension48);
        String extensionIconBlackWhiteUri = ExtensionHelper.getResourceUri(
                context, R.drawable.icn_18x18_black_white_sample_control);

        ContentValues values = new ContentValues();
        // The keys are plain string literals, so each one must match the name the reader of these
        // values expects.
        values.put("configurationActivity", "com.lanrino.ioioscript.SwActivity");
        values.put("configurationText", context.getString(R.string.configuration_text));
        values.put("name", ScriptFileUtils.getAppName(context));
        values.put("extension_key", SampleExtensionService.extensionKey);
        values.put("iconLargeUri", iconUri);
        values.put("extensionIconUri", extensionIconUri);
        values.put("extension48PxIconUri", extensionIcon48Uri);
        values.put("extensionIconUriBlackWhite", extensionIconBlackWhiteUri);
        values.put("notificationApiVersion", 0);
        values.put("packageName", context.getPackageName());

        return values;
    }
}
