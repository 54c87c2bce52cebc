// Stand-in for the Handmark pull-to-refresh library (PullToRefreshBase): the refreshable view between two labels; a pull past an edge calls the listener.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final Label header;
	private final Label footer;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new Label(context);
		footer = new Label(context);
		refreshableView = createRefreshableView(context, attrs);
		refreshableView.setId(View.NO_ID);
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		return new ILoadingLayout() {
			@Override
			public void setPullLabel(CharSequence label) {
				if (includeStart) header.pull = label;
				if (includeEnd) footer.pull = label;
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				if (includeStart) header.refreshing = label;
				if (includeEnd) footer.refreshing = label;
			}

			@Override
			public void setReleaseLabel(CharSequence label) {
				if (includeStart) header.release = label;
				if (includeEnd) footer.release = label;
			}
		};
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (!refreshing && action != MotionEvent.ACTION_POINTER_DOWN && action != MotionEvent.ACTION_POINTER_UP) {
			pull(ev.getY() - downY, action);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void pull(float dy, int action) {
		Label label = null;
		if (dy > 0 && !refreshableView.canScrollVertically(-1)) {
			label = header;
		} else if (dy < 0 && !refreshableView.canScrollVertically(1)) {
			label = footer;
		}
		header.setVisibility(label == header && action == MotionEvent.ACTION_MOVE ? VISIBLE : GONE);
		footer.setVisibility(label == footer && action == MotionEvent.ACTION_MOVE ? VISIBLE : GONE);
		if (label == null) {
			return;
		}
		boolean far = Math.abs(dy) > 60 * getResources().getDisplayMetrics().density;
		if (action == MotionEvent.ACTION_MOVE) {
			label.setText(far ? label.release : label.pull);
		} else if (action == MotionEvent.ACTION_UP && far && listener != null) {
			refreshing = true;
			label.setText(label.refreshing);
			label.setVisibility(VISIBLE);
			if (label == header) {
				listener.onPullDownToRefresh(this);
			} else {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	private static class Label extends TextView {
		CharSequence pull = "", refreshing = "", release = "";

		Label(Context context) {
			super(context);
			setGravity(android.view.Gravity.CENTER);
			int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
			setPadding(0, pad, 0, pad);
			setVisibility(GONE);
		}
	}
}
