/*
 * Wraps the platform video view for scripts and tracks whether the current file is ready to play.
 * The view is its own prepared, completion and error listener. Each event can run a script
 * callback that the caller has named. Positions and durations are converted between the script's
 * seconds and the player's milliseconds.
 */
package com.lanrino.ioioscript;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

/**
 * The script's video view: plays a video file and reports when it is ready, has completed or
 * failed. Times are in seconds.
 */
public class VideoViewIF extends VideoView implements IBase, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private final IEvent events;
	private boolean ready;
	private String onReady;
	private String onComplete;
	private String onError;

	public VideoViewIF(Context context, IEvent events, String options) {
		super(context);
		this.events = events;
		setOnPreparedListener(this);
		setOnCompletionListener(this);
		setOnErrorListener(this);
	}

	@Override
	public void SetId(String id) {
	}

	public final void setFile(String path) {
		// Stays false until onPrepared runs for the new path, so isReady reports false while the
		// file loads.
		ready = false;
		setVideoPath(path);
	}

	public final void playVideo() { start(); }

	public final void pauseVideo() { pause(); }

	public final void stopVideo() {
		pause();
		seekTo(0);
	}

	public final boolean isReady() { return ready; }

	public final boolean isVideoPlaying() { return isPlaying(); }

	/**
	 * Fractions of a millisecond are truncated: 1.2345 s seeks to 1234 ms.
	 */
	public final void seekToSeconds(float seconds) { seekTo((int) (seconds * 1000)); }

	public final float getPositionSeconds() { return getCurrentPosition() / 1000f; }

	public final float getDurationSeconds() { return getDuration() / 1000f; }

	public final void setOnReady(String callback) { onReady = callback; }

	public final void setOnComplete(String callback) { onComplete = callback; }

	public final void setOnError(String callback) { onError = callback; }

	@Override
	public void onPrepared(MediaPlayer player) {
		ready = true;
		// The callback name becomes a call with no arguments, so "done" is sent as "done()".
		if (onReady != null) events.OnEvent(onReady + "()");
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		if (onComplete != null) events.OnEvent(onComplete + "()");
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		ready = false;
		if (onError != null) events.OnEvent(onError + "()");
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion.
		return true;
	}
}
