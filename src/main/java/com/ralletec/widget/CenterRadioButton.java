/*
 * Centers a radio button's left compound drawable and its text as one group across the view's
 * width by shifting the canvas before the standard drawing runs.
 */
package com.ralletec.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class CenterRadioButton extends RadioButton{
	public CenterRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CenterRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CenterRadioButton(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawableLeft = null;
		Drawable[] drawables = getCompoundDrawables();
		if (drawables != null) {
			drawableLeft = drawables[0];
		}
		if (drawableLeft != null) {
			// 对图标和文本进行居中显示
			float textWidth = getPaint().measureText(getText().toString());
			int drawablePadding = getCompoundDrawablePadding();
			float bodyWidth = textWidth + drawableLeft.getIntrinsicWidth()
					+ drawablePadding;
			// The shift is half the space left beside the icon, padding and text: a 200px-wide
			// view with 60px text, a 24px icon and 8px padding gives a body of 92 and a 54px
			// shift.
			canvas.translate((this.getWidth() - bodyWidth) / 2, 0);
		}

		super.onDraw(canvas);
	}
}
