package com.example.investapp.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that turns horizontal flings into left() (finger to the left) and right()
 * (finger to the right). Subclasses override them; the return value says whether the fling was
 * handled.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	private static final int MIN_DISTANCE_DP = 60;
	private static final int MIN_VELOCITY = 100;

	private GestureDetector gestureDetector;
	private float minDistance;

	public GestureListener(Context context) {
		super();
		gestureDetector = new GestureDetector(context, this);
		minDistance = MIN_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (Math.abs(dx) > minDistance && Math.abs(dx) > Math.abs(dy) && Math.abs(velocityX) > MIN_VELOCITY) {
			return dx < 0 ? left() : right();
		}
		return false;
	}

	public boolean left() {
		return false;
	}

	public boolean right() {
		return false;
	}
}
