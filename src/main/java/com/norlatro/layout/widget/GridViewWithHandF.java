/*
 * GridView that appends footer views after the adapter's items. setAdapter wraps the given adapter
 * in one that counts footers as extra positions. Positions below the adapter's count go to that
 * adapter, and the rest return the footer view itself. The footer list is read live by the wrapper
 * on every call.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/*
 *  可加底部视图的 GridView：setAdapter 时底部视图排在数据项之后
 */
public class GridViewWithHandF extends GridView {
    /**
     * Order of addition is order of display.
     */
    private final ArrayList<View> footers = new ArrayList<View>();

    public GridViewWithHandF(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View view) {
        footers.add(view);
    }

    public void removeFooterView(View view) {
        // Editing this list does not notify the grid; the wrapper sees the change on its next
        // call.
        footers.remove(view);
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        super.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // With 5 items and 2 footers the count is 7, and position 6 maps to footer 1.
                return adapter.getCount() + footers.size();
            }

            @Override
            public Object getItem(int position) {
                return position < adapter.getCount() ? adapter.getItem(position) : footers.get(position - adapter.getCount());
            }

            @Override
            public long getItemId(int position) {
                // Ids are just positions, so they are not stable across data changes.
                return position;
            }

            @Override
            public int getViewTypeCount() {
                // One extra view type, numbered after the adapter's own types, keeps footers out
                // of the recycling used for item rows.
                return adapter.getViewTypeCount() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                return position < adapter.getCount() ? adapter.getItemViewType(position) : adapter.getViewTypeCount();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is ignored for footers; each footer is always its own single view.
                return position < adapter.getCount() ? adapter.getView(position, convertView, parent) : footers.get(position - adapter.getCount());
            }
        });
    }
}
