/*
 * Lists an article's comments. A background thread fetches them using the id and type extras, and
 * the adapter is set back on the main thread only when the fetch and parse succeed; otherwise the
 * list stays empty.
 */
package com.dravinor.app.fragment.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.dravinor.app.tools.GlobalTools;

/** The comments of the article given by the extras id and type. */
public class CommentActivity extends ListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Thread(() -> {
			String[] comments = new GlobalTools(this).getComments(getIntent().getStringExtra("id"), getIntent().getStringExtra("type"));
			if (comments != null) {
				runOnUiThread(() -> setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, comments)));
			}
		}).start();
	}
}
