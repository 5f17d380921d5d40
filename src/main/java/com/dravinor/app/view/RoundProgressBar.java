package com.dravinor.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A ring whose arc grows with the progress, 0 to 100. */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint();
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(8);
		paint.setColor(0xFFD03030);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawArc(8, 8, getWidth() - 8, getHeight() - 8, -90, 3.6f * progress, false, paint);
	}
}
