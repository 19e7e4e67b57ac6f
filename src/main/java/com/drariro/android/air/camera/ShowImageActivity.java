package com.drariro.android.air.camera;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drariro.android.air.R;

import java.io.File;

/**
 * 图片展示
 */
public class ShowImageActivity extends Activity {

	ImageView previewImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showimage);
		previewImage = (ImageView) findViewById(R.id.image);
		TextView title = (TextView) findViewById(R.id.actiontitle);
		title.setText(getIntent().getStringExtra("date"));
		
		File file = null;
		// A local file is preferred when it exists. A missing or empty path, or a file that is
		// gone, falls back to loading the "img" extra.
		String localPath = getIntent().getStringExtra("local");
		if (!TextUtils.isEmpty(localPath)) {
			file = new File(localPath);
		}
		if (file!= null && file.exists())
			previewImage.setImageBitmap(BitmapFactory.decodeFile(localPath));
		else{
			Glide.with(this).load(getIntent().getStringExtra("img")).into(previewImage);
		}
		// This name must match the one set by the opening activity for the shared-element
		// transition.
		ViewCompat.setTransitionName(previewImage, "img");
		findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Tapping the picture closes it, the same as the back button.
		findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}
}
