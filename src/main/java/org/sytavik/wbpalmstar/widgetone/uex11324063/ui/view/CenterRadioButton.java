package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;

/**
 * RadioButton without the usual button and text that draws the given drawable centred, with its
 * state (checked or not) following the button. PageView uses it for the page dots.
 */
public class CenterRadioButton extends RadioButton {

	private Drawable drawable;

	public CenterRadioButton(Context context, Drawable drawable) {
		super(context);
		this.drawable = drawable;
		setButtonDrawable(null);
		setBackgroundDrawable(null);
		drawable.setCallback(this);
		// Space between neighbouring dots.
		int gap = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
		setPadding(gap, gap, gap, gap);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = drawable.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
		int height = drawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (drawable.isStateful()) {
			drawable.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == drawable || super.verifyDrawable(who);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = drawable.getIntrinsicWidth();
		int height = drawable.getIntrinsicHeight();
		int left = (getWidth() - width) / 2;
		int top = (getHeight() - height) / 2;
		drawable.setBounds(left, top, left + width, top + height);
		drawable.draw(canvas);
	}
}
