/*
 * Arranges child views into rows. onMeasure measures every child, then sizes the view to the full
 * offered width and to a height from getWrapHeight. onLayout repeats the same row-breaking walk to
 * place each child. Both walks add each child's margins to its measured size, so children need
 * margin-aware params, which the generateLayoutParams overrides and checkLayoutParams supply.
 */
package com.renbevel.erp.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays children out left to right and starts a new row when the next one would exceed the width.
 * Every child's layout params must be WrapLayoutParams; children added without them get them.
 */
public class AutoNextLineLinearLayout extends ViewGroup {
	public AutoNextLineLinearLayout(Context context) {
		super(context);	
	}

	public AutoNextLineLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoNextLineLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 在这里计算我们需要的高度 
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),getWrapHeight(widthMeasureSpec));
	}
	
	/**
	 * Walks the children in order, adding each child's margined width to x, and starts a new row
	 * when x passes the offered width. The result is the row count times the margined height of
	 * the last child. With width 300 and three children 120 wide and 40 high, x goes 120, 240,
	 * 360, wraps to row 2, and the result is 80. With no children it returns 0.
	 */
	private int getWrapHeight(int widthMeasureSpec){
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		int x = 0,y = 0;
		int line = 1;
		for(int ii = 0; ii < getChildCount(); ii++){// 循环所有子节点
			View childView = getChildAt(ii);
			WrapLayoutParams param = (WrapLayoutParams)childView.getLayoutParams();
			// 该节点需要的宽度和高度
			int nodeWidth = childView.getMeasuredWidth() + param.leftMargin + param.rightMargin;
			int nodeHeight = childView.getMeasuredHeight() + param.topMargin + param.bottomMargin;
			
			x += nodeWidth;
			if(x > specSize){// 换行了
				x = nodeWidth;
				line++;
			}
			y = line * nodeHeight;
		}
		return y;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {		
		int ChildrenLeft = 0;//每行最后一个子元素的最左边的点。
		int ChildrenTop = 0;//每行最后一个子元素的最上边的点。
		int rows=0;//行数 
		for(int ii = 0; ii < getChildCount(); ii++){
			View childView = getChildAt(ii);
			WrapLayoutParams param = (WrapLayoutParams)childView.getLayoutParams();       
			//节点需要的宽度和高度 
			int nodeWidth = childView.getMeasuredWidth() + param.leftMargin + param.rightMargin;
			int nodeHeight = childView.getMeasuredHeight() + param.bottomMargin + param.topMargin;
			// A child wraps when its margined width would end past the parent's width, and the row
			// count here matches getWrapHeight's line count minus one.
			if(ChildrenLeft+nodeWidth>r - l) {
				rows++;
				ChildrenLeft = 0;
			}///换行
			 
			// Rows are stacked by this child's height, and the child is inset by its margins.
			ChildrenTop = rows*nodeHeight ;          
			childView.layout(ChildrenLeft+ param.leftMargin, ChildrenTop + param.topMargin, ChildrenLeft + nodeWidth - param.rightMargin, ChildrenTop + nodeHeight - param.bottomMargin);
			ChildrenLeft += nodeWidth;
			
		}
	}
 
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new WrapLayoutParams(getContext(),attrs); 
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new WrapLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new WrapLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Returning false makes the view group convert incoming params through
		// generateLayoutParams(LayoutParams), so the casts in measuring and layout hold.
		return p instanceof WrapLayoutParams;
	}
	
	/**
	 * Margin-aware params; as a non-static inner class, each instance is tied to an enclosing
	 * layout.
	 */
	public class WrapLayoutParams extends MarginLayoutParams{

		public WrapLayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}

		public WrapLayoutParams(int width, int height) {
			super(width, height);
		}

		public WrapLayoutParams(LayoutParams source) {
			super(source);
		}
		
	}
}
