/*
 * Interactive driver for the app under Robolectric. It opens NewsArticleActivity on the KEY
 * article, then runs commands from standard input until it reads quit, reaches the end of input,
 * or no screen is left. A stack of ActivityControllers stands in for the back stack. After each
 * step, settle runs the main looper and host plays the system, and then the screen is printed as
 * text. NewsArticleActivityTest uses the same static methods.
 */
package com.dravinor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.dravinor.app.fragment.ui.NewsArticleActivity;
import com.dravinor.app.view.RoundProgressBar;

import java.io.*;
import java.util.*;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** The start (README): the phone's part under Robolectric, run by JUnitCore. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Start.Device.class)
public class Start {

	static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	/**
	 * The last toast and page already handled, compared by identity so that each one is printed or
	 * completed only once.
	 */
	static Object lastToast, lastPage;

	/** The app on the device, whose databases are kept in target/device. */
	public static class Device extends HandApplication {
		@Override
		public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
			// Real files outside Robolectric's per-test data directory, so the FinalDb cache
			// persists across runs and tests until target/device is removed.
			new File("target/device").mkdirs();
			return SQLiteDatabase.openOrCreateDatabase(new File("target/device", name), factory);
		}
	}

	@Test
	public void run() throws Exception {
		String key = System.getenv("KEY");
		open(key == null ? "1" : key, app().getString(R.string.server_url) + "article");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; !screens.isEmpty() && (line = in.readLine()) != null && !line.equals("quit");) {
			try {
				command(line);
			} catch (RuntimeException e) {
				System.out.println("? " + e);
			}
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static String open(String key, String contentApi) throws Exception {
		screens.clear();
		screens.push(Robolectric.buildActivity(NewsArticleActivity.class, new Intent(app(), NewsArticleActivity.class)
				.putExtra("key", key).putExtra("content_api", contentApi)).setup());
		return settle();
	}

	public static Activity current() {
		return screens.isEmpty() ? null : screens.peek().get();
	}

	static PopupWindow popup() {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		return popup != null && popup.isShowing() ? popup : null;
	}

	public static String command(String line) throws Exception {
		// Commands are click ID, type ID TEXT, back, net on|off, tap N and link URL. The split
		// limit of 3 keeps spaces inside typed text, so "type edt_input  a " types " a ".
		String[] w = line.split(" ", 3);
		Activity a = current();
		WebView wv = a.findViewById(R.id.webView1);
		int id = app().getResources().getIdentifier(w[w.length > 1 ? 1 : 0], "id", app().getPackageName());
		// A showing popup that holds the id takes precedence, because popup views are not part of
		// the activity's decor view.
		View v = popup() != null && popup().getContentView().findViewById(id) != null ? popup().getContentView() : a.getWindow().getDecorView();
		if (w[0].equals("click")) {
			v.findViewById(id).performClick();
		} else if (w[0].equals("type")) {
			((TextView) v.findViewById(id)).setText(w.length > 2 ? w[2] : "");
		} else if (w[0].equals("back")) {
			// Both down and up are sent, because Activity acts on the back key when it is
			// released.
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (w[0].equals("net")) {
			// "on" installs a connected Wi-Fi network and "off" removes the active network, so
			// NetUtil gives 0. The broadcast then reaches BaseDetailActivity's receiver.
			shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(w[1].equals("on")
					? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
			a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		} else if (w[0].equals("tap")) {
			// What the page's script does: every image's URL followed by a comma, and the tapped one.
			String urls = Pattern.compile("<img src=\"([^\"]*)").matcher(shadowOf(wv).getLastLoadDataWithBaseURL().data).results()
					.map(r -> r.group(1) + ",").collect(Collectors.joining());
			Object bridge = shadowOf(wv).getJavascriptInterface("imagelistner");
			bridge.getClass().getMethod("openImage", String.class, int.class).invoke(bridge, urls, Integer.parseInt(w[1]));
		} else if (w[0].equals("link")) {
			shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, w[1]);
		}
		return settle();
	}

	/** Runs the app for a second, playing the host; prints what is shown. */
	public static String settle() throws Exception {
		StringBuilder sb = new StringBuilder();
		// Thirty rounds of a 30 ms sleep plus a main-looper idle give worker threads about a
		// second to post their results. In each round, host reacts to what they did.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
			host(sb);
		}
		if (current() != null) {
			dump(current().getWindow().getDecorView(), sb.append("-- ").append(current().getClass().getSimpleName()).append('\n'));
		}
		if (popup() != null) {
			dump(popup().getContentView(), sb.append("-- popup\n"));
		}
		if (ShadowToast.getLatestToast() != lastToast) {
			lastToast = ShadowToast.getLatestToast();
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.print(sb);
		return sb.toString();
	}

	/** Opens the screens the app starts, closes finished ones, loads the WebView's pages. */
	static void host(StringBuilder sb) throws Exception {
		// Drains every start request. A class in the app's package becomes a new screen after the
		// one below is paused and stopped. Any other request, such as a chooser or ACTION_VIEW, is
		// only reported, using the chooser's inner intent extras.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			String cls = i.getComponent() == null ? "" : i.getComponent().getClassName();
			if (cls.startsWith(app().getPackageName())) {
				screens.peek().pause().stop();
				screens.push(Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), i).setup());
				sb.append("== opened ").append(current().getClass().getSimpleName()).append(' ').append(i.getExtras()).append('\n');
			} else {
				Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
				sb.append("== leaves the app: ").append(i.getAction()).append(' ').append(i.getDataString()).append(' ')
						.append((inner == null ? i : inner).getExtras()).append('\n');
			}
		}
		// Finished screens are destroyed from the top down, and each newly exposed screen is
		// restarted and resumed, as on returning to it.
		while (current() != null && current().isFinishing()) {
			sb.append("== closed ").append(current().getClass().getSimpleName()).append('\n');
			screens.pop().pause().stop().destroy();
			if (current() != null) {
				screens.peek().restart().resume();
			}
		}
		WebView wv = current() == null ? null : current().findViewById(R.id.webView1);
		Object page = wv == null ? null : shadowOf(wv).getLastLoadDataWithBaseURL();
		// Each new loadDataWithBaseURL page is completed once by calling the progress-100 and
		// page-finished callbacks, the way a real load would end.
		if (page != null && page != lastPage) {
			lastPage = page;
			shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
			shadowOf(wv).getWebViewClient().onPageFinished(wv, "about:blank");
		}
	}

	static void dump(View v, StringBuilder sb) {
		Drawable d = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground();
		// A drawable's resource id names an ImageView's picture, such as ic_collect. A negative id
		// is shown as "picture" plus the drawable's width, and 0 shows nothing.
		int res = v instanceof ImageView && d != null ? shadowOf(d).getCreatedFromResId() : 0;
		ShadowWebView.LoadDataWithBaseURL page = v instanceof WebView ? shadowOf((WebView) v).getLastLoadDataWithBaseURL() : null;
		Object shown = page != null ? page.data : v instanceof TextView ? ((TextView) v).getText() : v instanceof RoundProgressBar ? "loading"
				: res > 0 ? v.getResources().getResourceEntryName(res) : res < 0 ? "picture " + d.getIntrinsicWidth() : "";
		// Hidden views are skipped together with their children. Views with nothing to show are
		// not printed, but their children are still visited.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		} else if (shown.toString().length() > 0) {
			sb.append(v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + ": " : "").append(shown).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			dump(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
