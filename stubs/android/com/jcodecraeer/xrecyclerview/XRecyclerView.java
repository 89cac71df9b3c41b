/*
 * Replacement for the XRecyclerView library's XRecyclerView: an androidx RecyclerView whose
 * adapter is wrapped with a refresh header row, the views given to addHeaderView and a footer row.
 * refresh() (or pulling the list down at its top and letting go) shows the header spinning and
 * calls LoadingListener.onRefresh; refreshComplete() hides it. When scrolling stops with the last
 * row in view, onLoadMore is called once until loadMoreComplete(); setNoMore(true) stops that and
 * the footer says so. The stand-in shows one plain spinner for every progress style number.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class XRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int TYPE_REFRESH = 10000, TYPE_FOOTER = 10001, TYPE_HEADER = 10002;

    private final ArrayList<View> headerViews = new ArrayList<>();
    private final LinearLayout refreshHeader, footer;
    private final ImageView arrow;
    private final ProgressBar refreshSpinner;
    private final TextView refreshText, footerText;
    private final ProgressBar footerSpinner;
    private LoadingListener loadingListener;
    private WrapAdapter wrapAdapter;
    private boolean pullRefreshEnabled = true, loadingMoreEnabled = true;
    private boolean refreshing, loadingMore, noMore;
    private float lastY = -1;
    private int pulled;

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeader = row(context);
        arrow = new ImageView(context);
        refreshSpinner = new ProgressBar(context);
        refreshText = new TextView(context);
        refreshHeader.addView(arrow);
        refreshHeader.addView(refreshSpinner);
        refreshHeader.addView(refreshText);
        footer = row(context);
        footerSpinner = new ProgressBar(context);
        footerText = new TextView(context);
        footer.addView(footerSpinner);
        footer.addView(footerText);
        showHeader();
        showFooter();
    }

    private static LinearLayout row(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    /**
     * The XRecyclerView library applies this style number to the loading animation in its refresh
     * header; this stub ignores the argument, so every style looks the same.
     */
    public void setRefreshProgressStyle(int style) {
        // One plain spinner stands for every style.
    }

    /**
     * The XRecyclerView library applies this style number to the loading animation in its
     * load-more footer; this stub ignores the argument.
     */
    public void setLoadingMoreProgressStyle(int style) {
        // One plain spinner stands for every style.
    }

    public void setArrowImageView(int resId) {
        arrow.setImageResource(resId);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        showFooter();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void refresh() {
        if (pullRefreshEnabled && loadingListener != null) {
            refreshing = true;
            showHeader();
            loadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        refreshing = false;
        showHeader();
        setNoMore(false);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        showFooter();
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        showFooter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || loadingListener == null || wrapAdapter == null
                || !loadingMoreEnabled || loadingMore || noMore || refreshing || getChildCount() == 0) {
            return;
        }
        int last = getChildAdapterPosition(getChildAt(getChildCount() - 1));
        if (last >= wrapAdapter.getItemCount() - 2) {
            loadingMore = true;
            showFooter();
            loadingListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (lastY == -1 || e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = e.getRawY();
        }
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int dy = (int) ((e.getRawY() - lastY) / 2);
            lastY = e.getRawY();
            if (pullRefreshEnabled && loadingListener != null && !refreshing
                    && !canScrollVertically(-1) && (dy > 0 || pulled > 0)) {
                pulled = Math.max(0, pulled + dy);
                showHeader();
                if (pulled > 0) {
                    return true;
                }
            }
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                || e.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            lastY = -1;
            boolean release = pulled > refreshHeight();
            pulled = 0;
            if (release) {
                refresh();
            } else {
                showHeader();
            }
        }
        return super.onTouchEvent(e);
    }

    private int refreshHeight() {
        return (int) (50 * getResources().getDisplayMetrics().density);
    }

    private void showHeader() {
        boolean pulling = pulled > 0 && !refreshing;
        arrow.setVisibility(pulling ? VISIBLE : GONE);
        refreshSpinner.setVisibility(refreshing ? VISIBLE : GONE);
        refreshText.setVisibility(pulling || refreshing ? VISIBLE : GONE);
        refreshText.setText(refreshing ? "正在刷新..." : pulled > refreshHeight() ? "释放立即刷新" : "下拉刷新");
        ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
        lp.height = pulling ? pulled : ViewGroup.LayoutParams.WRAP_CONTENT;
        refreshHeader.setLayoutParams(lp);
    }

    private void showFooter() {
        boolean show = loadingMoreEnabled && (loadingMore || noMore);
        footerSpinner.setVisibility(show && loadingMore ? VISIBLE : GONE);
        footerText.setVisibility(show ? VISIBLE : GONE);
        footerText.setText(noMore ? "没有更多了" : "正在加载...");
    }

    /** The app's adapter between the refresh header and header views above and the footer below. */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return 1 + headerViews.size() + adapter.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH;
            }
            if (position <= headerViews.size()) {
                return TYPE_HEADER + position - 1;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            return adapter.getItemViewType(position - 1 - headerViews.size());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_REFRESH) {
                view = refreshHeader;
            } else if (viewType == TYPE_FOOTER) {
                view = footer;
            } else if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
                view = headerViews.get(viewType - TYPE_HEADER);
            } else {
                return adapter.onCreateViewHolder(parent, viewType);
            }
            ViewHolder holder = new ViewHolder(view) {
            };
            holder.setIsRecyclable(false);
            return holder;
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int adapterPosition = position - 1 - headerViews.size();
            if (adapterPosition >= 0 && adapterPosition < adapter.getItemCount()) {
                adapter.onBindViewHolder(holder, adapterPosition);
            }
        }
    }
}
