/*
 * Shows one picture full screen. The infos extra is a list of image URLs, and pos (default 0)
 * picks one. A worker thread downloads and decodes it, then posts the bitmap to the view.
 */
package com.dravinor.app.view.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		setContentView(image);
		// Throws if infos is missing or pos falls outside the list.
		String url = getIntent().getStringArrayListExtra("infos").get(getIntent().getIntExtra("pos", 0));
		new Thread(() -> {
			try (InputStream in = new URL(url).openStream()) {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				runOnUiThread(() -> image.setImageBitmap(bitmap));
			} catch (IOException e) {
				// The picture stays empty.
			}
		}).start();
	}
}
