/*
 * Displays a pushed notification: the title and content extras of the launching intent set the
 * action bar title and fill a WebView, either loading content as a URL or rendering it as HTML. A
 * button opens the login screen, and the single menu item ends the process.
 */
package com.fenlera.numoney;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

public class NotifActivity extends AppCompatActivity {

	Toolbar toolbar;
	Button btnOpen;
	TextView txtContent;
	Intent i;
	WebView myWebView;
	String content, title;
	Intent caller;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notif);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		txtContent = findViewById(R.id.txt_content);
		Log.d("notif activity", "notif activity");

		myWebView = findViewById(R.id.webview);
		btnOpen = findViewById(R.id.btn_open);

		caller = getIntent();

		// Without extras the WebView stays empty and the toolbar keeps its default title.
		if(caller != null) {
			if (caller.getExtras() != null) {

				title = caller.getExtras().getString("title");
				content = caller.getExtras().getString("content");

				// Content is either a URL to open or inline HTML
				if (content.startsWith("http")) {
					myWebView.loadUrl(content);
					Log.d("notif", "if ");
				} else {
					// The base URL is null, so relative links inside the HTML have no origin to
					// resolve against.
					myWebView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
					Log.d("notif", "else ");
				}
				Log.e("notif", "title: " + title);
				Log.e("notif", "message: " + content);
				getSupportActionBar().setTitle(title);
			}
		}

		btnOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// Starts login on top of this screen without finishing it, so back returns here.
		i = new Intent(NotifActivity.this, loginActivity.class);
		startActivity(i);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.notif, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_item:
				// Ends the whole app process, not just this activity.
				System.exit(0);
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}
}
