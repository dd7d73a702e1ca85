/*
 * Vertical index bar that draws 27 labels (热门 then A to Z) in equal slots. A touch or drag reports
 * each newly entered label to the listener, once per change. The choose field records the last
 * label reported and is cleared when the gesture ends, so the same label can fire again on the
 * next gesture.
 */
package com.hc.findlayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 城市列表旁的字母索引条：热门、A-Z
 */
public class MyLetterListView extends View {
	private String[] letters = { "热门", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };
	/**
	 * -1 means no label is reported yet. It is reset after each gesture.
	 */
	private int choose = -1;// 当前触摸的字母
	private Paint paint = new Paint();
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each label gets an equal share of the view height. For example, a height of 540 gives
		// slots of 20 pixels.
		float singleHeight = (float) getHeight() / letters.length;
		for (int i = 0; i < letters.length; i++) {
			float x = (getWidth() - paint.measureText(letters[i])) / 2;
			// ascent is negative and descent positive, so subtracting their mean moves the
			// baseline until the text's vertical center sits at the slot's center.
			float y = singleHeight * i + singleHeight / 2 - (paint.ascent() + paint.descent()) / 2;
			canvas.drawText(letters[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Maps the touch height to a slot index by proportion. With a height of 540 and y = 100,
		// 100/540*27 = 5.0 gives index 5, which is "E" because index 0 is 热门. The cast truncates
		// toward zero, so a y just above the top still gives 0. Larger y values give indexes
		// beyond 26, which the range check below discards.
		int c = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// 触摸到新的字母时通知
			if (c != choose && c >= 0 && c < letters.length) {
				choose = c;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
				}
			}
			break;
		// Up, cancel and every other action end the gesture, so touching the same label again
		// reports it again.
		default:
			choose = -1;
			break;
		}
		// Returns true for every event so the view keeps receiving the MOVE and UP events of the
		// gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
