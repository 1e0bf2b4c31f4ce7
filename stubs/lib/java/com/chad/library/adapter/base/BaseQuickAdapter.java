// Stand-in for BRVAH's BaseQuickAdapter: a RecyclerView adapter that binds each item through convert().
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    private static final int HEADER_TYPE = -100;

    protected Context mContext;
    /** The shown rows (without the header). */
    List<T> mData;
    private final int mLayoutResId;
    private View mHeader;
    private OnItemClickListener mOnItemClickListener;
    private RequestLoadMoreListener mLoadMoreListener;
    private RecyclerView mLoadMoreView;
    private boolean mLoading;
    private boolean mLoadMoreEnd;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<>() : data;
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    /** View type of the item at this data index. */
    int itemType(int index) {
        return 0;
    }

    /** Layout inflated for this view type. */
    int layoutId(int viewType) {
        return mLayoutResId;
    }

    private int headerCount() {
        return mHeader == null ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return headerCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) return HEADER_TYPE;
        return itemType(position - headerCount());
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == HEADER_TYPE) {
            // The header sits in a fresh box each time, so a recreated holder never reuses an attached view.
            FrameLayout box = new FrameLayout(mContext);
            box.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (mHeader.getParent() != null) ((ViewGroup) mHeader.getParent()).removeView(mHeader);
            box.addView(mHeader, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return (K) new BaseViewHolder(box);
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId(viewType), parent, false);
        K holder = (K) new BaseViewHolder(view);
        view.setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition() - headerCount();
            if (mOnItemClickListener != null && position >= 0) mOnItemClickListener.onItemClick(this, v, position);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (position < headerCount()) return;
        int index = position - headerCount();
        convert(holder, mData.get(index));
        if (index == mData.size() - 1 && mLoadMoreListener != null && !mLoading && !mLoadMoreEnd) {
            mLoading = true;
            mLoadMoreView.post(() -> mLoadMoreListener.onLoadMoreRequested());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    /** Shows these rows in place of the current ones. */
    public void setNewData(List<T> data) {
        // Load-more state is left as it was, so after loadMoreEnd no further page is asked for.
        // BRVAH's setNewData re-enables loading more when a load-more listener is set.
        mData = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    /**
     * Only one header is kept, and a second call replaces the first. BRVAH stacks every added
     * header in one layout.
     */
    public void addHeaderView(View header) {
        mHeader = header;
        notifyDataSetChanged();
    }

    /** Shows the sub items of every expandable item right after it. */
    @SuppressWarnings("unchecked")
    public void expandAll() {
        List<T> shown = new ArrayList<>();
        for (T item : mData) {
            shown.add(item);
            if (item instanceof AbstractExpandableItem && !((AbstractExpandableItem<?>) item).isExpanded()) {
                AbstractExpandableItem<?> group = (AbstractExpandableItem<?>) item;
                group.setExpanded(true);
                for (Object sub : group.getSubItems()) shown.add((T) sub);
            }
        }
        mData = shown;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mLoadMoreView = recyclerView;
    }

    public void loadMoreComplete() {
        mLoading = false;
    }

    /** No more pages: the listener is not called again. */
    public void loadMoreEnd(boolean gone) {
        mLoading = false;
        mLoadMoreEnd = true;
    }
}
