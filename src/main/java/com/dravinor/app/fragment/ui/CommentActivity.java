package com.dravinor.app.fragment.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dravinor.app.tools.GlobalTools;

/** The comments of the article given by the extras id and type. */
public class CommentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView list = new ListView(this);
		setContentView(list);
		new Thread(() -> {
			String[] comments = new GlobalTools(this).getComments(getIntent().getStringExtra("id"), getIntent().getStringExtra("type"));
			if (comments != null) {
				runOnUiThread(() -> list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, comments)));
			}
		}).start();
	}
}
