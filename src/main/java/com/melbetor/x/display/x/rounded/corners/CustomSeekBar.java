/*
 * Draws a horizontal slider by hand and turns touches into integer values between min and max,
 * which init sets to -50..50 with progress 20. onDraw maps the progress to an x position on the
 * padded track and draws a black segment from the zero position to it, with a round knob. onTouch
 * maps the touch x back to a value, clamps it, stores it and reports it to the listener.
 */
package com.melbetor.x.display.x.rounded.corners;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

public class CustomSeekBar extends View implements View.OnTouchListener {
	
	private int min = 0;
	private int max = 100;
	
	private int mProgress = 0;
	private float dipUnit;

	private OnCustomSeekBarChangeListener mListener;
	
	private int paddingLeftRight=0;
	public CustomSeekBar(Context context) {
		super(context);
		init();
	}
	
	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setOnCustomSeekBarChangeListener(OnCustomSeekBarChangeListener mListener) {
		this.mListener = mListener;
	}
	
	public void setProgress(int progress) {
		mProgress = progress;
		invalidate();
	}
	
	public int getProgress() {
		return mProgress;
	}
	
	private void init() {
		dipUnit = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
				getResources().getDisplayMetrics());
		
		// Ten dip of padding on each side leaves room for the 6 dip knob at either end.
		paddingLeftRight=(int) (dipUnit*10);
		
		setOnTouchListener(this);
		setMinMax(-50, 50);
		setProgress(20);
	}
	
	public void setMinMax(int min, int max) {
		this.min = min;
		this.max = max;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - paddingLeftRight*2;
		
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		
		float lineY = getHeight() / 2;
		
		mPaint.setColor(0xFFCCCCCC);
		mPaint.setStrokeWidth(dipUnit * 2);
		canvas.drawLine(paddingLeftRight, lineY, paddingLeftRight + width, lineY, mPaint);
		
		mPaint.setColor(0xFF000000);
		// x = padding + width * (progress + |min|) / (max + |min|), in integer arithmetic: width
		// 300 and progress 20 give 300*70/100 = 210, while the zero mark is at 150, so the segment
		// extends to either side of zero.
		float progressLineX = paddingLeftRight + (width * (Math.abs(min)+getProgress())) / (max+Math.abs(min));
		float progressLineZeroX = paddingLeftRight + (width * Math.abs(min)) / (max+Math.abs(min));
		canvas.drawLine(progressLineX, lineY,
				progressLineZeroX, lineY, mPaint);
		
		canvas.drawCircle(progressLineX, lineY, 6 * dipUnit, mPaint);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int width = getWidth() - paddingLeftRight*2;
		float x = event.getX() - paddingLeftRight;
		
		// Inverse of the drawing map: x 75 on a 300 px track gives -50 + 75*100/300 = -25; touches
		// inside the padding fall outside the range and are clamped below.
		int value = min + (int) ((x * (max+Math.abs(min))) / width);
		if (value > max) value = max;
		if (value < min) value = min;
		setProgress(value);
		
		if (mListener != null) {
			mListener.onProgressChange(this, value);
		}
		
		// Every touch event, including moves and the lift, sets the progress and notifies the
		// listener; returning true keeps the gesture's events coming.
		return true;
	}
	
	public interface OnCustomSeekBarChangeListener {
		public void onProgressChange(CustomSeekBar v, int value);
	}
}
