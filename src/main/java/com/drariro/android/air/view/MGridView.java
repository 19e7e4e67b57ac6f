/*
 * Reports the grid's column count on every API level. From API 11 up it uses GridView's public
 * getter; below that it reads GridView's private mNumColumns field by reflection.
 */
package com.drariro.android.air.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import java.lang.reflect.Field;

public class MGridView extends GridView {

  public MGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public int getNumColumns() {
    int numColumns = 1;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      numColumns = super.getNumColumns();
    } else {
      // older GridView has no public getter, read the private field
      try {
        Field field = this.getClass().getSuperclass().getDeclaredField("mNumColumns");
        field.setAccessible(true);
        numColumns = field.getInt(this);
        return numColumns;
      } catch (Exception e) {
        // If the field can't be read, the count falls back to 1 column.
        return numColumns;
      }
    }
    return numColumns;
  }
}
