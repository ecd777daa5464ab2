/*
 * An ImageView for on/off order buttons, where the selected state means on.
 */
package com.telvovex.ayzx.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 开关指令的圆形按钮，选中（selected）表示开
 */
public class ImageMoreCircle extends ImageView {

	/**
	 * Only the XML-inflation constructor exists, so code must supply an AttributeSet.
	 */
	public ImageMoreCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
