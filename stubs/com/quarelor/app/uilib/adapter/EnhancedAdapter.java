// Stand-in for the maker's UI library list adapter (com.quarelor.app.uilib.adapter.EnhancedAdapter):
// a BaseAdapter over dataList. getView makes a row with newView when there is none to reuse and
// then fills it with bindView; subclasses write those two.
package com.quarelor.app.uilib.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class EnhancedAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> dataList = new ArrayList<T>();

    public EnhancedAdapter(Context context) {
        mContext = context;
    }

    public void addAll(List<T> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public void addItem(T item) {
        dataList.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(mContext, position, parent);
        }
        bindView(convertView, mContext, position);
        return convertView;
    }

    protected abstract View newView(Context context, int position, ViewGroup parent);

    protected abstract void bindView(View view, Context context, int position);
}
