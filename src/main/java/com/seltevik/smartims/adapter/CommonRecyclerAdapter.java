/*
 * A generic RecyclerView adapter: one layout is inflated for every row and wrapped in the shared
 * ViewHolder, and each position's item goes to the subclass's convert. The data list is never
 * null. Subclasses decide which view invokes the click listener.
 */
package com.seltevik.smartims.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    /**
     * Never null after construction. setDatas keeps the caller's list itself, so the caller's
     * later changes show only after a notify call.
     */
    protected List<T> mDatas;
    protected Context mContext;
    protected LayoutInflater mInflater;
    private int mLayoutId;
    /**
     * The base class never calls it; it may be null until setOnItemClickListener is called.
     */
    protected OnItemClickListener mOnItemClickListener;

    /**
     * Item click callback.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public CommonRecyclerAdapter(Context context, List<T> datas, int layoutId) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        setDatas(datas);
        mLayoutId = layoutId;
    }

    public void setDatas(List<T> datas) {
        if (datas == null) {
            mDatas = new ArrayList<>();
        } else {
            mDatas = datas;
        }
    }

    public void addItem(T item) {
        // Each add refreshes every row through notifyDataSetChanged.
        mDatas.add(item);
        notifyDataSetChanged();
    }

    /**
     * Items are appended to the stored list, which is the caller's own list.
     */
    public void addItems(List<T> datas) {
        // A null list throws NullPointerException from addAll.
        this.mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    public void updateData(List<T> datas) {
        // A null list becomes a new empty list, which clears all rows.
        setDatas(datas);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        View view = mInflater.inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        convert(holder, mDatas.get(position));
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public abstract void convert(ViewHolder holder, T t);

}
