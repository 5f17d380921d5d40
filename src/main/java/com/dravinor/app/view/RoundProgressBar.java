package com.dravinor.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The load progress, 0 to 100, drawn as a ring (its layout gives it drawable/ring). */
public class RoundProgressBar extends ProgressBar {

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}
}
