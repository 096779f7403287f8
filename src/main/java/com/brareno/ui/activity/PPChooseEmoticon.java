/*
 * First fills emoticonIds by building each drawable name from its 1-based index. A GridView
 * adapter then shows one padded ImageView per id, reusing convertView when the grid passes one
 * back. Tapping a cell decodes that same drawable into a Bitmap and returns it as the result.
 */
package com.brareno.ui.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brareno.ui.internal.ResourceUtil;

/**
 * Grid of the SDK's emoticons (drawables pp_emoticon01 to pp_emoticon39). Choosing one returns
 * RESULT_OK with the emoticon's Bitmap in the "data" extra; back returns without one.
 */
public class PPChooseEmoticon extends PPBaseActivity {
	private static final int EMOTICON_COUNT = 39;

	private final int[] emoticonIds = new int[EMOTICON_COUNT];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.get_layout("pp_choose_emoticon"));
		// Uses the setTitle overload that takes a string resource id.
		setTitle(ResourceUtil.get_string("pp_title_choose_emoticon"));

		for (int i = 0; i < EMOTICON_COUNT; i++) {
			// %02d pads the index to two digits: i = 0 gives pp_emoticon01, i = 8 gives
			// pp_emoticon09 and i = 38 gives pp_emoticon39.
			emoticonIds[i] = ResourceUtil.get_drawable(String.format("pp_emoticon%02d", i + 1));
		}

		// Read once here and captured as final by getView.
		final int padding = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_emoticon_padding"));
		GridView grid = (GridView) findViewById(ResourceUtil.get_id("pp_choose_emoticon_grid"));
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return EMOTICON_COUNT;
			}

			@Override
			public Object getItem(int position) {
				return emoticonIds[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The cast holds because this adapter only ever creates ImageViews.
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(PPChooseEmoticon.this);
					// Padding is set only on new views, and reused views already have it.
					iv.setPadding(padding, padding, padding, padding);
				}
				iv.setImageResource(emoticonIds[position]);
				return iv;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Decodes at tap time from the same id the cell displays, so no Bitmap is made for
				// cells that are never chosen.
				data.putExtra("data", BitmapFactory.decodeResource(getResources(), emoticonIds[position]));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
