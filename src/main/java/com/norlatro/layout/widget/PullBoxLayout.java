/*
 * Drop-down picker shown in a PopupWindow under an anchor view. setListData rebuilds one TextView
 * row per PullBoxInfo and highlights the selected one. Tapping a row dismisses the popup, then
 * reports that info and its index to the listener. isShow mirrors visibility: show sets it, and
 * the dismiss listener clears it however the popup closes.
 */
package com.norlatro.layout.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norlatro.layout.bean.PullBoxInfo;

import java.util.List;

/*
 *  下拉筛选框：在锚点下方弹出选项（选中项为蓝色），点选一项即关闭并回调 (该项, 位置)；
 *  focusable 为 false 时弹框不抢焦点，框外的点击（如再点一次筛选头）照常送达
 */
public class PullBoxLayout {
    /**
     * Public and written from two places; it reflects the last show or dismissal.
     */
    public boolean isShow;
    private final Context mContext;
    private final LinearLayout mItems;
    private final PopupWindow mPopup;
    /**
     * Must be set before any row is tapped, since the click handler calls it without a check.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void callback(PullBoxInfo info, int index);
    }

    public PullBoxLayout(Context context, boolean focusable) {
        mContext = context;
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.VERTICAL);
        mItems.setBackgroundColor(Color.WHITE);
        mPopup = new PopupWindow(mItems, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusable);
        mPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Also runs when the popup closes by an outside tap or the back key, not only
                // through dismiss().
                isShow = false;
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    // 选项按 list 重建；弹框与锚点同宽，每项高 itemHeight 像素
    public void setListData(final List<PullBoxInfo> list, int width, int itemHeight) {
        mItems.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final int index = i;
            TextView item = new TextView(mContext);
            item.setGravity(Gravity.CENTER);
            item.setText(list.get(i).getMessage());
            // Selected rows are blue, others dark gray.
            item.setTextColor(list.get(i).isSelect() ? 0xFF4894FF : 0xFF333333);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Reads the row from list at tap time, so the list passed in must still hold
                    // that index.
                    mListener.callback(list.get(index), index);
                }
            });
            mItems.addView(item, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        }
        // Width applies on the next show; an open popup keeps its size.
        mPopup.setWidth(width);
    }

    public void show(View anchor) {
        mPopup.showAsDropDown(anchor);
        // Set only after showAsDropDown returns.
        isShow = true;
    }

    public void dismiss() {
        mPopup.dismiss();
    }
}
