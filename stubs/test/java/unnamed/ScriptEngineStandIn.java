/*
 * Runs each page script, the onLoad handler and each injected snippet as a separate Rhino
 * evaluation on the main looper. All of them share one scope, which is created on the first
 * evaluation and dropped on each new page load, so a page's globals carry over from one of its
 * scripts to the next.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the WebView's JavaScript engine, which Robolectric lacks: a page loaded with
 * loadDataWithBaseURL runs with Mozilla Rhino (its inline scripts and script files in order, each by itself
 * and a file under its URL, then the body's onLoad, and then the client's onPageFinished), prompt() goes to the chrome client's onJsPrompt, and
 * loadUrl("javascript:…") and evaluateJavascript run on the page. Each run is posted to the main
 * looper, as a WebView does; errors go to the chrome client's onConsoleMessage. setTimeout and
 * setInterval run on the looper's clock.
 */
@Implements(WebView.class)
public class ScriptEngineStandIn extends ShadowWebView {

	private static final Pattern SCRIPT = Pattern.compile("<script([^>]*)>(.*?)</script>", Pattern.DOTALL);
	private static final Pattern SRC = Pattern.compile("src=['\"]([^'\"]+)['\"]");
	private static final Pattern ONLOAD = Pattern.compile("<body[^>]*onLoad=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	@RealObject
	private WebView webView;
	private ScriptableObject scope;
	private String baseUrl;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Implementation
	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
		this.baseUrl = baseUrl;
		scope = null;
		Matcher scripts = SCRIPT.matcher(data);
		while (scripts.find()) {
			Matcher src = SRC.matcher(scripts.group(1));
			if (!src.find()) {
				post(scripts.group(2), "page", null);
				continue;
			}
			String url = src.group(1).indexOf(':') > 0 ? src.group(1) : baseUrl + src.group(1);
			post(read(url), url, null);
		}
		Matcher onLoad = ONLOAD.matcher(data);
		if (onLoad.find()) post(onLoad.group(1).replace("&quot;", "\""), "page", null);
		handler.post(new Runnable() {
			public void run() {
				if (getWebViewClient() != null) getWebViewClient().onPageFinished(webView, ScriptEngineStandIn.this.baseUrl);
			}
		});
	}

	@Implementation
	public void loadUrl(String url) {
		super.loadUrl(url);
		if (url.startsWith("javascript:")) post(url.substring(11), "javascript", null);
	}

	@Implementation
	public void evaluateJavascript(String script, ValueCallback<String> callback) {
		post(script, "evaluate", callback);
	}

	/** Runs js on the page now; returns its value as text. For the start command and tests. */
	public String run(String js) {
		Object value = evaluate(js, "run");
		return value == null ? null : Context.toString(value);
	}

	private void post(final String js, final String source, final ValueCallback<String> callback) {
		handler.post(new Runnable() {
			public void run() {
				Object value = evaluate(js, source);
				// Passes Rhino's text for the value, unlike a real WebView, which hands the
				// callback a JSON encoding, so a string result arrives here without quotes.
				if (callback != null) callback.onReceiveValue(value == null ? "null" : Context.toString(value));
			}
		});
	}

	private Object evaluate(String js, String source) {
		Context cx = Context.enter();
		try {
			cx.setOptimizationLevel(-1);
			cx.getWrapFactory().setJavaPrimitiveWrap(false);
			if (scope == null) scope = newScope(cx);
			return cx.evaluateString(scope, js, source, 1, null);
		} catch (RhinoException e) {
			WebChromeClient client = webView.getWebChromeClient();
			if (client != null) {
				client.onConsoleMessage(new ConsoleMessage(e.details(), e.sourceName(), e.lineNumber(),
						ConsoleMessage.MessageLevel.ERROR));
			}
			return null;
		} finally {
			Context.exit();
		}
	}

	private ScriptableObject newScope(Context cx) {
		ScriptableObject global = cx.initStandardObjects();
		// Only window, prompt and the timer functions are added to the standard objects, so
		// scripts here have no document or alert, as they would in a real WebView.
		global.put("window", global, global);
		global.put("prompt", global, new BaseFunction() {
			@Override
			public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] args) {
				return prompt(args.length > 0 ? Context.toString(args[0]) : "",
						args.length > 1 ? Context.toString(args[1]) : "");
			}
		});
		global.put("_post", global, new BaseFunction() {
			@Override
			public Object call(Context c, Scriptable s, Scriptable thisObj, Object[] args) {
				final String js = Context.toString(args[0]);
				handler.postDelayed(new Runnable() {
					public void run() {
						evaluate(js, "timer");
					}
				}, (long) Context.toNumber(args[1]));
				return null;
			}
		});
		cx.evaluateString(global, "var _timers = {}, _timerId = 0;"
				+ "function _timer(f, ms, repeat) { var id = ++_timerId; _timers[id] = function() {"
				+ " if (!_timers[id]) return; if (repeat) _post('_timers[' + id + ']()', ms); else delete _timers[id];"
				+ " if (typeof f == 'function') f(); else eval(f); }; _post('_timers[' + id + ']()', ms); return id; }"
				+ "function setTimeout(f, ms) { return _timer(f, ms || 0, false); }"
				+ "function setInterval(f, ms) { return _timer(f, ms || 0, true); }"
				+ "function clearTimeout(id) { delete _timers[id]; } var clearInterval = clearTimeout;", "timers", 1, null);
		return global;
	}

	private String prompt(String message, String defaultValue) {
		final String[] answer = { null };
		final boolean[] confirmed = { false };
		JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
			public void onJsResultComplete(JsResult r) {
			}
		}) {
			@Override
			public void confirm(String value) {
				answer[0] = value;
				confirmed[0] = true;
				super.confirm(value);
			}
		};
		WebChromeClient client = webView.getWebChromeClient();
		if (client == null || !client.onJsPrompt(webView, baseUrl, message, defaultValue, result)) return null;
		return confirmed[0] ? answer[0] : null;
	}

	/** A script file of the page: an asset (file:///android_asset/…) or a file. */
	private String read(String url) {
		try {
			if (url.startsWith("file:///android_asset/")) {
				InputStream in = webView.getContext().getAssets().open(url.substring(22));
				try {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				} finally {
					in.close();
				}
			}
			return new String(Files.readAllBytes(new File(url.replaceFirst("^file://", "")).toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "throw new Error('Cannot load " + url.replace("'", "\\'") + "');";
		}
	}
}
