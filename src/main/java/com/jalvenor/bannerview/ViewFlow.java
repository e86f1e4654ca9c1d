/*
 * Keeps exactly one child, the adapter's view for mCurrent, and swaps it on each selection,
 * passing the old child back to the adapter for reuse. Selections come from setAdapter, from a
 * swipe wider than a fifth of the view, or from a Handler runnable that steps forward every
 * timeSpan once startAutoFlowTimer is called. Each change also moves an attached indicator to
 * mCurrent modulo the side buffer.
 */
package com.jalvenor.bannerview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Shows one view of its adapter at a time; a horizontal swipe or the auto flow timer moves to the
 * next one.
 */
public class ViewFlow extends AdapterView<Adapter> {
	private Adapter mAdapter;
	private int mCurrent = 0;
	private int mSideBuffer = 1;
	private long timeSpan = 3000;
	private CircleFlowIndicator mIndicator;
	private float mDownX;
	private Handler handler = new Handler();
	/**
	 * Reposts itself after each step, so the flow keeps running until the view is detached; at the
	 * last position the clamp in setSelection holds it there.
	 */
	private Runnable autoFlow = new Runnable() {
		public void run() {
			setSelection(mCurrent + 1);
			handler.postDelayed(this, timeSpan);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		mAdapter = adapter;
		setSelection(0);
	}

	/** 实际图片张数 */
	public void setmSideBuffer(int sideBuffer) {
		mSideBuffer = sideBuffer;
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		mIndicator = indicator;
		// With a side buffer of 3 and mCurrent 7, the indicator highlights dot 1 of 3.
		mIndicator.setCurrent(mCurrent % mSideBuffer, mSideBuffer);
	}

	public void setTimeSpan(long span) {
		timeSpan = span;
	}

	public void startAutoFlowTimer() {
		// Removing first keeps repeated calls from running two timers at once.
		handler.removeCallbacks(autoFlow);
		handler.postDelayed(autoFlow, timeSpan);
	}

	@Override
	public View getSelectedView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	@Override
	public int getSelectedItemPosition() {
		return mCurrent;
	}

	@Override
	public void setSelection(int position) {
		if (mAdapter == null || mAdapter.getCount() == 0) {
			return;
		}
		// Clamped to the adapter's range: with five items, 7 becomes 4 and -1 becomes 0.
		mCurrent = Math.max(0, Math.min(position, mAdapter.getCount() - 1));
		View old = getSelectedView();
		removeAllViewsInLayout();
		// The in-layout add skips an extra layout request; the requestLayout below then measures
		// and places the new child.
		addViewInLayout(mAdapter.getView(mCurrent, old, this), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (mIndicator != null) {
			mIndicator.setCurrent(mCurrent % mSideBuffer, mSideBuffer);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View child = getSelectedView();
		if (child != null) {
			child.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getSelectedView();
		if (child != null) {
			// The single child always fills the whole view.
			child.layout(0, 0, right - left, bottom - top);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			// The threshold uses integer division: at width 500 a swipe must exceed 100 pixels,
			// and a leftward drag of 150 moves to the next item.
			if (Math.abs(dx) > getWidth() / 5) {
				setSelection(dx < 0 ? mCurrent + 1 : mCurrent - 1);
			}
		}
		// Always true, so the up event that follows a down reaches this view.
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the self-reposting timer so the Handler no longer holds this view.
		handler.removeCallbacks(autoFlow);
		super.onDetachedFromWindow();
	}
}
