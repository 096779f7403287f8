/*
 * Shows the notices returned by PPCore as list rows that expand to show their content when tapped.
 * init wires the views and adapter, reloadData requests the first page, and setNoticeList fills
 * the adapter and installs a loader for later pages. The ListView sits inside a ScrollView, so its
 * height is set by hand: every adapter change runs modifyListviewHeight, which adds the measured
 * height of the open description to the fixed row heights. oldP, expandedViewHeight and
 * expendedView are shared between the adapter's row binding, its click handler and the height
 * calculation.
 */
package com.brareno.ui.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;
import com.brareno.ui.widget.OnMoreListener;
import com.brareno.ui.widget.PPCommonBaseAdapter;
import com.brareno.ui.widget.PPCommonBaseItem;
import com.brareno.ui.widget.image.PPImage;

import java.util.HashMap;
import java.util.List;

public class PPNoticeList extends PPTitleActivity {
	ListView noticeList;
	NoticeAdapter noticeAdapter;
	ScrollView scrollView;
	LinearLayout linearlayout;
	/**
	 * Item tapped most recently. A tap on another item folds this one; a second tap on the same
	 * item resets expandedViewHeight.
	 */
	PPNoticeItem oldP = null;
	/**
	 * Measured pixel height of the unfolded description, added to the list height. It is 0 before
	 * any row is measured and after the last-tapped row is tapped again.
	 */
	private int expandedViewHeight = 0;
	View expendedView = null;
	PPNoticeItem expandedNoticeItem = null;
	@Override
	int getContentId() {
		return ResourceUtil.get_layout("pp_noticelist");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!Utility.checkValidInstance(true)) {
			finish();
		}
	}

	@Override
	void init() {
		setTitle(getString(ResourceUtil.get_string("pp_notifications")));

		noticeList = (ListView) findViewById(ResourceUtil.get_id("pp_main_game_notification_listview"));
		noticeAdapter = new NoticeAdapter(this);
		noticeList.setAdapter(noticeAdapter);
        // Every notifyDataSetChanged recomputes the ListView height, so new pages and folding or
        // unfolding resize the list inside the ScrollView.
        noticeAdapter.registerDataSetObserver(new DataSetObserver() {
            public void onChanged() {
                modifyListviewHeight();
            }
        });
		noticeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		scrollView = (ScrollView) findViewById(ResourceUtil.get_id("pp_loaded"));
		linearlayout = (LinearLayout) findViewById(ResourceUtil.get_id("pp_title_screen_content"));

		reloadData();
	}

	@Override
	protected void reloadData() {
		// Asks for page 0. Failures go to gotoError, and results replace the adapter contents.
		PPCore.getInstance().listNotices(new ApiCallbackAdapter<PagingList<Notice>>() {
			@Override
			public void onError(Throwable e) {
				gotoError(e);
			}
			@Override
			public void onSuccess(PagingList<Notice> result) {
				setNoticeList(result);
			}
		}, new PagingParam(0));
	}

	void setNoticeList(PagingList<Notice> notices) {
		noticeAdapter.clear();
		// Notification is turned off after clear, so the adds below can be followed by the single
		// notifyDataSetChanged at the end.
		noticeAdapter.setNotifyOnChange(false);
		for (Notice notice : notices.getList()) {
			NoticeItem item = new NoticeItem(notice);
			noticeAdapter.add(item);
		}

        noticeAdapter.setPagingParam(notices.nextPageParam());
        // Later pages start at nextPagingParam. MoreApiCallback hands each page's notices to
        // addItem, which wraps them the same way as the first page.
        noticeAdapter.setOnMoreListener(new OnMoreListener() {

            @Override
            public void onMore(PagingParam nextPagingParam) {
                PPCore.getInstance().listNotices(noticeAdapter.new MoreApiCallback<Notice>() {
                    @Override
                    public void addItem(List<Notice> list) {
                        for (Notice notice : list) {
                            noticeAdapter.add(new NoticeItem(notice));
                        }
                    }
                }, nextPagingParam);
            }
        });
		noticeAdapter.notifyDataSetChanged();
        stopLoadingSplash();
	}


    public void modifyListviewHeight() {
        ViewGroup.LayoutParams params = noticeList.getLayoutParams();
        // Each row gets a fixed height plus one divider, and dividers are counted once per item.
        // For example, 5 rows of 60px with 1px dividers give 5*60 + 1*5 = 305, and an open
        // description of 120px makes 425.
        int height = noticeAdapter.getCount() * getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_table_row_height_notice"))
                + noticeList.getDividerHeight() * noticeAdapter.getCount();
        height += expandedViewHeight;
        params.height = height;

        noticeList.setLayoutParams(params);
        noticeList.requestLayout();
    }


	/**
	 * Row item that also carries a body text and a fold flag toggled by taps.
	 */
	static interface PPNoticeItem extends PPCommonBaseItem{
		CharSequence getDescription();
		boolean isFolding();
		boolean setFolding(boolean fold);
	}

	static class NoticeItem implements PPNoticeItem {
		final Notice notice;
		final String updDt;

		/**
		 * Starts folded, so new rows appear collapsed.
		 */
		boolean folded = true;
		public NoticeItem(Notice notice) {
			this.notice = notice;
			// Formatted once from the notice's update time, so the text stays fixed for the life
			// of the item.
			this.updDt = Utility.getLastPlayedTxt(notice.getUpdDt());
		}

		@Override
		public CharSequence getTopString() {
			return notice.getTitle();
		}

		@Override
		public CharSequence getBottomString(Context ctx) {
			return updDt;
		}

		@Override
		public PPImage getIcon() {
			return null;
		}

		@Override
		public CharSequence getDescription() {
			return notice.getContent();
		}
		@Override
		public boolean isFolding() {
			return folded;
		}
		@Override
		public boolean setFolding(boolean fold) {
			// Stores the flag and returns the value just set.
			return this.folded = fold;
		}
	}

	/**
	 * Where a row sits in the rounded block: TOP is the first row, BOTTOM the last, BOTH a single
	 * row and NONE any middle row.
	 */
	enum BgType {
		TOP, NONE, BOTH, BOTTOM
	}

	/**
	 * Binds notice rows and gives each a corner-aware background built in the constructor. Its
	 * click handler changes the fold state and triggers a rebind.
	 */
	class NoticeAdapter extends PPCommonBaseAdapter<PPNoticeItem> {

		public NoticeAdapter(Context context) {
			super(context, ResourceUtil.get_layout("pp_row_notice"));
			initNoticeBg();
		}

		@Override
		protected void setItemContent(int position, View v, final PPNoticeItem p) {
			// Null checks let a row layout omit any of these text views.
			TextView tt = (TextView) v.findViewById(ResourceUtil.get_id("pp_row_notice_title"));
			if(tt != null) {
				tt.setText(p.getTopString());
			}

			TextView bt = (TextView) v.findViewById(ResourceUtil.get_id("pp_row_notice_registered"));
			if(bt != null) {
				CharSequence t = p.getBottomString(getContext());
				if(t != null) {
					bt.setText(p.getBottomString(getContext()));
				}
			}

			TextView description = (TextView) v.findViewById(ResourceUtil.get_id("pp_row_notice_description"));
			if (description != null) {
				CharSequence t = p.getDescription();
				if(t != null) {
					description.setText(t);
				}
				if(p.isFolding()) {
					description.setVisibility(View.GONE);
				} else {
					description.setVisibility(View.VISIBLE);
					// post delays the measurement until the description has been laid out.
					// Comparing old and new height avoids a relayout when nothing changed.
					expendedView = description;
					expendedView.post(new Runnable() {
						@Override
						public void run() {
							int oldViewHeight = expandedViewHeight;
							expandedViewHeight = expendedView.getMeasuredHeight();
                            if (oldViewHeight != expandedViewHeight) {
                                modifyListviewHeight();
                            }
							// If the expanded row's parent starts above the ScrollView's scroll
							// offset, it scrolls up past it by 50px more. For example, a top of
							// 300 and a scrollY of 400 give -100, so the view scrolls by -150.
							int listItemTop = ((View) expendedView.getParent()).getTop();
							int scrollViewTop = scrollView.getScrollY();

							int scrollDiff = listItemTop - scrollViewTop;
							if (scrollDiff < 0) {
								scrollView.scrollBy(0, scrollDiff - 50);
							}
						}
					});
				}
			}

			View viewFold = v.findViewById(ResourceUtil.get_id("pp_row_notice_fold"));
			View viewUnfold = v.findViewById(ResourceUtil.get_id("pp_row_notice_unfold"));

			// The fold and unfold indicators must both exist in the row layout, because these
			// calls are not null-checked.
			if (p.isFolding()) {
				viewFold.setVisibility(View.VISIBLE);
				viewUnfold.setVisibility(View.GONE);
			} else {
				viewFold.setVisibility(View.GONE);
				viewUnfold.setVisibility(View.VISIBLE);
			}

			v.setClickable(true);
			// A tap inverts this item's fold flag and folds any other item tapped before it.
			// notifyDataSetChanged then rebinds the rows and, through the observer, resizes the
			// list.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					p.setFolding(!p.isFolding());
					if(p == oldP) {
						expandedViewHeight = 0;
					}
					if(oldP != null && oldP != p) {
						oldP.setFolding(true);
					}
					oldP = p;
					noticeAdapter.notifyDataSetChanged();
				}
			});

			// An unfolded row uses the pressed colour as its steady background.
			setBg(position, v, !p.isFolding());
		}

		/**
		 * With 1 item, position 0 is BOTH. With 3 items, position 0 is TOP, 1 is NONE and 2 is
		 * BOTTOM.
		 */
		private void setBg(int position, View v, boolean isSelected) {
			BgType type = null;
			if(position == 0 && PPNoticeList.this.noticeAdapter.getCount() == 1) {
				type = BgType.BOTH;
			} else if (position == 0 ) {
				type = BgType.TOP;
			} else if (position == PPNoticeList.this.noticeAdapter.getCount() - 1) {
				type = BgType.BOTTOM;
			} else {
				type = BgType.NONE;
			}

			StateListDrawable bg = getBg(type, isSelected);
			v.setBackgroundDrawable(bg);
		}

		/**
		 * A selected row shows the pressed drawable whenever it is enabled. Other rows switch
		 * between pressed and normal on touch. The drawables come from the shared maps.
		 */
		private StateListDrawable getBg(BgType type, boolean isSelected) {
			StateListDrawable shape = new StateListDrawable();
			if (isSelected) {
				shape.addState(new int[] {android.R.attr.state_enabled}, bgDrawablePressedMap.get(type));
			} else {
				shape.addState(new int[] {android.R.attr.state_pressed}, bgDrawablePressedMap.get(type));
				shape.addState(new int[] {-android.R.attr.state_pressed}, bgDrawableNormMap.get(type));
			}
			return shape;
		}

		HashMap<BgType, Drawable> bgDrawableNormMap;
		HashMap<BgType, Drawable> bgDrawablePressedMap;
		/**
		 * Runs from the constructor before any row is bound, and builds one normal and one pressed
		 * drawable for each BgType. Each pair shares the same rounded shape and inset.
		 */
		void initNoticeBg() {
			bgDrawablePressedMap = new HashMap<BgType, Drawable>();
			bgDrawableNormMap = new HashMap<BgType, Drawable>();

			int radius = getResources().getDimensionPixelSize(ResourceUtil.get_dimen("pp_listview_radius"));

			for (BgType type : BgType.values()) {
				float[] radiusArr = getRadius(type, radius);
				int[] insetArr = getInset(type);
				Shape bgShape = new RoundRectShape(radiusArr, null, null);
				ShapeDrawable bgDrawable = new ShapeDrawable(bgShape);
				bgDrawable.getPaint().setColor(getResources().getColor(ResourceUtil.get_color("pp_row_bg")));

				ShapeDrawable bgDrawablePressed = new ShapeDrawable(bgShape);
				bgDrawablePressed.getPaint().setColor(getResources().getColor(ResourceUtil.get_color("pp_row_bg_pressed")));

				bgDrawableNormMap.put(type, new InsetDrawable(bgDrawable, insetArr[0], insetArr[1], insetArr[2], insetArr[3]));
				bgDrawablePressedMap.put(type, new InsetDrawable(bgDrawablePressed, insetArr[0], insetArr[1], insetArr[2], insetArr[3]));
			}
		}

		/**
		 * All rows are inset 1px at the sides. The top edge is inset only for TOP and BOTH, and
		 * the bottom edge only for BOTTOM and BOTH.
		 */
		private int[] getInset(BgType type) {
			// [left, top, right, bottom]
			switch (type) {
			case BOTTOM:
				return new int[] {1,0,1,1};
			case BOTH:
				return new int[] {1,1,1,1};
			case TOP:
				return new int[] {1,1,1,0};
			default:
				return new int[] {1,0,1,0};
			}
		}

		/**
		 * RoundRectShape reads eight values as x/y radius pairs for top-left, top-right,
		 * bottom-right and bottom-left. TOP therefore rounds the first four values and BOTTOM the
		 * last four.
		 */
		private float[] getRadius(BgType type, int radius) {
			switch (type) {
			case BOTTOM:
				return new float[] {0,0,0,0,radius,radius,radius,radius};
			case BOTH:
				return new float[] {radius,radius,radius,radius,radius,radius,radius,radius};
			case TOP:
				return new float[] {radius,radius,radius,radius,0,0,0,0};
			default:
				return new float[] {0,0,0,0,0,0,0,0};
			}
		}
	}
}
