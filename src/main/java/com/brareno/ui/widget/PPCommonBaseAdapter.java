package com.brareno.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.util.PPLog;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.internal.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's list adapters. Each item row is inflated from the given layout and filled by
 * setItemContent.
 * <p>
 * While a next page is set with setPagingParam and an OnMoreListener is set, the list ends with a
 * "more" row. Tapping it asks the listener for that page and shows a progress until the page
 * arrives through a MoreApiCallback.
 */
public abstract class PPCommonBaseAdapter<T> extends ArrayAdapter<T> implements PPListAdapter {

	private static final int VIEW_TYPE_ITEM = 0;
	private static final int VIEW_TYPE_MORE = 1;

	protected final LayoutInflater layoutInflater;
	final int layoutRes;

	PagingParam pagingParam;
	OnMoreListener onMoreListener;
	/** True from a tap on the more row until its page has arrived. */
	boolean loadingMore = false;

	/** Views that are shown only while the adapter has items. */
	final List<View> emptyGoneViews = new ArrayList<View>();

	public PPCommonBaseAdapter(Context context, int layoutRes) {
		super(context, layoutRes);
		this.layoutRes = layoutRes;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Fills a row view, new or recycled, with the item at position.
	 */
	protected abstract void setItemContent(int position, View view, T item);

	@Override
	public int getItemCount() {
		return super.getCount();
	}

	@Override
	public int getCount() {
		return super.getCount() + (hasMore() ? 1 : 0);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position < getItemCount() ? VIEW_TYPE_ITEM : VIEW_TYPE_MORE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position >= getItemCount()) {
			return getMoreView(convertView, parent);
		}
		View view = convertView;
		if (view == null) {
			view = layoutInflater.inflate(layoutRes, parent, false);
		}
		setItemContent(position, view, getItem(position));
		return view;
	}

	private View getMoreView(View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = layoutInflater.inflate(ResourceUtil.get_layout("pp_row_more"), parent, false);
		}
		view.findViewById(ResourceUtil.get_id("pp_row_more_tv")).setVisibility(loadingMore ? View.GONE : View.VISIBLE);
		view.findViewById(ResourceUtil.get_id("pp_row_more_loading")).setVisibility(loadingMore ? View.VISIBLE : View.GONE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loadingMore && hasMore()) {
					loadingMore = true;
					notifyDataSetChanged();
					onMoreListener.onMore(pagingParam);
				}
			}
		});
		return view;
	}

	private boolean hasMore() {
		return pagingParam != null && onMoreListener != null;
	}

	/**
	 * The page that the more row asks for, or null when there is no further page.
	 */
	public void setPagingParam(PagingParam pagingParam) {
		this.pagingParam = pagingParam;
	}

	public void setOnMoreListener(OnMoreListener onMoreListener) {
		this.onMoreListener = onMoreListener;
	}

	/**
	 * Redraws the rows, for example after an icon has arrived.
	 */
	public void requestInvalidate() {
		notifyDataSetChanged();
	}

	/**
	 * Keeps the list as high as all its rows, for a list inside a ScrollView. The height is set
	 * now and after every change of the data.
	 */
	public void setListViewHeightAutoChange(final ListView listView) {
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				fitHeight(listView);
			}
		});
		fitHeight(listView);
	}

	void fitHeight(ListView listView) {
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int count = getCount();
		int height = 0;
		for (int i = 0; i < count; i++) {
			View row = getView(i, null, listView);
			row.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += row.getMeasuredHeight();
		}
		if (count > 1) {
			height += listView.getDividerHeight() * (count - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (params != null) {
			params.height = height;
			listView.setLayoutParams(params);
		}
	}

	/**
	 * The view is gone while the adapter has no items, and visible otherwise.
	 */
	public void addEmptyGoneView(View view) {
		if (emptyGoneViews.isEmpty()) {
			registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					updateEmptyGoneViews();
				}
			});
		}
		emptyGoneViews.add(view);
		updateEmptyGoneViews();
	}

	void updateEmptyGoneViews() {
		int visibility = getItemCount() == 0 ? View.GONE : View.VISIBLE;
		for (View view : emptyGoneViews) {
			view.setVisibility(visibility);
		}
	}

	/**
	 * Receives a page asked for by the more row. addItem adds the page's items, then the next
	 * page, if any, becomes the paging parameter.
	 */
	public abstract class MoreApiCallback<E> extends ApiCallbackAdapter<PagingList<E>> {

		public abstract void addItem(List<E> list);

		@Override
		public void onSuccess(PagingList<E> result) {
			setNotifyOnChange(false);
			addItem(result.getList());
			setPagingParam(result.nextPageParam());
			loadingMore = false;
			notifyDataSetChanged();
		}

		/**
		 * The more row comes back, so the page can be asked for again.
		 */
		@Override
		public void onError(Throwable e) {
			PPLog.e("pplus_ui", "loading the next page failed", e);
			loadingMore = false;
			notifyDataSetChanged();
		}
	}
}
