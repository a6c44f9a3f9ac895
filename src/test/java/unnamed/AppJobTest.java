/*
 * Calls the app object's commands from a script in Robolectric, one group of commands per test,
 * and checks their effect on the Android side. The effects checked are dialogs and toasts, started
 * intents and broadcasts, files on disk, system services such as clipboard, vibrator, alarms and
 * text to speech, and the activity's own state. The run helper declares an array r and wraps the
 * command string in OnStart. Scripts push their results into r, and the test reads them back as
 * one joined string through eval.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import com.lanrino.ioioscript.NewActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The app object's commands, as a script calls them. */
@RunWith(RobolectricTestRunner.class)
public class AppJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ScriptHarness run(String onStart) throws Exception {
		return new ScriptHarness(folder.getRoot(), "var r = [];\nfunction OnStart() {\n" + onStart + "\n}");
	}

	@Test
	public void alertsAndPopupsAreShown() throws Exception {
		run("app.Alert('Saved', 'Notes'); app.ShowPopup('Done');");
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Notes", shadowOf(alert).getTitle().toString());
		assertEquals("Saved", shadowOf(alert).getMessage().toString());
		assertEquals("Done", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingArgumentsAreAbsent() throws Exception {
		// Alert with no title, SendMail with no attachment and ExtractAssets with no third
		// argument show how absent arguments are treated: an empty title, no stream extra, and a
		// copy made under the named folder.
		ScriptHarness app = run("app.Alert('Saved'); app.SendMail('me@example.com', 'Subject', 'Body');"
				+ " app.ExtractAssets('samples', 'copy');");
		assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The mail intent is carried inside the started intent's EXTRA_INTENT, so it is unwrapped
		// first.
		Intent mail = shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(null, mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// The copy folder must appear under the temporary root with the template script inside it.
		assertTrue(new File(folder.getRoot(), "copy/Template.js").exists());
	}

	@Test
	public void textResultsStayTextAndNumbersNumbers() throws Exception {
		// '007' must come back as the string 007 and not the number 7, and the decrypted round
		// trip must also stay a string. The screen density, by contrast, must be a JavaScript
		// number.
		ScriptHarness app = run("app.SaveText('code', '007'); var c = app.CreateCrypt('');"
				+ " r.push(app.LoadText('code'), c.Decrypt(c.Encrypt('12345', 'k'), 'k'), typeof app.GetScreenDensity());");
		assertEquals("007|12345|number", app.eval("r.join('|')"));
		assertEquals("string", app.eval("typeof r[1]"));
	}

	@Test
	public void deviceAndScreenFactsAreNumbersAndNames() throws Exception {
		// Robolectric reports the model as robolectric and a portrait phone screen, which fixes
		// the expected names.
		ScriptHarness app = run("r.push(app.GetScreenWidth() > 0, app.GetScreenHeight() > 0, app.GetModel(), app.IsTablet(), app.GetOrientation());");
		assertEquals("true,true,robolectric,false,Portrait", app.eval("r.join()"));
	}

	@Test
	public void orientationLocksAndVibrationReachTheDevice() throws Exception {
		// The vibration pattern has four comma-separated values, so the device must receive a
		// four-element pattern.
		ScriptHarness app = run("app.SetOrientation('Landscape'); app.PreventScreenLock(true); app.Vibrate('0,100,50,100');");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.activity.getRequestedOrientation());
		assertTrue(app.activity.wakeLock.isHeld());
		Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(4, shadowOf(vibrator).getPattern().length);
		// The rotation is set after OnStart has run, so GetDefaultOrientation must read the
		// display at call time. A 90-degree rotation from portrait must then give Landscape.
		shadowOf(app.activity.getWindowManager().getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_90);
		assertEquals("Landscape", app.eval("app.GetDefaultOrientation()"));
	}

	@Test
	public void clipboardAndDataKeepWhatTheScriptPutIn() throws Exception {
		ScriptHarness app = run("app.SetClipboardText('copied'); app.SetData('who', 'me'); r.push(app.GetData('who'));");
		ClipboardManager clip = (ClipboardManager) app.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("copied", clip.getText().toString());
		assertEquals("me", app.eval("r.join()"));
	}

	@Test
	public void filesAndFoldersAreMadeWrittenReadListedRenamedAndDeleted() throws Exception {
		String dir = new File(folder.getRoot(), "notes").getPath();
		// The path is built from the temporary folder and written into the script. In the Java
		// source, \\f becomes the script escape \f, a form feed. The written text therefore holds
		// a real form feed and a percent sign, and both must survive writing and reading.
		ScriptHarness app = run("app.MakeFolder('" + dir + "'); r.push(app.FolderExists('" + dir + "'));\n"
				+ "app.WriteFile('" + dir + "/a.txt', '50% done\\fok', 'Append');\n"
				+ "r.push(app.ReadFile('" + dir + "/a.txt').trim());\n"
				+ "app.RenameFile('" + dir + "/a.txt', '" + dir + "/b.txt'); r.push(app.ListFolder('" + dir + "'));\n"
				+ "app.DeleteFile('" + dir + "/b.txt'); r.push(app.FileExists('" + dir + "/b.txt'));");
		// In order: the folder exists, the text read back after trim, a listing holding only the
		// renamed file, and false once that file is deleted.
		assertEquals("true|50% done\fok|b.txt|false", app.eval("r.join('|')"));
	}

	@Test
	public void anAlarmIsScheduledForTheApp() throws Exception {
		// Only checks that the next scheduled alarm lies after the current time; the other
		// arguments are not inspected.
		ScriptHarness app = run("app.SetAlarm('/sdcard/Alarm.js', 1, 'opts', 60000, 0);");
		AlarmManager alarms = (AlarmManager) app.activity.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());
	}

	@Test
	public void anotherAppStartsAndAUrlOpens() throws Exception {
		ScriptHarness app = run("app.StartApp('/sdcard/Other.js', ''); app.OpenUrl('http://127.0.0.1/');");
		String started = "";
		// Drains every started intent. A chooser is unwrapped to the intent it carries. Each
		// intent is then written as its component's short class name plus the script-path extra,
		// or as its data string when it has no component.
		for (Intent i; (i = shadowOf(app.activity).getNextStartedActivity()) != null;) {
			if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
			started += (i.getComponent() != null ? i.getComponent().getShortClassName() + " " + i.getStringExtra(NewActivity.extraAppFile)
					: i.getDataString()) + ";";
		}
		assertEquals("http://127.0.0.1/;com.lanrino.ioioscript.NewActivity /sdcard/Other.js;", started); // latest first
	}

	@Test
	public void aShortcutIsOfferedToTheLauncher() throws Exception {
		File icon = folder.newFile("icon.png");
		// A real 8 by 8 PNG is written so the shortcut command finds an icon file at that path.
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, Files.newOutputStream(icon.toPath()));
		ScriptHarness app = run("app.CreateShortcut('Notes', '" + icon.getPath() + "', '/sdcard/Notes.js');");
		Intent shortcut = null;
		// The shortcut goes out as a broadcast with the launcher's install action. The last such
		// broadcast is kept, and its EXTRA_SHORTCUT_INTENT must reopen the given script path.
		for (Intent i : shadowOf(app.activity.getApplication()).getBroadcastIntents())
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) shortcut = i;
		Intent opens = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("/sdcard/Notes.js", opens.getStringExtra(NewActivity.extraAppFile));
	}

	@Test
	public void textIsSpokenWithEachCallsPitchAndRate() throws Exception {
		ScriptHarness app = run("app.TextToSpeech('Hello world', 1, 1);");
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Init success is reported by hand through the shadow's listener before the first spoken
		// text is checked.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		assertEquals("Hello world", shadowOf(tts).getLastSpokenText());
		app.eval("app.TextToSpeech('Again', 1.5, 0.5)");
		// The second call's pitch and rate are read from the instance's private mParams bundle.
		// 1.5 and 0.5 are stored scaled by 100, as 150 and 50. This shows the second call used its
		// own values and not the first call's 1 and 1.
		android.os.Bundle params = ReflectionHelpers.getField(tts, "mParams");
		assertEquals("Again 150 50", shadowOf(tts).getLastSpokenText() + " " + params.getInt("pitch") + " " + params.getInt("rate"));
	}

	@Test
	public void exitEndsTheApp() throws Exception {
		// Calling Exit inside OnStart must leave the activity finishing.
		ScriptHarness app = run("app.Exit();");
		assertTrue(app.activity.isFinishing());
	}
}
