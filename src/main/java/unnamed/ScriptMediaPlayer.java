package unnamed;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;
import com.lanrino.ioioscript.IOIOScript;

/**
 * A simple wrapper for the Android MediaPlayer class.
 *
 * We also handle event callbacks here. 
 *
 */
public final class ScriptMediaPlayer extends MediaPlayer implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, IBase {

	/**
	 * Tag used for every debug log from this player.
	 */
	private static String logTag = "Nxt";
	private Context context;
	private IEvent events;
	private String onCompletionEvent;
	private String onPreparedEvent;
	private String onSeekEvent;
	/**
	 * Set only in onPrepared and cleared by loadSource, so it is false between a reload and the
	 * completion of async prepare.
	 */
	private boolean prepared = false;

	/**
	 * Class constructor.
	 */
	public ScriptMediaPlayer(Context context, IEvent events) {

		this.context = context;
		this.events = events;

		// The player registers itself for all three callbacks; each forwards to a script event
		// only if a name was set.
		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setOnSeekCompleteListener(this);
	}

	@Override
	public final void SetId(String id) {
	}

	/**
	 * 
	 * Snippet: play()
	 * Description: Starts or resumes playback. A failure is reported
	 * through the error event.
	 * 
	 * @return void
	 * 
	 * Script Usage: mediaObject.play()
	 */
	public final void play() {
		try {
			start();
		} catch (Exception e) {
			// Errors from start(), such as IllegalStateException before prepare completes, are
			// reported as a script error rather than thrown.
			events.OnError("Play failed: " + e.toString());
		}
	}

	/**
	 * Snippet: seekSeconds(seconds)
	 * Description: Sets the current playback position.
	 *
	 * 
	 * @param x
	 *     the target seconds to go the playback position to.
	 * 
	 * @return void
	 * 
	 * Script Usage: mediaObject.seekSeconds(secondValue)
	 */
	public final void seekSeconds(float x) {
		// Seconds are converted to milliseconds and truncated; for example 1.2345 becomes 1234.
		seekTo((int) (1000 * x));
	}

	/**
	 * Snippet: setVolumes(leftVol, rightVol)
	 * Description: Sets the volume on this player.
	 * 
	 * 
	 * @param left,right 
	 *     the volumes for the audio in the target channel.
	 * 
	 * @return void
	 * 
	 * -left        : the volume for audio in the left channel.
	 * -right       : the volume for audio in the right channel.
	 */
	public final void setVolumes(float left, float right) {
		setVolume(left, right);
	}

	/**
	 * 
	 * Snippet: setPreparedEvent(callback)
	 * Description: Sets the callback to be invoked when the media source is ready for playback.
	 * 
	 * @return void
	 * 
	 * Script Usage: setPreparedEvent(callback)
	 * -callback    : function to be called. 
	 * 
	 */
	public final void setPreparedEvent(String callback) {
		onPreparedEvent = callback;
	}

	/**
	 * 
	 * Snippet: loadSource(path, fileName)
	 * Description: Set the MediaPlayer source from a Uri or filesystem path
	 * and starts preparing it asynchronously.
	 * 
	 * @param path
	 *            relative or absolute path to a resource on the filesystem.
	 * 
	 * @param fileName
	 *            filename used to check that the file name case is correct.
	 * 
	 * @return void
	 * Script Usage: mediaObject.loadSource(path, fileName)
	 * -path             : relative or absolute path to a resource on the filesystem.      
	 * -fileName         : filename used to check that the file name case is correct.
	 */
	public final void loadSource(String path, String fileName) throws Exception {

		// The flag is cleared before reset so isPrepared() stays false until the new source
		// finishes preparing.
		prepared = false;
		reset();

		// Prepend the main directory to a relative path.
		if (!path.startsWith("/") && !path.startsWith("content:")) {
			// Any path not starting with "/" or "content:" is relative to the main directory.
			path = IOIOScript.mainDir + path;
		} else {
			// Assets are relocated for asset run mode.
			if (IOIOScript.isAssetRun && path.startsWith("/Assets")) {
				// In asset-run mode "/Assets" paths are rewritten to "/android_asset/user" and
				// handled by that branch below.
				path = path.replace("/Assets", "/android_asset/user");
			}
		}
		Log.d(logTag, "  File path = " + path);

		// Prefix checks ignore case, but the path passed on keeps its case.
		String lcasePath = path.toLowerCase();
		int resourceID;
		AssetFileDescriptor afd;
		if (lcasePath.startsWith("/res")) {

			// substring(5) drops "/res/"; the rest names a raw resource.
			resourceID = ScriptFileUtils.getResId(context, path.substring(5));
			afd = context.getResources().openRawResourceFd(resourceID);
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
		} else if (lcasePath.startsWith("/sys")) {

			// substring(5) drops "/sys/", leaving an asset-relative name.
			afd = context.getAssets().openFd(path.substring(5));
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
		} else if (lcasePath.startsWith("/assets")) {

			// Spaces become underscores before lookup, so assets must be stored with underscores;
			// substring(8) drops "/Assets/".
			path = path.replace(" ", "_");
			afd = context.getAssets().openFd(path.substring(8));
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
		} else if (lcasePath.startsWith("/android_asset")) {

			path = path.replace(" ", "_");
			// substring(15) drops "/android_asset/".
			afd = context.getAssets().openFd(path.substring(15));
			setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
		} else if (lcasePath.startsWith("content:")) {

			setDataSource(context, Uri.parse(path));
		} else {
			// Check for case match
			if (!ScriptFileUtils.hasMatchingFile(path, fileName)) {
				Log.d(logTag, "File name mismatch " + path);
				throw new Exception(
						"File name mismatch! File names are case sensitive - "
								+ path);
			}
			setDataSource(path);
		}
		// Preparation is asynchronous; onPrepared sets the flag and fires the prepared event
		// later.
		prepareAsync();
	}

