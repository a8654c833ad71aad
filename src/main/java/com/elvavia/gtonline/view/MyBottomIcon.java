package com.elvavia.gtonline.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.elvavia.gtonline.R;

/**
 * 底部导航图标：灰色图标和文字上叠加一层选中色，选中色的透明度随滑动渐变
 */
public class MyBottomIcon extends View {

	private static final int NORMAL_COLOR = 0xff888888;

	private Bitmap mIcon;
	private String mText = "";
	private int mColor = 0xff2a9d5c;
	private float mAlpha = 0f;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mIconRect = new Rect();

	public MyBottomIcon(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyBottomIcon);
		int iconRes = a.getResourceId(R.styleable.MyBottomIcon_bottomIcon, 0);
		if (iconRes != 0) {
			mIcon = BitmapFactory.decodeResource(getResources(), iconRes);
		}
		if (a.getString(R.styleable.MyBottomIcon_bottomText) != null) {
			mText = a.getString(R.styleable.MyBottomIcon_bottomText);
		}
		mColor = a.getColor(R.styleable.MyBottomIcon_bottomColor, mColor);
		a.recycle();
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * 设置选中色的透明度，0到1
	 */
	public void setIconAlpha(float alpha) {
		mAlpha = alpha;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		int textHeight = (int) Math.ceil(fm.descent - fm.ascent);
		int size = Math.max(0, Math.min(getWidth(), getHeight() - textHeight) - getPaddingTop() - getPaddingBottom());
		int left = (getWidth() - size) / 2;
		int top = getPaddingTop();
		mIconRect.set(left, top, left + size, top + size);
		drawLayer(canvas, NORMAL_COLOR, 255, textHeight, fm);
		drawLayer(canvas, mColor, (int) (255 * mAlpha), textHeight, fm);
	}

	private void drawLayer(Canvas canvas, int color, int alpha, int textHeight, Paint.FontMetrics fm) {
		mPaint.setColor(color);
		mPaint.setAlpha(alpha);
		if (mIcon != null) {
			mPaint.setColorFilter(new PorterDuffColorFilter(Color.rgb(Color.red(color), Color.green(color), Color.blue(color)), PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(mIcon, null, mIconRect, mPaint);
			mPaint.setColorFilter(null);
		}
		canvas.drawText(mText, getWidth() / 2f, mIconRect.bottom - fm.ascent, mPaint);
	}

}
