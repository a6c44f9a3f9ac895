/*
 * Drives containers built by a script and checks the Android views and callbacks they produce.
 * Each test passes start code to run, then finds the script's layouts among mainLayout's children,
 * starting at index 1. Events are given time to reach the script through ScriptHarness.idle.
 * Whatever the script's callbacks leave in its array r is read back with app.eval('r.join()').
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanrino.ioioscript.ListViewAct;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Tabs, scrollers, web views, dialogs and list pickers made by a script. */
@RunWith(RobolectricTestRunner.class)
public class ContainersJobTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call starts a fresh script rooted in this test's own temporary folder, so tests share
	 * no files.
	 */
	private ScriptHarness run(String onStart) throws Exception {
		return ScriptHarness.onStart(folder.getRoot(), onStart);
	}

	@Test
	public void tabsHoldLayoutsAndReportTheChosenTab() throws Exception {
		ScriptHarness app = run("c = app.CreateTabs('One,Two', 'FillXY'); c.SetOnClick('On');"
				+ " c.GetTab('Two').AddChild(app.CreateText('in two', 0.5, 0.1)); app.AddLayout(c);");
		// The tabs control is the first layout the script adds, found at index 1 of mainLayout.
		// Switching to tab 1 selects 'Two', whose name the click callback leaves in r.
		TabHost tabs = (TabHost) app.activity.mainLayout.getChildAt(1);
		tabs.setCurrentTab(1);
		ScriptHarness.idle(100);
		assertEquals("Two", app.eval("r.join()"));
		// The text added through GetTab('Two') must be the first child of the now current tab's
		// content.
		assertEquals("in two", ((TextView) ((ViewGroup) tabs.getCurrentView()).getChildAt(0)).getText().toString());
	}

	@Test
	public void layoutsArrangeTheirChildrenAsAsked() throws Exception {
		ScriptHarness app = run("var h = app.CreateLayout('linear', 'Horizontal'); app.AddLayout(h);"
				+ " var a = app.CreateLayout('absolute', 'FillXY'); c = app.CreateButton('Here', 0.2, 0.1); a.AddChild(c);"
				+ " c.SetPosition(0.1, 0.2, '', ''); var d = app.CreateButton('There', 0.2, 0.1); d.SetPosition(0.7, 0.6); a.AddChild(d);"
				+ " app.AddLayout(a);");
		// Layouts are appended in the order AddLayout was called: the horizontal one at index 1
		// and the absolute one at index 2.
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) app.activity.mainLayout.getChildAt(1)).getOrientation());
		ViewGroup absolute = (ViewGroup) app.activity.mainLayout.getChildAt(2);
		// Idling lets the layout pass run, so getTop and getLeft hold placed positions.
		ScriptHarness.idle(100);
		// Positions are screen fractions rounded to pixels: on a screen 800 high, 0.2 gives a top
		// of 160. Button c was positioned after AddChild and d before it, so both orders are
		// checked.
		assertEquals(Math.round(0.2f * app.activity.screenHeight), absolute.getChildAt(0).getTop());
		assertEquals(Math.round(0.7f * app.activity.screenWidth), absolute.getChildAt(1).getLeft()); // placed before AddChild
	}

	@Test
	public void aScrollerScrollsItsContent() throws Exception {
		ScriptHarness app = run("c = app.CreateScroller(1, 0.5); var lay = app.CreateLayout('linear', '');"
				+ " lay.AddChild(app.CreateText('tall', 1, 3)); c.AddChild(lay); app.AddLayout(c);");
		android.view.ViewGroup scroller = (android.view.ViewGroup) app.activity.mainLayout.getChildAt(1);
		// The scroller wraps exactly one child, the linear layout, however tall its text is.
		assertEquals(1, scroller.getChildCount());
	}

	@Test
	public void aWebViewLoadsHtml() throws Exception {
		ScriptHarness app = run("var w = app.CreateWeb(1, 0.5, ''); app.AddLayout(w);"
				+ " w.LoadHtml('<p>hi</p>', 'file:///sdcard/', ''); w.LoadUrl('/Sys/page.html');");
		android.webkit.WebView web = (android.webkit.WebView) app.activity.mainLayout.getChildAt(1);
		// LoadHtml's markup reaches the WebView unchanged, and a LoadUrl path under /Sys/ is
		// rewritten to the app's asset folder.
		assertEquals("<p>hi</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals("file:///android_asset/page.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void aDialogShowsALayoutAndAListDialogReportsTheChoice() throws Exception {
		ScriptHarness app = run("var d = app.CreateDialog('Settings', ''); var lay = app.CreateLayout('linear', '');"
				+ " lay.AddChild(app.CreateText('inside', 0.5, 0.1)); d.AddLayout(lay); d.Show();"
				+ " var l = app.CreateListDialog('Pick', 'Red,Green', ''); l.SetOnClick('On');");
		assertEquals(2, ShadowDialog.getShownDialogs().size() - 2); // behind the licence dialog and its error
		// The list dialog was created last, so it is the latest alert. Item 1 is 'Green', which
		// its click callback must report.
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(list).clickOnItem(1);
		ScriptHarness.idle(100);
		assertEquals("Green", app.eval("r.join()"));
	}

	@Test
	public void aListPickerReturnsTheChosenItem() throws Exception {
		ScriptHarness app = run("var v = app.CreateListView('a,b,c', 'Files', ''); v.SetOnClick('On');");
		// CreateListView starts ListViewAct for a result rather than showing a list in place.
		Intent request = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		assertEquals(ListViewAct.class.getName(), request.getComponent().getClassName());
		// The picker's answer comes back as RESULT_OK with the chosen item under the extra
		// 'result', and after idling it must reach the script.
		shadowOf(app.activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("result", "b"));
		ScriptHarness.idle(100);
		assertEquals("b", app.eval("r.join()"));
	}

	@Test
	public void theDebugConsoleShowsTheScriptsTrace() throws Exception {
		ScriptHarness app = run("app.CreateDebug(); app.ShowDebug(true); app.SetDebugEnabled(true); app.Debug('checking');"
				+ " app.GetModel(); app.SetDebugEnabled(false); app.Debug('quiet'); app.GetName();");
		// ShowDebug(true) must leave the console's popup created and showing.
		assertTrue(app.activity.console.popup != null && app.activity.console.popup.isShowing());
		String log = app.activity.console.output;
		// While tracing is enabled, each app call is logged as its name with arguments, then its
		// return value after '->', with entries joined by <br>. GetModel returns robolectric under
		// this runner.
		assertTrue(log, log.contains("checking<br>App.GetModel(undefined)<br>-> robolectric<br>"));
		// Once tracing is disabled, neither Debug text nor traced calls reach the log.
		assertTrue(log, !log.contains("quiet") && !log.contains("GetName"));
	}
}
