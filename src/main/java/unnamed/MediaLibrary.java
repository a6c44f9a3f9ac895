/*
 * Lists songs, artists and albums from the MediaStore of internal or external storage, and loads
 * album art into an image view. Each start*Query method spawns a new thread running the matching
 * task. That task calls the query* method here and sends the returned text to the event sink under
 * the callback name set through the matching setter. The callback fields and eventSink are
 * package-visible so those tasks can read them. Each query returns an array of JavaScript-style
 * object literals built by string concatenation, or '[]' when no cursor or no rows come back.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript$ImageViewIF;

import java.io.IOException;
import java.util.Random;

public final class MediaLibrary implements IBase {
    /**
     * Callback names read by the query tasks when a query completes; while one is null, results
     * are computed but not sent.
     */
    String albumsCallback;
    String artistsCallback;
    private Context context;
    private ContentResolver contentResolver;
    IEvent eventSink;
    String songsCallback;

    public MediaLibrary(Context context, IEvent eventSink) {
        new Random();
        Log.d("Nxt", "Creating MediaStore object");
        this.context = context;
        this.eventSink = eventSink;
        this.contentResolver = context.getContentResolver();
    }

    @Override
    public final void SetId(String id) {
    }

    public final void setSongsCallback(String callback) {
        this.songsCallback = callback;
    }

    public final void startSongQuery(String selection, String sortOrder, String storage) {
        // Each call starts a new thread, so overlapping queries run independently and each
        // delivers its own callback.
        new Thread(new SongQueryTask(this, selection, sortOrder, storage)).start();
    }

    public final boolean loadAlbumArt(IOIOScript$ImageViewIF imageView, int mediaId, int albumId, String storage) throws IOException {
        // A negative id counts as absent; when both are given the album id wins, and the media id
        // is used only when albumId is negative.
        if (albumId < 0 && mediaId < 0) {
            return false;
        }
        String volume;
        // Any storage string containing 'extern' in any letter case, such as 'External', selects
        // the external volume; anything else selects internal.
        if (storage.toLowerCase().indexOf("extern") >= 0) {
            volume = "external";
        } else {
            volume = "internal";
        }
        if (albumId < 0) {
            ParcelFileDescriptor openFileDescriptor = this.context.getContentResolver().openFileDescriptor(Uri.parse("content://media/" + volume + "/audio/media/" + mediaId + "/albumart"), "r");
            if (openFileDescriptor != null) {
                Bitmap decodeFileDescriptor = BitmapFactory.decodeFileDescriptor(openFileDescriptor.getFileDescriptor());
                openFileDescriptor.close();
                // With a null image view the art is still decoded but false is returned.
                if (imageView != null) {
                    imageView.setBitmap(decodeFileDescriptor);
                    return true;
                }
            }
        } else {
            ParcelFileDescriptor descriptor = this.context.getContentResolver().openFileDescriptor(ContentUris.withAppendedId(Uri.parse("content://media/" + volume + "/audio/albumart"), albumId), "r");
            if (descriptor != null) {
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor());
                descriptor.close();
                if (imageView != null) {
                    imageView.setBitmap(bitmap);
                    return true;
                }
            }
        }
        return false;
    }

    public final String querySongs(String selection, String sortOrder, String storage) {
        Uri uri;
        // The same 'extern' test as loadAlbumArt picks between the internal and external audio
        // media tables.
        Uri internalUri = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        if (storage.toLowerCase().indexOf("extern") >= 0) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = internalUri;
        }
        Log.i("Nxt", "Querying media...");
        Log.i("Nxt", "URI: " + uri.toString());
        // A null projection asks for all columns, and selection and sortOrder are passed straight
        // to the provider with no bound arguments, so they must use its column names and SQL
        // syntax.
        Cursor query = this.contentResolver.query(uri, null, selection, null, sortOrder);
        Log.i("Nxt", "Query finished. " + (query == null ? "Returned NULL." : "Returned a cursor."));
        // Both a null cursor and an empty result give '[]', so callers cannot tell a failed query
        // from no matches.
        if (query == null) {
            Log.d("Nxt", "Failed to retrieve music: cursor is null :-(");
            return "[]";
        } else if (!query.moveToFirst()) {
            Log.e("Nxt", "Failed to move cursor to first row (no query results).");
            query.close();
            return "[]";
        } else {
            Log.i("Nxt", "Listing...");
            // Column indexes are looked up once before the loop and reused for every row.
            int idColumn = query.getColumnIndex("_id");
            int titleColumn = query.getColumnIndex("title");
            int albumIdColumn = query.getColumnIndex("album_id");
            int albumColumn = query.getColumnIndex("album");
            int artistIdColumn = query.getColumnIndex("artist_id");
            int artistColumn = query.getColumnIndex("artist");
            int durationColumn = query.getColumnIndex("duration");
            int sizeColumn = query.getColumnIndex("_size");
            String items = "";
            do {
                // The separator goes before every item except the first.
                if (items.length() > 0) {
                    items = items + ",";
                }
                items = items + "{id:" + query.getString(idColumn) + ",title:\"" + ExtensionHelper.escapeJavaString(query.getString(titleColumn), true, true) + "\",albumId:\"" + ExtensionHelper.escapeJavaString(query.getString(albumIdColumn), true, true) + "\",album:\"" + ExtensionHelper.escapeJavaString(query.getString(albumColumn), true, true) + "\",artistId:\"" + ExtensionHelper.escapeJavaString(query.getString(artistIdColumn), true, true) + "\",artist:\"" + ExtensionHelper.escapeJavaString(query.getString(artistColumn), true, true) + "\",duration:\"" + ExtensionHelper.escapeJavaString(query.getString(durationColumn), true, true) + "\",size:\"" + ExtensionHelper.escapeJavaString(query.getString(sizeColumn), true, true) + "\",uri:\"" + Uri.withAppendedPath(uri, query.getString(idColumn)) + "\"}";
            } while (query.moveToNext());
            Log.i("Nxt", "Done querying media.");
            // The cursor is closed on both the empty and the filled path before returning.
            query.close();
            return "[" + items + "]";
        }
    }

    public final void setArtistsCallback(String callback) {
        this.artistsCallback = callback;
    }

    public final void setAlbumsCallback(String callback) {
        this.albumsCallback = callback;
    }

    public final void startArtistQuery(String selection, String sortOrder, String storage) {
        new Thread(new ArtistQueryTask(this, selection, sortOrder, storage)).start();
    }

    /**
     * Same flow as querySongs, against the artists table of the chosen volume.
     */
    public final String queryArtists(String selection, String sortOrder, String storage) {
        Uri uri;
        Uri internalUri = MediaStore.Audio.Artists.INTERNAL_CONTENT_URI;
        if (storage.toLowerCase().indexOf("extern") >= 0) {
            uri = MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI;
        } else {
            uri = internalUri;
        }
        Log.i("Nxt", "Querying artists: " + uri.toString());
        Cursor query = this.contentResolver.query(uri, null, selection, null, sortOrder);
        if (query == null) {
            Log.d("Nxt", "Failed to retrieve artists: cursor is null :-(");
            return "[]";
        } else if (!query.moveToFirst()) {
            Log.e("Nxt", "Failed to move cursor to first row (no query results).");
            query.close();
            return "[]";
        } else {
            int idColumn = query.getColumnIndex("_id");
            int artistColumn = query.getColumnIndex("artist");
            int numberOfAlbumsColumn = query.getColumnIndex("number_of_albums");
            int numberOfTracksColumn = query.getColumnIndex("number_of_tracks");
            Log.i("Nxt", "Listing artists...");
            String items = "";
            do {
                if (items.length() > 0) {
                    items = items + ",";
                }
                // numAlbums and numTracks are escaped but not quoted, so they appear as bare
                // numbers such as numAlbums:3.
                items = items + "{id:" + query.getString(idColumn) + ",artist:\"" + ExtensionHelper.escapeJavaString(query.getString(artistColumn), true, true) + "\",numAlbums:" + ExtensionHelper.escapeJavaString(query.getString(numberOfAlbumsColumn), true, true) + ",numTracks:" + ExtensionHelper.escapeJavaString(query.getString(numberOfTracksColumn), true, true) + "}";
            } while (query.moveToNext());
            Log.i("Nxt", "Done querying artists.");
            query.close();
            return "[" + items + "]";
        }
    }

    public final void startAlbumQuery(String selection, String sortOrder, String storage) {
        new Thread(new AlbumQueryTask(this, selection, sortOrder, storage)).start();
    }

    /**
     * Same flow as querySongs, against the albums table of the chosen volume.
     */
    public final String queryAlbums(String selection, String sortOrder, String storage) {
        Uri uri;
        Uri internalUri = MediaStore.Audio.Albums.INTERNAL_CONTENT_URI;
        if (storage.toLowerCase().indexOf("extern") >= 0) {
            uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
        } else {
            uri = internalUri;
        }
        Log.i("Nxt", "Querying albums: " + uri.toString());
        Cursor query = this.contentResolver.query(uri, null, selection, null, sortOrder);
        if (query == null) {
            Log.d("Nxt", "Failed to retrieve albums: cursor is null :-(");
            return "[]";
        } else if (!query.moveToFirst()) {
            Log.e("Nxt", "Failed to move cursor to first row (no query results).");
            query.close();
            return "[]";
        } else {
            int idColumn = query.getColumnIndex("_id");
            int albumColumn = query.getColumnIndex("album");
            int artistColumn = query.getColumnIndex("artist");
            int numSongsColumn = query.getColumnIndex("numsongs");
            int minYearColumn = query.getColumnIndex("minyear");
            int maxYearColumn = query.getColumnIndex("maxyear");
            Log.i("Nxt", "Listing albums...");
            String items = "";
            do {
                if (items.length() > 0) {
                    items = items + ",";
                }
                // numSongs is bare like id, while firstYear and lastYear are quoted strings.
                items = items + "{id:" + query.getString(idColumn) + ",album:\"" + ExtensionHelper.escapeJavaString(query.getString(albumColumn), true, true) + "\",artist:\"" + ExtensionHelper.escapeJavaString(query.getString(artistColumn), true, true) + "\",numSongs:" + ExtensionHelper.escapeJavaString(query.getString(numSongsColumn), true, true) + ",firstYear:\"" + ExtensionHelper.escapeJavaString(query.getString(minYearColumn), true, true) + "\",lastYear:\"" + ExtensionHelper.escapeJavaString(query.getString(maxYearColumn), true, true) + "\"}";
            } while (query.moveToNext());
            Log.i("Nxt", "Done querying albums.");
            query.close();
            return "[" + items + "]";
        }
    }
}
