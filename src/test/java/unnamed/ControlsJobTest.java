/*
 * Robolectric tests that run a short script through ScriptHarness, work the Android views it
 * builds, and check what reached the script. The show helper wraps each snippet in an OnStart that
 * puts the control c in a linear layout. Its On callback appends each event to the shared array r.
 * A test finds a view with a depth-first search from the activity's main layout, acts on it, calls
 * ScriptHarness.idle(100) and only then reads r with eval.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The views and controls a script makes, as the user sees and uses them. */
@RunWith(RobolectricTestRunner.class)
public class ControlsJobTest {

	/**
	 * Gives each test a fresh directory as the harness root, which JUnit deletes when the test
	 * ends.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Runs a script that makes the control c in a layout, then returns the harness. */
	private ScriptHarness show(String make, String more) throws Exception {
		// r and c are globals so that later eval calls can still read them. The extra code runs
		// inside OnStart, where lay is in scope, so it can add more children. On pushes its first
		// argument, or 'event' when called without one, so each callback adds exactly one entry to
		// r.
		return new ScriptHarness(folder.getRoot(), "var r = [], c;\nfunction OnStart() {\n"
				+ " var lay = app.CreateLayout('linear', 'FillXY');\n c = " + make + ";\n lay.AddChild(c);\n app.AddLayout(lay);\n"
				+ more + "\n}\nfunction On(a, b) { r.push(a === undefined ? 'event' : a); }");
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View v, Class<T> type) {
		// Checks the view itself before its children, so a matching ViewGroup is returned before
		// anything inside it. Otherwise the first match in child order wins.
		if (type.isInstance(v)) return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		// Returns null when nothing in the tree matches, so a test that finds no view fails with a
		// NullPointerException.
		return null;
	}

	private static View root(ScriptHarness app) {
		return app.activity.mainLayout;
	}

	@Test
	public void aToggleAndACheckBoxReportTheirState() throws Exception {
		// Both controls report to On. Each starts unchecked, so one click makes each report true,
		// the toggle first.
		ScriptHarness app = show("app.CreateToggle('Light', 0.3, 0.1)", "c.SetOnClick('On'); var k = app.CreateCheckBox('Tea', 0.3, 0.1); k.SetOnClick('On'); lay.AddChild(k);");
		find(root(app), ToggleButton.class).performClick();
		find(root(app), CheckBox.class).performClick();
		ScriptHarness.idle(100);
		assertEquals("true,true", app.eval("r.join()"));
		assertEquals("true", app.eval("c.GetChecked()"));
	}

	@Test
	public void labelsShowAndComeBack() throws Exception {
		// r collects three values: the button's text after SetText, its text after SetHtml with
		// the tags removed, and the index of '[' in the FontAwesome button's text.
		ScriptHarness app = show("app.CreateCheckBox('Check me', 0.3, 0.1)", "var b = app.CreateButton('Go', 0.3, 0.1);"
				+ " lay.AddChild(b); b.SetText('Stop'); r.push(b.GetText()); b.SetHtml('<b>Bold</b> html'); r.push(b.GetText());"
				+ " var f = app.CreateButton('[fa-home] Home', 0.3, 0.1, 'FontAwesome,Html'); lay.AddChild(f); f.SetTextSize(20);"
				+ " r.push(f.GetText().indexOf('['));");
		assertEquals("Check me", find(root(app), CheckBox.class).getText().toString());
		assertEquals("Stop|Bold html|-1", app.eval("r.join('|')")); // icons stay icons when the text is scaled
	}

