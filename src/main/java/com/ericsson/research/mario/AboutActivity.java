package com.ericsson.research.mario;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Set the view
		setContentView(R.layout.about);

		//Show the app's name and version in the web view
		WebView aboutWebView = (WebView) findViewById(R.id.about_web_view);
		// The name and version strings are placed into the HTML as they are; the about test only
		// checks that the page contains both.
		aboutWebView.loadData("<h1>" + getString(R.string.app_name) + "</h1><p>" + getString(R.string.version) + "</p>", "text/html", "UTF-8");
	}

} // About Activity
