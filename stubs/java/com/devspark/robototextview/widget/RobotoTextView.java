/*
 * Stand-in for the RobotoTextView library's widget, which is not served by any registry reached
 * here: a plain TextView (the library only sets a Roboto typeface on it).
 */
package com.devspark.robototextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RobotoTextView extends TextView {

  public RobotoTextView(Context context) {
    super(context);
  }

  public RobotoTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
