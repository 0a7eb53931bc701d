/*
 * Static helpers that resize, set margins on and recolour views. Dimensions are given in dp and
 * converted to pixels with the display density before being written into the view's layout params.
 */
package com.evvanex.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class UIUtil {
	public static void setLayoutHeight(Context context,View view,int height,boolean fitContent){
		// The params are changed in place, then set again so that the view requests a new layout.
		ViewGroup.LayoutParams layout=view.getLayoutParams(); 
		// When fitContent is true, height is ignored; otherwise 48 dp at density 2.0 becomes 96
		// px, truncated by the int cast.
		if(fitContent)
			layout.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		else			
			layout.height= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, context.getResources().getDisplayMetrics());
		view.setLayoutParams(layout);
    }
	
	public static  void setLayoutMargin(Context context,View view,int left,int top,int right,int bottom){
		// Throws ClassCastException unless the view's parent gave it RelativeLayout params.
		RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams)view.getLayoutParams();
        int margin_left = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, context.getResources().getDisplayMetrics());
        int margin_top = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, top, context.getResources().getDisplayMetrics());
        int margin_right = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, context.getResources().getDisplayMetrics());
        int margin_bottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottom, context.getResources().getDisplayMetrics());
        scrollParams.setMargins(margin_left, margin_top, margin_right, margin_bottom);
        view.setLayoutParams(scrollParams);
    }

	public static void setUITextColor(TextView view,String color){
		// parseColor takes forms such as #RRGGBB and throws IllegalArgumentException on an unknown
		// string.
		view.setTextColor(Color.parseColor(color));
	}

	public static void setUIBackgroundColor(View view,String color){
		view.setBackgroundColor(Color.parseColor(color));
	}
}