	@Test
	public void aSeekBarAndASpinnerReportTheChoice() throws Exception {
		// Set before the harness starts so that setSelection reaches the spinner's listener. It is
		// cleared in finally so that later tests run without it.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			ScriptHarness app = show("app.CreateSeekBar(0.5, 0.1, '')", "c.SetRange(10); c.SetValue(3); c.SetOnClick('On');"
					+ " s = app.CreateSpinner('Red,Green', 0.3, 0.1); s.SetOnClick('On'); lay.AddChild(s);"
					+ " s.SetList('Red|Green|Blue', '|'); s.SetText('Red'); s.SetText('Blue'); r.push(s.GetText());");
			assertEquals("3", app.eval("c.GetValue()"));
			SeekBar bar = find(root(app), SeekBar.class);
			// Calls the listener directly as a user change. With a range of 10, progress 7 is
			// reported as 7/10 = 0.7.
			shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 7, true);
			ScriptHarness.idle(100);
			// 'Blue' is the GetText value pushed in OnStart. The SetText calls made there added
			// nothing to r.
			assertEquals("Blue,0.7", app.eval("r.join()")); // the seek bar's value as a fraction of the range
			bar.setProgress(8);
			bar.setProgress(9); // within the throttle
			// Ending the touch makes the script receive 0.9, the last value, even though it came
			// inside the throttle.
			shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
			ScriptHarness.idle(100);
			assertEquals("Blue,0.7,0.8,0.9", app.eval("r.join()")); // the value at release still arrives
			// Cuts r back to its first two entries so the spinner check sees only the new event.
			app.eval("r.length = 2");
			// Position 1 of the list Red|Green|Blue is Green.
			find(root(app), Spinner.class).setSelection(1);
			ScriptHarness.idle(100);
			assertEquals("Blue,0.7,Green", app.eval("r.join()"));
		} finally {
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void textShowsAndEditsUndoAndRedo() throws Exception {
		ScriptHarness app = show("app.CreateText('Title', 0.5, 0.1)", "c.SetText('Hello'); e = app.CreateTextEdit('one', 0.8, 0.2); lay.AddChild(e);"
				+ " one = app.CreateTextEdit('x', 0.8, -1); lay.AddChild(one); r.push(c.GetLineStart(0));");
		assertEquals("0", app.eval("r.join()")); // asked before the text is laid out
		assertEquals("Hello", find(root(app), TextView.class).getText().toString());
		EditText edit = find(root(app), EditText.class);
		// The search returns e, because it is the first EditText added. The plain text c is a
		// TextView and not an EditText.
		edit.setText("one two");
		assertEquals("one two", app.eval("e.GetText()"));
		// Undo goes back to the text held before setText, and Redo restores it.
		app.eval("e.Undo()");
		assertEquals("one", app.eval("e.GetText()"));
		app.eval("e.Redo()");
		assertEquals("one two", app.eval("e.GetText()"));
		assertEquals("1", app.eval("one.GetMaxLines()"));
		// Expected to count the lines that fit in a height of 0.2 of the screen, which is 2 here.
		assertEquals("2", app.eval("e.GetMaxLines()")); // the lines that fit, not those held
	}

	@Test
	public void aListShowsItsItemsAndReportsTheClick() throws Exception {
		ScriptHarness app = show("app.CreateList('Apple,Pear', 0.8, 0.5)", "c.SetOnClick('On');");
		ListView list = find(root(app), ListView.class);
		assertEquals(2, list.getAdapter().getCount());
		// Clicks position 1 of 'Apple,Pear', so the script receives 'Pear'.
		shadowOf(list).performItemClick(1);
		ScriptHarness.idle(100);
		assertEquals("Pear", app.eval("r.join()"));

		app.eval("c.SetList('Plum,Apple:sweet:folder')");
		ScriptHarness.idle(100);
		// Plum's row at position 0 is passed as the convertView for position 1. This checks that a
		// reused row still shows the icon and subtitle that 'Apple:sweet:folder' needs.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list); // a row used again
		assertEquals(View.VISIBLE, row.findViewById(com.lanrino.androidscriptfree.R.id.icon).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(com.lanrino.androidscriptfree.R.id.bottomtext).getVisibility());
	}

	@Test
	public void aYesNoDialogAnswersTheScript() throws Exception {
		// No layout is built here; the dialog is opened straight from OnStart.
		ScriptHarness app = new ScriptHarness(folder.getRoot(), "var r = [];\nfunction OnStart() {"
				+ " var d = app.CreateYesNoDialog('Delete it?'); d.SetOnClick('On'); }\nfunction On(a) { r.push(a); }");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Delete it?", shadowOf(dialog).getMessage().toString());
		// A click on the positive button reaches the script as 'Yes'.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ScriptHarness.idle(100);
		assertEquals("Yes", app.eval("r.join()"));
	}

	@Test
	public void viewsHideMoveAndResizeAsFractionsOfTheScreen() throws Exception {
		ScriptHarness app = show("app.CreateButton('Go', 0.5, 0.1)", "c.SetVisibility('Hide');");
		View button = find(root(app), android.widget.Button.class);
		// 'Hide' maps to INVISIBLE, not GONE, so the view still takes up space.
		assertEquals(View.INVISIBLE, button.getVisibility());
		assertEquals("Hide", app.eval("c.GetVisibility()"));
		app.eval("c.SetSize(0.25, 0.5)");
		// Width is a fraction of the screen, so 0.25 gives screenWidth / 4 pixels, for example
		// 1080 / 4 = 270, using integer division.
		assertEquals(app.activity.screenWidth / 4, button.getLayoutParams().width);
	}

	@Test
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void anImageIsDrawnOn() throws Exception {
		// Fills the image white, then paints red over the top-left quarter, from 0 to 0.5 on both
		// axes.
		ScriptHarness app = show("app.CreateImage(null, 0.5, 0.5)", "c.SetColor('#ffffff'); c.SetPaintColor('#ff0000');"
				+ " c.DrawRect(0, 0, 0.5, 0.5); c.Update();");
		com.lanrino.ioioscript.IOIOScript$ImageViewIF image = find(root(app), com.lanrino.ioioscript.IOIOScript$ImageViewIF.class);
		android.graphics.Bitmap bitmap = image.extractBitmap();
		// Pixel (1, 1) lies inside the red rectangle, and the pixel two in from the bottom-right
		// corner is still white.
		assertEquals(0xffff0000, bitmap.getPixel(1, 1));
		assertEquals(0xffffffff, bitmap.getPixel(bitmap.getWidth() - 2, bitmap.getHeight() - 2));
		assertEquals("0.3,0.12", app.eval("c.SetSize(0.3, 0.12); [c.GetWidth(), c.GetHeight()].join()"));
		// Width -1 keeps the 0.3 set on the line before and changes only the height.
		assertEquals("0.3,0.2", app.eval("c.SetSize(-1, 0.2); [c.GetWidth(), c.GetHeight()].join()")); // -1 keeps the width
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		assertTrue(m[android.graphics.Matrix.MSCALE_X] > 0);
	}

	@Test
	public void aTwoFingerTouchOnAnImageReportsBothFingers() throws Exception {
		ScriptHarness app = show("app.CreateImage(null, 0.5, 0.5)", "c.SetOnTouch('On');");
		View image = find(root(app), com.lanrino.ioioscript.IOIOScript$ImageViewIF.class);
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		fingers[1].id = 1;
		at[1].x = image.getWidth() / 2f;
		at[1].y = image.getHeight() / 4f;
		// A single ACTION_DOWN carries both pointers. Finger 0 keeps the default coordinates (0,
		// 0), and finger 1 sits at half the width and a quarter of the height.
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		ScriptHarness.idle(100);
		// Coordinates reach the script as fractions of the view's size, so half the width is 0.5
		// and a quarter of the height is 0.25.
		assertEquals("Down,2,0.5,0.25", app.eval("[r[0].action, r[0].count, r[0].x[1], r[0].y[1]].join()"));
	}

	@Test
	public void aNotificationIsPosted() throws Exception {
		ScriptHarness app = new ScriptHarness(folder.getRoot(), "function OnStart() {"
				+ " var n = app.CreateNotification(''); n.SetMessage('New mail', 'Mail', 'You have mail'); n.Notify(); }");
		// "notification" is the value of Context.NOTIFICATION_SERVICE. The shadow counts what has
		// been posted, and one Notify call should make exactly one notification.
		android.app.NotificationManager nm = (android.app.NotificationManager) app.activity.getSystemService("notification");
		assertEquals(1, shadowOf(nm).size());
	}
}
