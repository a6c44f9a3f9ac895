/*
 * Holds one list row's texts, icon and background resource. Setting the name also picks the icon
 * from keywords found in it.
 */
package unnamed;

import com.lanrino.androidscriptfree.R;

public final class ListItem {
    public String text;
    public String subText;
    public String name;
    public int iconRes;
    public int backgroundRes;

    /**
     * Keywords are checked in order on the lower-cased name and the first match wins. So
     * "PhotoAlbum" matches "photo" before "album" and gets the picture icon. "MyAudioFolder" gets
     * audiofolder rather than folder or track.
     */
    public final void setName(String name) {
        this.name = name;
        // name must not be null, since toLowerCase is called on it.
        String entryLC = name.toLowerCase();
        // Reset to 0 first, so a name with no keyword leaves no icon; the adapter hides the icon
        // for any value that isn't positive.
        this.iconRes = 0;
        if (entryLC.indexOf("audiofolder") >= 0) {
            this.iconRes = R.drawable.audiofolder;
        } else if (entryLC.indexOf("photofolder") >= 0) {
            this.iconRes = R.drawable.photofolder;
        } else if (entryLC.indexOf("videofolder") >= 0) {
            this.iconRes = R.drawable.videofolder;
        } else if (entryLC.indexOf("folder") >= 0) {
            this.iconRes = R.drawable.folder;
        } else if (entryLC.indexOf("audio") >= 0) {
            this.iconRes = R.drawable.track;
        } else if (entryLC.indexOf("photo") >= 0) {
            this.iconRes = R.drawable.picture;
        } else if (entryLC.indexOf("picture") >= 0) {
            this.iconRes = R.drawable.picture;
        } else if (entryLC.indexOf("video") >= 0) {
            this.iconRes = R.drawable.video;
        } else if (entryLC.indexOf("playlist") >= 0) {
            this.iconRes = R.drawable.list;
        } else if (entryLC.indexOf("list") >= 0) {
            this.iconRes = R.drawable.list;
        } else if (entryLC.indexOf("album") >= 0) {
            this.iconRes = R.drawable.audiofolder;
        } else if (entryLC.indexOf("artist") >= 0) {
            this.iconRes = R.drawable.audiofolder;
        } else if (entryLC.indexOf("genre") >= 0) {
            this.iconRes = R.drawable.audiofolder;
        } else if (entryLC.indexOf("android") >= 0) {
            this.iconRes = R.drawable.android;
        } else if (entryLC.indexOf("playblue") >= 0) {
            this.iconRes = R.drawable.list_btn_play_blue;
        } else if (entryLC.indexOf("playdark") >= 0) {
            this.iconRes = R.drawable.list_btn_play_dark;
        }
    }
}
