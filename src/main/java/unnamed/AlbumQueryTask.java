/*
 * Runs MediaLibrary.queryAlbums on whatever thread executes it, using the arguments captured at
 * construction. If the owner has an albums callback name, it sends the owner's event sink a call
 * string of that name wrapping the escaped result text. Any exception is logged and swallowed, so
 * no callback fires on failure.
 */
package unnamed;

import android.util.Log;

final class AlbumQueryTask implements Runnable {
    private MediaLibrary owner;
    private String selection;
    private String sortOrder;
    private String storage;

    AlbumQueryTask(MediaLibrary owner, String selection, String sortOrder, String storage) {
        this.owner = owner;
        this.selection = selection;
        this.sortOrder = sortOrder;
        this.storage = storage;
    }

    @Override
    public final void run() {
        try {
            String queryAlbums = this.owner.queryAlbums(this.selection, this.sortOrder, this.storage);
            // The callback name is read when the query finishes, not when the task is created, so
            // a name set in the meantime is the one used.
            if (this.owner.albumsCallback != null) {
                this.owner.eventSink.OnEvent(this.owner.albumsCallback + "(" + ExtensionHelper.escapeJavaString(queryAlbums, true, true) + ")");
            }
        } catch (Exception e) {
            Log.e("Nxt", "Error querying Albums: " + e);
        }
    }
}
