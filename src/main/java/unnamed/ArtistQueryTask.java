/*
 * Runs MediaLibrary.queryArtists on whatever thread executes it, using the arguments captured at
 * construction. If the owner has an artists callback name, it sends the owner's event sink a call
 * string of that name wrapping the escaped result text. Any exception is logged and swallowed, so
 * no callback fires on failure.
 */
package unnamed;

import android.util.Log;

final class ArtistQueryTask implements Runnable {
    private MediaLibrary owner;
    private String selection;
    private String sortOrder;
    private String storage;

    ArtistQueryTask(MediaLibrary owner, String selection, String sortOrder, String storage) {
        this.owner = owner;
        this.selection = selection;
        this.sortOrder = sortOrder;
        this.storage = storage;
    }

    @Override
    public final void run() {
        try {
            String queryArtists = this.owner.queryArtists(this.selection, this.sortOrder, this.storage);
            // The callback name is read when the query finishes, so a name set while the query ran
            // is used.
            if (this.owner.artistsCallback != null) {
                this.owner.eventSink.OnEvent(this.owner.artistsCallback + "(" + ExtensionHelper.escapeJavaString(queryArtists, true, true) + ")");
            }
        } catch (Exception e) {
            Log.e("Nxt", "Error querying Artists: " + e);
        }
    }
}
