/*
 * Runs scripts that use media and location, and checks them against Robolectric shadows:
 * VideoView, LocationManager, AudioTrack, MediaPlayer and the media store's content provider. Each
 * test triggers an event the shadow would not produce alone, such as a prepared video or a
 * location fix, and then idles. It then reads the script's array r, or queries the script object
 * directly with app.eval.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;
import android.widget.VideoView;

import java.io.ByteArrayOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

/** Scripts playing video, tones and songs, listing the media store and following the location. */
@RunWith(RobolectricTestRunner.class)
public class MediaScriptJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aScriptsVideoReportsReady() throws Exception {
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "var lay = app.CreateLayout('linear', '');"
				+ " c = app.CreateVideoView(0.8, 0.4, ''); lay.AddChild(c); app.AddLayout(lay);"
				+ " c.SetOnReady('On'); c.SetFile('/sdcard/clip.mp4');");
		// The script's linear layout is mainLayout's child 1, and the video view is its only
		// child.
		VideoView video = (VideoView) ((android.view.ViewGroup) app.activity.mainLayout.getChildAt(1)).getChildAt(0);
		assertEquals("/sdcard/clip.mp4", shadowOf(video).getVideoPath());
		// The shadow does not prepare the video by itself, so the ready listener is called by
		// hand. The script's handler must then leave 'event' in r, and IsReady must turn true.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		ScriptHarness.idle(100);
		assertEquals("event", app.eval("r.join()"));
		assertEquals("true", app.eval("c.IsReady()"));
	}

	@Test
	public void aScriptFollowsTheLocation() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
		shadowOf(manager).setProviderEnabled("gps", true);
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "c = app.CreateLocator('GPS', '');"
				+ " c.SetOnChange('OnLoc'); c.Start();\n}\nfunction OnLoc(pos) { r.push(pos.latitude + ',' + pos.provider);");
		Location fix = new Location("gps");
		fix.setLatitude(52.5);
		fix.setLongitude(13.4);
		shadowOf(manager).simulateLocation(fix);
		ScriptHarness.idle(100);
		assertEquals("52.5,gps", app.eval("r.join()"));
	}

	@Test
	public void aScriptPlaysATone() throws Exception {
		final ByteArrayOutputStream written = new ByteArrayOutputStream();
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
			synchronized (written) {
				// One byte is recorded per buffer that holds any non-zero sample, so silence alone
				// leaves the stream empty.
				for (byte b : data) if (b != 0) { written.write(1); break; }
			}
		};
		ShadowAudioTrack.addAudioDataListener(listener);
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "c = app.CreateSynth(''); c.PlayTone(440, 200);");
		// Waits up to 100 times 20 ms, about two seconds, for the first audible buffer.
		for (int i = 0; i < 100 && written.size() == 0; i++) ScriptHarness.idle(20);
		ShadowAudioTrack.removeAudioDataListener(listener);
		// Script objects are found in IOIOScript's object table, and each SynthClient among them
		// is shut down before the test ends.
		for (ChainNode node : com.lanrino.ioioscript.IOIOScript.getObjects().values())
			if (node.value instanceof SynthClient) ((SynthClient) node.value).shutdown(); // its sound thread
		assertTrue("sound reached the AudioTrack", written.size() > 0);
	}

	@Test
	public void aScriptPlaysASong() throws Exception {
		java.io.File song = folder.newFile("song.mp3");
		org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
				org.robolectric.shadows.util.DataSource.toDataSource(song.getPath()),
				new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0));
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "c = app.CreateMediaPlayer(); c.SetOnReady('On');"
				+ " c.SetFile('" + song.getPath() + "');");
		ScriptHarness.idle(100);
		assertEquals("event", app.eval("r.join()"));
		app.eval("c.Play()");
		assertEquals("true", app.eval("c.IsPlaying()"));
		assertEquals("3", app.eval("c.GetDuration()"));
	}

	@Test
	public void aScriptListsTheSongsOfTheMediaStore() throws Exception {
		ScriptHarness app = ScriptHarness.onStart(folder.getRoot(), "c = app.CreateMediaStore();"
				+ " c.SetOnMediaResult('OnSongs');\n}\n"
				+ "function OnSongs(list) { list = eval(list); r.push(list[0].title + '|' + list[0].artist + '|' + list[0].uri);");
		android.content.ContentValues song = new android.content.ContentValues();
		// The quotes in the title check that the list text survives the script's eval with its
		// escaping intact.
		song.put("title", "Blue \"Song\"");
		song.put("artist", "Band");
		android.net.Uri row = app.activity.getContentResolver().insert(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
		// QueryMedia runs only after the row is inserted, so its result holds that row.
		app.eval("c.QueryMedia(null, null, 'external')");
		for (int i = 0; i < 100 && "".equals(app.eval("r.join()")); i++) ScriptHarness.idle(20);
		// The uri field must equal the Uri returned for the inserted row.
		assertEquals("Blue \"Song\"|Band|" + row, app.eval("r.join()"));
	}
}
