/*
 * Runs a WebView-based browser whose pages are linked to the native MarioBridge. onCreate reads
 * the wbjsonrpc.js and mario.js assets, joins them and Base64-encodes them, then evaluates that
 * script in the page on every page start and whenever the page raises a "mario-message:inject"
 * alert. Pages send messages by navigating to "mario:" URLs, which are forwarded to the bridge.
 * Replies come back through the bridge callback as a javascript: URL that calls
 * __marioMessageFromNative. The bridge is reset on reload, URL entry, page start and destroy, so
 * native state never spans two pages.
 */
package com.ericsson.research.mario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

public class BowserActivity extends Activity {

	/**
	 * Base64 of wbjsonrpc.js followed by mario.js; set in onCreate before any page loads, and
	 * passed to atob/eval on each injection.
	 */
	String marioJsBase64;

	WebView bowserWebView;
	EditText urlField;

	/**
	 * Reads an asset as text line by line and appends '\n' after every line, so the result always
	 * ends in a newline unless the file is empty, which gives "". Closing the reader in finally
	 * also closes the asset stream.
	 */
	public String readFile(final String file) throws IOException
	{

		InputStream stream = getAssets().open(file);

		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		StringBuilder total = new StringBuilder();
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				total.append(line).append('\n');
			}
		} finally {
			reader.close();
		}

		return total.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		//If someone presses the back key we want to navigate back inside the web view
		//instead of quitting the app. 
		if ((keyCode == KeyEvent.KEYCODE_BACK) && bowserWebView.canGoBack()) {
			bowserWebView.goBack();
			return true;
		}
		//If they don't navigate pass on the event as usual
		return super.onKeyDown(keyCode, event);
    } // onKeyDown
	
	/**
	 * Created once in onCreate; later calls to onCreate only reset it, and onDestroy clears it.
	 */
	private MarioBridge marioBridge;
	
	/**
	 * When true, onCreate exposes the bridge's image proxy to page script as __mario_image_proxy.
	 */
	private boolean useMarioImageProxy = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps one native bridge per activity object: it is built the first time, and on a later
		// onCreate only its native state is reset.
		if (marioBridge == null) {
			marioBridge = new MarioBridge(getApplicationContext());
			marioBridge.setOnMessageCallback(new MarioBridge.OnMessageCallback() {
				@Override
				public void onMessage(String msg) {
					// UTF-8 plus Base64 with NO_WRAP gives one line of characters that cannot end
					// the single-quoted JavaScript literal. In the page, atob returns the bytes,
					// and escape with decodeURIComponent turns them back into the Unicode message.
					String msgBase64 = Base64.encodeToString(msg.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
					bowserWebView.loadUrl("javascript:self.navigator.__marioMessageFromNative(decodeURIComponent(escape(atob('" + msgBase64 + "'))))");
				}
			});
		} else {
			marioBridge.reset();
		}

		Log.d("stream", "trying to get resource");

		String marioString = "before";
		String wbjsonrpcString = "before";

		// If either read fails, the stack trace is printed and that string stays "before".
		try {
			marioString = readFile("mario.js");
			wbjsonrpcString = readFile("wbjsonrpc.js");
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.d("file", "this is the mario string: " + marioString.substring(marioString.length()-50));
		Log.d("file", "this is the wbjsonrpc string: " + wbjsonrpcString.substring(wbjsonrpcString.length()-50));

		// wbjsonrpc.js comes first, so its code is defined before mario.js runs in the same eval.
		String jsString = wbjsonrpcString + marioString;

		// NO_WRAP keeps the encoded script on one line so it fits inside the single-quoted atob
		// argument.
		marioJsBase64 = Base64.encodeToString(jsString.getBytes(), Base64.NO_WRAP);

		//Setup Window Features
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// The progress feature requested just above must come before setContentView, which Android
		// refuses otherwise; the window also stays awake while this activity is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//Set the view
		setContentView(R.layout.main);

		//Get a reference to the Webview
		bowserWebView = (WebView) findViewById(R.id.web_view);

		//Get a reference to the URL field
		urlField = (EditText) findViewById(R.id.url_field);

		//Get a reference to the Reload Button
		ImageButton reloadButton = (ImageButton) findViewById(R.id.reload_button);

		// Reload button Click Listener
		reloadButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				marioBridge.reset();
				bowserWebView.reload();
			}
		});

		//Get a reference to the About Button
		ImageButton aboutButton = (ImageButton) findViewById(R.id.about_button);

		//About button Click Listener
		aboutButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), AboutActivity.class);
				startActivity(i);
			}
		});

		bowserWebView.requestFocus();

		// Final copy of the bridge for onPageStarted; it keeps pointing at this bridge even after
		// onDestroy clears the field.
		final MarioBridge bridge = marioBridge;

		//urlField OnEditorActionListener
		urlField.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the Go action loads a URL; any other action returns false so the default
				// handling runs.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					String newURL = urlField.getText().toString();
					if (!newURL.startsWith("http://") && !newURL.startsWith("https://")){
						newURL = "http://" + newURL;
					}
					bowserWebView.loadUrl(newURL);
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(urlField.getWindowToken(), 0);

					marioBridge.reset();
					bowserWebView.requestFocus();

					return true;
				}
				return false;
			}
		});

		//The Web view settings: Enable Javascript, the Storage, and the Plugins
		WebSettings webviewSettings = bowserWebView.getSettings();
		webviewSettings.setJavaScriptEnabled(true);
		webviewSettings.setDomStorageEnabled(true);
		webviewSettings.setPluginsEnabled(true);
		bowserWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		//Set the WebChrome Client
		bowserWebView.setWebChromeClient(new WebChromeClient(){

			//Show the loading progress on the progressBar (Page load percentage)
			public void onProgressChanged(WebView view, int progress) {
				// WebView progress runs 0 to 100 and the window progress bar 0 to 10000, so 42
				// percent becomes 4200.
				setProgress(progress * 100);
			}

			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				super.onConsoleMessage(message, lineNumber, sourceID);
			}


			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) 
			{
				Log.d("video", "this is called for view: " + view.toString());
				super.onShowCustomView(view,callback);

				// Only a FrameLayout whose focused child is a VideoView is made visible and
				// started; any other custom view just gets the default handling and a log line.
				if ( view instanceof FrameLayout) 
				{
					//Check for videoview
					FrameLayout frame = (FrameLayout)view;

					if(frame.getFocusedChild() instanceof VideoView) 
					{
						VideoView video = (VideoView)frame.getFocusedChild();

						Log.d("video", "now we set it to visible!");

						frame.setVisibility(View.VISIBLE);
						video.start();
					}
				} else {
					Log.d("video", "this was not a frame layout");
				}
			}


			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

				// Alerts starting with "mario-message:" are signals from the injected script and
				// are never shown; other alerts get the default dialog.
				if (message.startsWith("mario-message:")) {

					// Offset 14 is the length of "mario-message:", so this matches
					// "mario-message:inject" and evaluates the script again in the page.
					if (message.startsWith("inject", 14)) {
						Log.d("Bowser", "inject triggered by page unload");
						bowserWebView.loadUrl("javascript:eval(atob('" + marioJsBase64 + "'))");
					}

					// Confirming closes the alert at once so page script goes on, and returning
					// true stops the WebView from showing it.
					result.confirm();
					return true;
				} else {
					return super.onJsAlert(view, url, message, result);
				}
			}
		});


		//Set the WebView Client
		bowserWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// Normal URLs load as usual. A URL starting with "mario" but not "mario:" is
				// swallowed by the return true below and never loads.
				if (!url.startsWith("mario")) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				//Returning true here means the link click has been handled;
				//returning false tells the WebView to handle the link click itself.
				if (url.startsWith("mario:")) {
					if (marioBridge != null) {
						// Skips the 6 characters of "mario:", so "mario:hello" posts "hello". The
						// page is then told to send its next queued message.
						marioBridge.postMessage(url.substring(6));
						bowserWebView.loadUrl("javascript:self.doSendNativeMessage()");
					}
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Shows the final URL of the loaded page, which may differ from what was typed
				// after redirects.
				urlField.setText(url);
				super.onPageFinished(view, url);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				//Hide Keyboard after loading a new page
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(urlField.getWindowToken(), 0);

				//Set the focus on the webview, so the keyboard doesn't appear again on page load
				bowserWebView.requestFocus();

				// Clears native bridge state from the last page before the new page gets a fresh
				// copy of the script.
				bridge.reset();

				Log.d("web", "inject triggered by page load");
				// Injects on every page start, together with the unload-triggered injection in
				// onJsAlert.
				bowserWebView.loadUrl("javascript:eval(atob('" + marioJsBase64 + "'))");

				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("error!", "this is the error: " + description);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

		if (useMarioImageProxy)
			bowserWebView.addJavascriptInterface(marioBridge.imageProxy, "__mario_image_proxy");

		//Load the default web page
		bowserWebView.loadUrl("http://www.getbowser.com/welcome");

	} // onCreate

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// reset only posts work to the bridge's handler, so the native reset runs after this
		// method returns, even though the field is cleared at once.
		marioBridge.reset();
		marioBridge = null;

	}

} // Main Activity
