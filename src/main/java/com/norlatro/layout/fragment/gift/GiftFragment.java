/*
 * Gift list fragment that builds a title bar plus a ListView in code, then posts the player
 * parameters to the gifts endpoint when its view is created. The reply is read as a list of maps,
 * and each map becomes one name and code line in a simple adapter; an error or an empty list shows
 * the matching placeholder instead. The request object is kept so onDetach can cancel it.
 */
package com.norlatro.layout.fragment.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pudding.resloader.ReflectResource;
import com.norlatro.layout.activity.Float$TransPluginActivity;
import com.norlatro.layout.base.BaseFragment2;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 礼包：列出玩家领到的礼包名与兑换码
 */
public class GiftFragment extends BaseFragment2 {
    private BaseRequest request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built in code: the named title-bar layout stacked above a ListView, and the
        // whole layout becomes mContentView before initBaseView.
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(ReflectResource.getInstance(getContext()).getLayoutView("mixsdk_view_title_bar"));
        final ListView listView = new ListView(getContext());
        layout.addView(listView);
        mContentView = layout;
        initBaseView();
        setTitleText("礼包");
        setBackOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Float$TransPluginActivity) getActivity()).goChildFragmentBack();
            }
        });

        // The player parameters are the whole request body; nothing is added for this list.
        TreeMap<String, String> params = BaseRequest.playerParams();
        showLoading();
        request = new BaseRequest(getContext());
        // ArrayList.class asks for the reply as a raw list, which the callback casts back and
        // reads as maps.
        request.post("mix/float/gifts", params, ArrayList.class, new ActionCallBack() {
            @Override
            public void onActionResult(int code, Object data) {
                // The loading state is cleared before any of the three outcomes is shown.
                hideEmptyLayout();
                // Any code other than 1 shows the network error state, whatever data holds.
                if (code != 1) {
                    showNetError();
                } else if (((ArrayList) data).isEmpty()) {
                    showNoData("暂无礼包", null);
                } else {
                    ArrayList<String> lines = new ArrayList<String>();
                    for (Object gift : (ArrayList) data) {
                        // Missing keys print as "null"; for example, a gift map without "code"
                        // gives a line ending in "：null".
                        lines.add(((Map) gift).get("name") + "：" + ((Map) gift).get("code"));
                    }
                    listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, lines));
                }
            }
        });
        return mContentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the post started in onCreateView, which is kept in request for this purpose.
        request.cancel();
    }
}
