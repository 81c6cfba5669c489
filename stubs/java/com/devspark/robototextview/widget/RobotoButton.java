/*
 * Stand-in for the RobotoTextView library's button, which is not served by any registry reached
 * here: a plain Button (the library only sets a Roboto typeface on it).
 */
package com.devspark.robototextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RobotoButton extends Button {

  public RobotoButton(Context context) {
    super(context);
  }

  public RobotoButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
