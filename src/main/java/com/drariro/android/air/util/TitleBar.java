package com.drariro.android.air.util;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import com.drariro.android.air.R;
public class TitleBar {
    TextView title;
    public TitleBar(Activity a, View.OnClickListener l, View.OnClickListener r) { title = (TextView) a.findViewById(R.id.actiontitle); a.findViewById(R.id.left).setOnClickListener(l); if (r != null) a.findViewById(R.id.right).setOnClickListener(r); }
    public void setTitle(int id) { title.setText(id); }
    public void setTitleText(int id) { title.setText(id); }
    public void setRightText(String s) {}
    public void setRightIcon(int id) {}
    public void setLeftIcon(int id) {}
}
