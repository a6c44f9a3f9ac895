/*
 * Holds one media entry's fields and serializes them as one pipe-delimited line.
 */
package unnamed;

import android.text.TextUtils;

public final class MediaInfo {
    public int type;
    public int id;
    public String title;
    public String artist;
    public String album;
    public long duration;

    MediaInfo() {
    }

    public String toString() {
        // Fields come out in declaration order, e.g. 1|7|Title|Artist|Album|215000.
        return TextUtils.join("|", new Object[]{this.type, this.id, this.title, this.artist, this.album, this.duration});
    }
}
