/*
 * Supplies the effect gallery's thumbnails. The count and the items come from
 * CommonActivity.wallArray, while the images come by position from CommonClass.thumb_effect_array,
 * so wallArray must not be longer than that array.
 */
package com.tordetix.camera.selfi.free;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import utils.CommonClass;

/**
 * The effect gallery once GetWallQuery has the effect list: one thumbnail per name in
 * CommonActivity.wallArray, a quarter of the screen wide.
 */
public class MyAdapter extends BaseAdapter {
	private Context context;
	private Resources resources;
	private int screenWidth;

	public MyAdapter(Context context, Resources resources, int screenWidth) {
		this.context = context;
		this.resources = resources;
		this.screenWidth = screenWidth;
	}

	@Override
	public int getCount() {
		return CommonActivity.wallArray.size();
	}

	@Override
	public Object getItem(int position) {
		return CommonActivity.wallArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is built on every call and convertView is ignored, so each call returns
		// a fresh, unhighlighted thumbnail.
		ImageView iv = new ImageView(context);
		iv.setImageResource(CommonClass.thumb_effect_array[position]);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		// Each cell is a square a quarter of the screen wide, so on a 720 px screen it is 180 ×
		// 180 px, and FIT_XY stretches the image to fill it.
		iv.setLayoutParams(new Gallery.LayoutParams(screenWidth / 4, screenWidth / 4));
		// 5 dp of padding converted to pixels with the display density, for example 10 px at
		// density 2.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
				resources.getDisplayMetrics());
		iv.setPadding(pad, pad, pad, pad);
		return iv;
	}
}
