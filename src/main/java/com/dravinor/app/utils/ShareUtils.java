/*
 * Opens the system chooser for a plain-text share. The subject is the title, and the text lines
 * are the title, url, image URL and, if given, the extra text.
 */
package com.dravinor.app.utils;

import android.app.Activity;
import android.content.Intent;

public class ShareUtils {

	public static void shareSdk(Activity activity, String title, String imageUrl, String url, String text) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, title + "\n" + url + "\n" + imageUrl + (text == null ? "" : "\n" + text));
		activity.startActivity(Intent.createChooser(send, title));
	}
}
