/*
 * Shared base for detail screens. Between onCreate and onDestroy it listens for connectivity
 * broadcasts and passes each one to onNetChange when the concrete activity implements
 * EventHandler. It also gives a title bar whose back arrow finishes the screen, sends collect
 * requests on a worker thread with the logged-in user's openid, and wraps body HTML in a page.
 */
package com.dravinor.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dravinor.app.interfases.EventHandler;
import com.dravinor.app.tools.GlobalTools;

import net.tsz.afinal.FinalActivity;

public class BaseDetailActivity extends FinalActivity {

	private final BroadcastReceiver netReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BaseDetailActivity.this instanceof EventHandler) {
				((EventHandler) BaseDetailActivity.this).onNetChange();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(netReceiver);
		super.onDestroy();
	}

	protected void initTitleBarForLeft(String title) {
		((TextView) findViewById(R.id.title_text)).setText(title);
		findViewById(R.id.title_back).setOnClickListener(v -> finish());
	}

	protected void hideProgressDialog() {
	}

	protected boolean back() {
		return false;
	}

	protected void FavOrDigg(String type, String id, String infoClass) {
		// Needs a logged-in user, because HandApplication.user stays null until LoginActivity
		// stores one.
		String openid = HandApplication.user.getOpenid();
		new Thread(() -> new GlobalTools(this).collect(type, id, infoClass, openid)).start();
	}

	protected String wrapHtml(String content) {
		return "<html><body>" + content + "</body></html>";
	}
}
