/*
 * Drives BowserActivity under Robolectric, started each time from the package's launch intent. The
 * tests use the address field, toolbar buttons, back key and the web view's client callbacks, and
 * read the results from the shadow WebView's record of loads, reloads and back navigations. The
 * bridge test follows a page message from a mario: URL to the native engine and back, as a
 * javascript: URL carrying a base64 JSON-RPC reply, and flushes the main looper between the steps.
 */
package com.ericsson.research.mario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class BowserActivityTest {

	private ActivityController<BowserActivity> controller;
	private BowserActivity activity;
	/**
	 * This is the shadow of the activity's web view, and most assertions read its last loaded URL
	 * and call counters.
	 */
	private ShadowWebView webView;

	@Before
	public void launch() throws Exception {
		NativeFolder.install();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() creates, starts, resumes and shows the activity, so the welcome page has already
		// been requested when a test begins.
		controller = Robolectric.buildActivity(BowserActivity.class, launcher).setup();
		activity = controller.get();
		webView = shadowOf(activity.bowserWebView);
	}

	@Test
	public void start() {
		Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		assertEquals(BowserActivity.class.getName(), launcher.getComponent().getClassName());
		assertEquals("http://www.getbowser.com/welcome", webView.getLastLoadedUrl());
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		controller.destroy();
	}

	@Test
	public void goLoadsTheAddressField() {
		activity.urlField.setText("example.com");
		activity.urlField.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://example.com", webView.getLastLoadedUrl());

		activity.urlField.setText("https://example.org/a");
		activity.urlField.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("https://example.org/a", webView.getLastLoadedUrl());

		activity.urlField.setText("example.net");
		activity.urlField.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("https://example.org/a", webView.getLastLoadedUrl());
	}

	@Test
	public void reloadButtonReloads() {
		activity.findViewById(R.id.reload_button).performClick();
		assertEquals(1, webView.getReloadInvocations());
	}

	@Test
	public void aboutButtonShowsNameAndVersion() {
		activity.findViewById(R.id.about_button).performClick();
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());

		// The started intent does not run by itself, so the about screen is built from it by hand
		// to read the HTML it loaded.
		AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		String page = shadowOf((WebView) aboutActivity.findViewById(R.id.about_web_view)).getLastLoadData().data;
		assertTrue(page.contains(aboutActivity.getString(R.string.app_name)));
		assertTrue(page.contains(aboutActivity.getString(R.string.version)));
	}

	@Test
	public void backKeyGoesBackInHistoryElseFinishes() {
		// When there is history, back is consumed and goes back once without finishing. Without
		// history, the key-down and key-up pair finishes the activity, and the back counter stays
		// at 1.
		webView.setCanGoBack(true);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, webView.getGoBackInvocations());
		assertFalse(activity.isFinishing());

		webView.setCanGoBack(false);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(1, webView.getGoBackInvocations());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void scriptsAreInjectedOnPageStartAndOnInjectAlert() throws Exception {
		// The payload is the two asset scripts joined in this order, read as ASCII and
		// base64-encoded without line breaks, so editing either asset changes the expected URL.
		String scripts = new String(Files.readAllBytes(Paths.get("src/main/assets/wbjsonrpc.js")), StandardCharsets.US_ASCII)
				+ new String(Files.readAllBytes(Paths.get("src/main/assets/mario.js")), StandardCharsets.US_ASCII);
		String injection = "javascript:eval(atob('" + Base64.encodeToString(scripts.getBytes(), Base64.NO_WRAP) + "'))";

		webView.getWebViewClient().onPageStarted(activity.bowserWebView, "http://example.com/", null);
		assertEquals(injection, webView.getLastLoadedUrl());

		WebChromeClient chrome = webView.getWebChromeClient();
		activity.bowserWebView.loadUrl("http://example.com/next");
		boolean[] confirmed = new boolean[1];
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		// The mario-message:inject alert is handled: it returns true, confirms the JsResult and
		// injects again. Any other alert text returns false and loads nothing, as the last
		// assertion shows.
		assertTrue(chrome.onJsAlert(activity.bowserWebView, "http://example.com/", "mario-message:inject", result));
		assertTrue(confirmed[0]);
		assertEquals(injection, webView.getLastLoadedUrl());

		activity.bowserWebView.loadUrl("http://example.com/next");
		assertFalse(chrome.onJsAlert(activity.bowserWebView, "http://example.com/", "hello", new JsResult(r -> { })));
		assertEquals("http://example.com/next", webView.getLastLoadedUrl());
	}

	@Test
	public void pageMessageReachesTheEngineAndItsReplyReachesThePage() throws Exception {
		WebViewClient client = webView.getWebViewClient();
		assertFalse(client.shouldOverrideUrlLoading(activity.bowserWebView, "http://example.com/"));
		assertTrue(client.shouldOverrideUrlLoading(activity.bowserWebView, "mario-x:%7B%22id%22%3A1%7D"));
		// Once the looper drains, the unknown mario-x message has still loaded nothing, so the
		// welcome page is the last URL.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://www.getbowser.com/welcome", webView.getLastLoadedUrl());

		// Non-ASCII parameters test the text encoding in both directions, and the engine is
		// expected to reject this method with an error reply.
		String request = "{\"jsonrpc\":\"2.0\",\"method\":\"createPeerConnection\",\"params\":[\"Grüße ☎\"],\"id\":7}";
		assertTrue(client.shouldOverrideUrlLoading(activity.bowserWebView, "mario:" + Uri.encode(request)));
		// The bridge first asks the page to fetch its pending message, and the reply comes only
		// after queued main-thread work runs.
		assertEquals("javascript:self.doSendNativeMessage()", webView.getLastLoadedUrl());

		shadowOf(Looper.getMainLooper()).idle();
		String url = webView.getLastLoadedUrl();
		// The reply is base64 of UTF-8 JSON; in the page, escape plus decodeURIComponent turns the
		// byte string from atob back into Unicode text.
		String prefix = "javascript:self.navigator.__marioMessageFromNative(decodeURIComponent(escape(atob('";
		assertTrue(url, url.startsWith(prefix) && url.endsWith("'))))"));
		String base64 = url.substring(prefix.length(), url.length() - "'))))".length());
		JSONObject reply = new JSONObject(new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8));
		assertEquals(7, reply.getInt("id"));
		// The request's id 7 is echoed back, and -32601 is the JSON-RPC 2.0 code for a method that
		// was not found.
		assertEquals(-32601, reply.getJSONObject("error").getInt("code"));
	}

	@Test
	public void fullScreenVideoIsStarted() {
		FrameLayout frame = new FrameLayout(activity);
		VideoView video = new VideoView(activity);
		frame.addView(video);
		video.requestFocus();

		webView.getWebChromeClient().onShowCustomView(frame, () -> { });
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}

	@Test
	public void loadProgressShowsInTheWindow() {
		// The window progress bar runs from 0 to 10000, so page progress 40 shows as 40 × 100 =
		// 4000.
		webView.getWebChromeClient().onProgressChanged(activity.bowserWebView, 40);
		ProgressBar bar = activity.getWindow().getDecorView().findViewById(com.android.internal.R.id.progress_horizontal);
		assertEquals(4000, bar.getProgress());
	}
}
