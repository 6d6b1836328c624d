// Stand-in for the maker's UI library grid with header and footer rows
// (com.quarelor.app.uilib.widget.HeaderGridView). Each header and footer is one full row of the grid
// (its view spans the row; the row's other cells are empty), data rows keep numColumns.
// Positions as its callers use them: the item click and long-click listeners get the index among
// the data items, and getItemAtPosition counts each header as one row (the callers add 1 for their
// one header), so getItemAtPosition(headerCount + index) is the data item at index.
package com.quarelor.app.uilib.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<View>();
    private final List<View> footers = new ArrayList<View>();
    private RowsAdapter rowsAdapter;
    // Set by setNumColumns, which GridView's constructor already calls: no initializer here.
    private int requestedColumns;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View v) {
        headers.add(new FullRowLayout(v));
        if (rowsAdapter != null) {
            rowsAdapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(View v) {
        footers.add(new FullRowLayout(v));
        if (rowsAdapter != null) {
            rowsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        requestedColumns = numColumns;
        super.setNumColumns(numColumns);
        if (rowsAdapter != null) {
            rowsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        rowsAdapter = adapter == null ? null : new RowsAdapter(adapter);
        super.setAdapter(rowsAdapter);
    }

    @Override
    public Object getItemAtPosition(int position) {
        if (rowsAdapter == null) {
            return null;
        }
        int index = position - headers.size();
        return index >= 0 && index < rowsAdapter.adapter.getCount() ? rowsAdapter.adapter.getItem(index) : null;
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listener.onItemClick(parent, view, position - headerCells(), id);
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return listener.onItemLongClick(parent, view, position - headerCells(), id);
            }
        });
    }

    private int columns() {
        int columns = requestedColumns > 0 ? requestedColumns : getNumColumns();
        return columns > 0 ? columns : 1;
    }

    private int headerCells() {
        return headers.size() * columns();
    }

    // Holds a header or footer and measures it as wide as the whole grid, so it spans its row.
    private class FullRowLayout extends FrameLayout {

        FullRowLayout(View content) {
            super(content.getContext());
            addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            if (width > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    // An empty cell of a header or footer row, or after the last data item before the footers;
    // as tall as the cell before it in its row.
    private static class EmptyCell extends View {

        EmptyCell(Context context) {
            super(context);
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewGroup parent = (ViewGroup) getParent();
            int index = parent == null ? -1 : parent.indexOfChild(this);
            int height = index > 0 ? parent.getChildAt(index - 1).getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    // The grid's own adapter: header rows, then the caller's items, then footer rows.
    private class RowsAdapter extends BaseAdapter {

        private final ListAdapter adapter;

        RowsAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        // The items plus, when footers follow, the empty cells that finish the last data row.
        private int dataCells() {
            int count = adapter.getCount();
            int columns = columns();
            if (footers.isEmpty() || count % columns == 0) {
                return count;
            }
            return count + columns - count % columns;
        }

        private int dataIndex(int position) {
            int index = position - headerCells();
            return index < adapter.getCount() ? index : -1;
        }

        @Override
        public int getCount() {
            return headerCells() + dataCells() + footers.size() * columns();
        }

        @Override
        public Object getItem(int position) {
            int index = dataIndex(position);
            return index >= 0 ? adapter.getItem(index) : null;
        }

        @Override
        public long getItemId(int position) {
            int index = dataIndex(position);
            return index >= 0 ? adapter.getItemId(index) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int index = dataIndex(position);
            return index >= 0 && adapter.isEnabled(index);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            int index = dataIndex(position);
            return index >= 0 ? adapter.getItemViewType(index) : ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int columns = columns();
            if (position < headerCells()) {
                return position % columns == 0 ? headers.get(position / columns) : new EmptyCell(getContext());
            }
            int index = dataIndex(position);
            if (index >= 0) {
                return adapter.getView(index, convertView, parent);
            }
            int footerCell = position - headerCells() - dataCells();
            if (footerCell < 0 || footerCell % columns != 0) {
                return new EmptyCell(getContext());
            }
            return footers.get(footerCell / columns);
        }
    }
}
