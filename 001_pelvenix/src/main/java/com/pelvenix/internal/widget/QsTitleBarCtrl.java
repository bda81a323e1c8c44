/*
 * Lays out a title bar with exactly three children: index 0 is the left button, 1 is the title and
 * 2 is the right button, all captured once inflation ends. Measuring needs an EXACTLY width and
 * height. It measures the buttons that are not gone, then measures the title in the width left
 * after reserving the wider button's width once for each measured button. Layout centres each
 * child vertically, pins the buttons inside the padding at each edge and places the title between
 * them. Until the buttons are captured, both measure and layout return early.
 */
package com.pelvenix.internal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class QsTitleBarCtrl extends ViewGroup {

	public QsTitleBarCtrl(Context context) {
		this(context, null);
	}

	public QsTitleBarCtrl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QsTitleBarCtrl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * These hold the children by position, as set in onFinishInflate. They are null before then.
	 */
	private View mLeftBtn;
	private View mRightBtn;
	private View mMiddleTitle;

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Roles come only from child order in the inflated layout, not from ids or types.
		mLeftBtn = super.getChildAt(0);
		mMiddleTitle = super.getChildAt(1);
		mRightBtn = super.getChildAt(2);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed on every layout, so a child's new size or visibility is applied.
		if (mRightBtn== null || mLeftBtn == null) {
			return;
		}

		int nHeight = b - t;
		int nWidth = r - l;
		// Children are laid out in the bar's own coordinates.
		l = 0; t = 0; r = nWidth;

		int nLeftBtnPos = l + super.getPaddingLeft();
		if (mLeftBtn.getVisibility() != View.GONE && mLeftBtn.getMeasuredWidth() > 0) {
			int nTempTop = t + (nHeight - mLeftBtn.getMeasuredHeight()) / 2;
			mLeftBtn.layout(nLeftBtnPos, nTempTop, nLeftBtnPos + mLeftBtn.getMeasuredWidth(), nTempTop + mLeftBtn.getMeasuredHeight());
			// The position moves to the left button's right edge, so it now marks where the
			// title's free space starts.
			nLeftBtnPos += mLeftBtn.getMeasuredWidth();
		}

		int nRightBtnPos = r - super.getPaddingRight();
		if (mRightBtn.getVisibility() != View.GONE && mRightBtn.getMeasuredWidth() > 0) {
			int nTempTop = t + (nHeight - mRightBtn.getMeasuredHeight()) / 2;
			mRightBtn.layout(nRightBtnPos - mRightBtn.getMeasuredWidth(), nTempTop, nRightBtnPos,
					nTempTop + mRightBtn.getMeasuredHeight());
			// The position moves to the right button's left edge, which bounds the title on the
			// right.
			nRightBtnPos -= mRightBtn.getMeasuredWidth();
		}
		if (mMiddleTitle.getVisibility() != View.GONE) {
			int nTempTop = t + (nHeight - mMiddleTitle.getMeasuredHeight()) / 2;
			// With both buttons present, the title is inset by the wider button on each side so it
			// stays centred. For example, with a width of 600, buttons of 80 and 120 and no
			// padding, the title spans 120 to 480.
			// A gone button takes no space, whatever width it last measured.
			int nLeftSpace = nLeftBtnPos - super.getPaddingLeft(), nRightSpace = r - super.getPaddingRight() - nRightBtnPos;
			int nMaxSpace = Math.max(nLeftSpace, nRightSpace);
			// If at most one button takes space, the title runs between the button edges. For
			// example, with a width of 600, only an 80 left button and no padding, it spans 80 to
			// 600.
			if (nLeftSpace > 0 && nRightSpace > 0) {
				mMiddleTitle.layout(super.getPaddingLeft() + nMaxSpace, nTempTop, r - super.getPaddingRight() - nMaxSpace, nTempTop + mMiddleTitle.getMeasuredHeight());
			} else {
				mMiddleTitle.layout(nLeftBtnPos, nTempTop, nRightBtnPos, nTempTop + mMiddleTitle.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This call sets the bar's own measured size from the specs before the mode checks run.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = 0;
		int height = 0;
		{
			width = MeasureSpec.getSize(widthMeasureSpec);
			int widthMode = MeasureSpec.getMode(widthMeasureSpec);
			if (widthMode != MeasureSpec.EXACTLY) {
				throw new IllegalStateException("QsTitleBarCtrl only can run at EXACTLY mode!");
			}  
			height = MeasureSpec.getSize(heightMeasureSpec);
			int heightMode = MeasureSpec.getMode(heightMeasureSpec);
			if (heightMode != MeasureSpec.EXACTLY) {
				throw new IllegalStateException("QsTitleBarCtrl only can run at EXACTLY mode!");
			}
		}
		
		int nMaxWidth = width - super.getPaddingLeft() - super.getPaddingRight();
		int nMaxHeight = height - super.getPaddingBottom() - super.getPaddingTop();
		int count = this.getChildCount();
		// The child count is checked before the null check, so a wrong count fails even before
		// inflation ends.
		if (count != 3) {
			throw new IllegalStateException("QsTitleBarCtrl only support 3 child control!");
		}
		if (mLeftBtn == null || mRightBtn == null) {
			return;
		}
		{
			int nVisCount  = 0;
			// If neither button is VISIBLE, for example both INVISIBLE, neither one is
			// re-measured. nVisCount then stays 0 and the title is offered the full inner width.
			if (mLeftBtn.getVisibility() == View.VISIBLE || mRightBtn.getVisibility() == View.VISIBLE)
			{
				if (mLeftBtn.getVisibility() != View.GONE) {
					this.measureChildView(mLeftBtn, nMaxWidth, nMaxHeight);
					nVisCount++;
				}
				if (mRightBtn.getVisibility() != View.GONE) {
					this.measureChildView(mRightBtn, nMaxWidth, nMaxHeight);
					nVisCount++;
				}
			}
			// For example, with an inner width of 600 and buttons of 80 and 120 both measured, the
			// title is offered 600 - 2*120 = 360, which matches the centred span that layout gives
			// it.
			nMaxWidth = nMaxWidth - (nVisCount * Math.max(mLeftBtn.getMeasuredWidth(), mRightBtn.getMeasuredWidth()));
			this.measureChildView(mMiddleTitle, nMaxWidth, nMaxHeight);
		}
	}

	/**
	 * A positive size is passed as EXACTLY and MATCH_PARENT gets the available size as EXACTLY.
	 * Any other value, such as WRAP_CONTENT, passes the child's previous measured size in
	 * UNSPECIFIED mode, which sets no limit.
	 */
	private void measureChildView(View child, int width, int height) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		int nChildMeasureWidth = 0;
		int nChildMeasureHeight = 0;

		if (params.width > 0) {
			nChildMeasureWidth = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
		} else if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			nChildMeasureWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		} else {
			nChildMeasureWidth = MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.UNSPECIFIED);
		}
		if (params.height > 0) {
			nChildMeasureHeight = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
			nChildMeasureHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		} else {
			nChildMeasureHeight = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.UNSPECIFIED);
		}
		child.measure(nChildMeasureWidth, nChildMeasureHeight);
	}
}
