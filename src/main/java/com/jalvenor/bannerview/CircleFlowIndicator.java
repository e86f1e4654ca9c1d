/*
 * Draws a centred row of dots; ViewFlow sets the count and the highlighted index through
 * setCurrent, and each change redraws the view.
 */
package com.jalvenor.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws one dot for each real picture of the ViewFlow and fills the current one.
 */
public class CircleFlowIndicator extends View {
	private int count = 0;
	private int current = 0;
	private Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		inactive.setColor(0xffcccccc);
		active.setColor(0xff2e7d32);
	}

	/**
	 * Package-private, so only classes in this package, such as ViewFlow, move the highlight.
	 */
	void setCurrent(int current, int count) {
		this.current = current;
		this.count = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Sizes follow the view height. At height 20 the radius is 5 and the centres are 20 apart;
		// at width 200 with three dots they sit at 80, 100 and 120.
		float radius = getHeight() / 4f;
		float step = radius * 4;
		float left = (getWidth() - step * count) / 2 + step / 2;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, getHeight() / 2f, radius, i == current ? active : inactive);
		}
	}
}