	/**
	 * 
	 * Snippet: releasePlayer()
	 * Description: Releases resources associated with this MediaPlayer object.
	 * 
	 * @return void
	 * 
	 * Script Usage: mediaObject.releasePlayer()
	 * 
	 */
	public final void releasePlayer() {
		release();
	}

	/**
	 * 
	 * Snippet: setCompletionEvent(callback)
	 * Description: Sets the callback to be invoked when the end of a media
	 * source has been reached during playback.
	 * 
	 * @return void
	 * 
	 * Script Usage: setCompletionEvent(callback)
	 * -callback    : function to be called.
	 * 
	 */
	public final void setCompletionEvent(String callback) {
		onCompletionEvent = callback;
	}

	/**
	   
	   * Snippet: pausePlayback()
	   * Description: Pauses playback. Call play() to resume.

	   * @return void
	   * 
	   */
	public final void pausePlayback() {
		pause();
	}

	/**
	   * 
	   * Snippet: setSeekEvent(callback)
	   * Description: Sets the callback to be invoked when a seek operation has been completed.
	   * 
	   * @return void
	   * 
	   * Script Usage: mediaObject.setSeekEvent(callback)
	   * -callback    : function to be called.
	   * 
	   */
	public final void setSeekEvent(String callback) {
		onSeekEvent = callback;
	}

	/**
	   * 
	   * Snippet: rewind()
	   * Description: If media is playing, pauses it and resets the playback
	   * position to the beginning.
	   * 
	   * @return void
	   * 
	   * Script Usage: mediaObject.rewind()
	   * 
	   */
	public final void rewind() {
		// Nothing happens when the player is paused or stopped; the position is reset only while
		// playing.
		if (isPlaying()) {
			pause();
			seekTo(0);
		}
	}

	/**
	   * 
	   * Snippet: isPrepared()
	   * Description: Checks if object is prepared for playback.
	   * 
	   * @return boolean  
	   * 
	   * Script Usage: mediaObject.isPrepared()
	   * 
	   */

	public final boolean isPrepared() {
		return prepared;
	}

	/**
	   * 
	   * Snippet: isRunning()
	   * Description: Checks if media is playing.
	   * 
	   * @return boolean  
	   * 
	   * Script Usage: mediaObject.isRunning() 
	   * 
	   */
	public final boolean isRunning() {
		return isPlaying();
	}

	/**
	   * 
	   * Snippet: isRepeating()
	   * Description: Checks if looping enabled.
	   * 
	   * @return boolean  
	   * 
	   * Script Usage: mediaObject.isRepeating()
	   * 
	   */
	public final boolean isRepeating() {
		return isLooping();
	}

	/**
	   * 
	   * Snippet: getPositionSeconds()
	   * Description: Gets playing current time in seconds.
	   * 
	   * @return float
	   * 
	   * Script Usage: mediaObject.getPositionSeconds()
	   * 
	   */
	public final float getPositionSeconds() {
		int millisec = getCurrentPosition();
		// Milliseconds to seconds; for example 2500 becomes 2.5.
		return (float) millisec / 1000;
	}

	/**
	   * 
	   * Snippet: getDurationSeconds()
	   * Description: Gets duration in seconds.
	   * 
	   * @return float
	   * 
	   * Script Usage: mediaObject.getDurationSeconds()
	   * 
	   */
	public final float getDurationSeconds() {
		int millisec = getDuration();
		// getDuration reports -1 when unavailable, which becomes -0.001 here.
		return (float) millisec / 1000;
	}

	@Override
	public final void onCompletion(MediaPlayer mp) {
		if (onCompletionEvent != null) {
			// Events are sent as a call expression with no arguments, for example "done()".
			events.OnEvent(onCompletionEvent + "()");
		}
	}

	@Override
	public final void onPrepared(MediaPlayer mp) {
		prepared = true;
		if (onPreparedEvent != null) {
			events.OnEvent(onPreparedEvent + "()");
		}
	}

	@Override
	public final void onSeekComplete(MediaPlayer mp) {
		if (onSeekEvent != null) {
			events.OnEvent(onSeekEvent + "()");
		}
	}
}
