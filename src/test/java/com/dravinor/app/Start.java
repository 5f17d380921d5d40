package com.dravinor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravinor.app.fragment.ui.NewsArticleActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The start: the phone's part under Robolectric (README). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Start.Device.class)
public class Start {

	static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
	static NetworkInfo network;
	static Object lastToast, lastPage;

	/** The app's process: the database kept in target/device is put back before the app starts. */
	public static class Device extends HandApplication {
		@Override
		public void onCreate() {
			copy(new File("target/device"), getDatabasePath("afinal.db").getParentFile());
			super.onCreate();
		}
	}

	public static void main(String[] args) {
		JUnitCore.main(Start.class.getName());
	}

	@Test
	public void run() throws Exception {
		String key = System.getenv("KEY");
		open(key == null ? "1" : key, app().getString(R.string.server_url) + "article");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; !screens.isEmpty() && (line = in.readLine()) != null && !line.equals("quit");) {
			command(line.split(" ", 3));
		}
		copy(app().getDatabasePath("afinal.db").getParentFile(), new File("target/device"));
	}

	static HandApplication app() {
		return (HandApplication) RuntimeEnvironment.getApplication();
	}

	static void copy(File from, File to) {
		to.mkdirs();
		for (File f : from.isDirectory() ? from.listFiles() : new File[0]) {
			try {
				Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Opens the article screen as a launcher would. */
	public static NewsArticleActivity open(String key, String contentApi) throws Exception {
		screens.clear();
		screens.push(Robolectric.buildActivity(NewsArticleActivity.class, new Intent(app(), NewsArticleActivity.class)
				.putExtra("key", key).putExtra("content_api", contentApi)).setup());
		settle();
		return (NewsArticleActivity) screens.getLast().get();
	}

	public static Activity current() {
		return screens.isEmpty() ? null : screens.peek().get();
	}

	public static void command(String... w) throws Exception {
		Activity a = current();
		WebView wv = a.findViewById(R.id.webView1);
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		int id = app().getResources().getIdentifier(w[w.length > 1 ? 1 : 0], "id", app().getPackageName());
		View v = popup != null && popup.isShowing() ? popup.getContentView().findViewById(id) : null;
		v = v != null ? v : a.findViewById(id);
		if (w[0].equals("click")) {
			v.performClick();
		} else if (w[0].equals("type")) {
			((TextView) v).setText(w.length > 2 ? w[2] : "");
		} else if (w[0].equals("back")) {
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		} else if (w[0].equals("net")) {
			ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
			network = network == null ? cm.getActiveNetworkInfo() : network;
			shadowOf(cm).setActiveNetworkInfo(w[1].equals("on") ? network : ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
			a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		} else if (w[0].equals("tap")) {
			// What the page's script does: every image's URL followed by a comma, and the tapped one.
			Matcher m = Pattern.compile("<img src=\"([^\"]*)\"").matcher(shadowOf(wv).getLastLoadDataWithBaseURL().data);
			String urls = "";
			while (m.find()) {
				urls += m.group(1) + ",";
			}
			Object bridge = shadowOf(wv).getJavascriptInterface("imagelistner");
			bridge.getClass().getMethod("openImage", String.class, int.class).invoke(bridge, urls, Integer.parseInt(w[1]));
		} else if (w[0].equals("link")) {
			shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, w[1]);
		}
		settle();
	}

	/** Runs the main thread and the app's workers for a second, playing the host, then prints the screen. */
	public static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
			host();
		}
		StringBuilder sb = new StringBuilder();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		if (current() != null) {
			dump(current().getWindow().getDecorView(), sb.append("-- ").append(current().getLocalClassName()).append('\n'));
		}
		if (popup != null && popup.isShowing()) {
			dump(popup.getContentView(), sb.append("-- popup\n"));
		}
		if (ShadowToast.getLatestToast() != lastToast) {
			lastToast = ShadowToast.getLatestToast();
			sb.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		System.out.print(sb);
	}

	/** Opens the screens the app starts, closes finished ones, and loads the pages given to the WebView. */
	static void host() throws Exception {
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;) {
			String cls = i.getComponent() == null ? null : i.getComponent().getClassName();
			if (cls != null && cls.startsWith(app().getPackageName())) {
				screens.peek().pause().stop();
				screens.push(Robolectric.buildActivity(Class.forName(cls).asSubclass(Activity.class), i).setup());
				System.out.println("== opened " + cls + " " + i.getExtras());
			} else {
				Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
				System.out.println("== leaves the app: " + i + " " + (inner == null ? i : inner).getExtras());
			}
		}
		while (current() != null && current().isFinishing()) {
			System.out.println("== closed " + current().getLocalClassName());
			screens.pop().pause().stop().destroy();
			if (current() != null) {
				screens.peek().restart().resume();
			}
		}
		WebView wv = current() == null ? null : current().findViewById(R.id.webView1);
		if (wv != null && shadowOf(wv).getLastLoadDataWithBaseURL() != lastPage) {
			lastPage = shadowOf(wv).getLastLoadDataWithBaseURL();
			shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
			shadowOf(wv).getWebViewClient().onPageFinished(wv, "about:blank");
		}
	}

	static void dump(View v, StringBuilder sb) {
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + ": " : "";
		Drawable d = v instanceof ImageView && ((ImageView) v).getDrawable() != null ? ((ImageView) v).getDrawable() : v.getBackground();
		if (v.getVisibility() != View.VISIBLE) {
			return;
		} else if (v instanceof WebView && lastPage != null) {
			sb.append(id).append(shadowOf((WebView) v).getLastLoadDataWithBaseURL().data).append('\n');
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(id).append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ImageView && d != null) {
			int res = shadowOf(d).getCreatedFromResId();
			sb.append(id).append(res > 0 ? v.getResources().getResourceEntryName(res) : "picture " + d.getIntrinsicWidth()).append('\n');
		} else if (v.getClass().getSimpleName().equals("RoundProgressBar")) {
			sb.append(id).append("loading\n");
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			dump(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
