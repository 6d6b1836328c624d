package com.book.trueway.chinatw.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A RecyclerView adapter of titled groups: each group shows a title row (the group key as text)
 * followed by its items. Subclasses create and bind the item rows.
 *
 * @param <G> the group key, shown as the group's title
 * @param <T> the item type
 */
public abstract class GroupRecyclerAdapter<G, T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    private Context mContext;
    protected LayoutInflater mInflater;

    /**
     * One entry per row: a group key for a title row, an item otherwise.
     */
    private List<Object> mRows = new ArrayList<>();
    private List<Boolean> mIsTitle = new ArrayList<>();

    public GroupRecyclerAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Shows the groups in the order of groups, each with its items from data.
     */
    public void resetGroups(LinkedHashMap<G, List<T>> data, List<G> groups) {
        mRows.clear();
        mIsTitle.clear();
        for (G group : groups) {
            mRows.add(group);
            mIsTitle.add(true);
            List<T> items = data.get(group);
            if (items != null) {
                for (T item : items) {
                    mRows.add(item);
                    mIsTitle.add(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    protected abstract RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType);

    /**
     * Binds an item row; position is the row's position in the whole list.
     */
    protected abstract void onBindViewHolder(RecyclerView.ViewHolder holder, T item, int position);

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mIsTitle.get(position) ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            TextView title = new TextView(mContext);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                    mContext.getResources().getDisplayMetrics());
            title.setPadding(2 * padding, padding, 2 * padding, padding);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            title.setTextColor(0xff333333);
            title.setBackgroundColor(0xffeeeeee);
            title.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            return new TitleViewHolder(title);
        }
        return onCreateDefaultViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).mTitle.setText(String.valueOf(mRows.get(position)));
        } else {
            onBindViewHolder(holder, (T) mRows.get(position), position);
        }
    }

    private static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;

        private TitleViewHolder(TextView itemView) {
            super(itemView);
            mTitle = itemView;
        }
    }
}
