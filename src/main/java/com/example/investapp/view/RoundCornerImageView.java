/*
 * Each draw rebuilds a rounded-rectangle path the size of the view, clips the canvas to it, lets
 * ImageView draw inside the clip and then restores the canvas, so the corners of whatever the
 * image paints are cut away.
 */
package com.example.investapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose picture is drawn with rounded corners.
 */
public class RoundCornerImageView extends ImageView {
	private static final int RADIUS_DP = 6;

	private Path clipPath = new Path();
	private RectF rect = new RectF();
	private float radius;

	public RoundCornerImageView(Context context) {
		super(context);
		init(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Converts the dp radius to pixels once; at density 2.0 the corners get a 12 px radius.
		radius = RADIUS_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		rect.set(0, 0, getWidth(), getHeight());
		clipPath.reset();
		clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
		// Saving first lets restoreToCount remove the clip again, so it does not stay on the
		// canvas for what is drawn after this view's content.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
