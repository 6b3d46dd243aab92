/*
 * Adapts a list of other games' exclusive-coin counts for a list or grid. Each cell is a centered
 * TextView built in code, with no layout file.
 */
package com.norlatro.layout.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norlatro.layout.bean.ExclusiveCoinInfo;

import java.util.ArrayList;

/*
 *  其他游戏专属币：每格显示游戏名与数量
 */
public class CoinListAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * The list is held by reference, so later changes to it need notifyDataSetChanged from the
     * owner.
     */
    private final ArrayList<ExclusiveCoinInfo> mList;

    public CoinListAdapter(Context context, ArrayList<ExclusiveCoinInfo> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views are cast to TextView, which holds only because this adapter creates every
        // cell it returns.
        TextView view = convertView != null ? (TextView) convertView : new TextView(mContext);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 20, 0, 20);
        // Two lines per cell: the game name over the coin count. For example, name "A" and count
        // 120 show as "A\n120".
        view.setText(mList.get(position).getGameName() + "\n" + mList.get(position).getCoinNum());
        return view;
    }
}
