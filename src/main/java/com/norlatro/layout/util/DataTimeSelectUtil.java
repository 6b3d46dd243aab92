/*
 * Shows two bottom-sheet picker dialogs, a three-level province/city/district chooser and a
 * year-month-day date chooser, and reports each choice to SelectCallback as a hyphen-joined
 * string. Address data is read from the "mixsdk_province" JSON asset on a worker thread. A Handler
 * on the constructing thread receives what=1 to start that thread, what=2 when the lists are
 * filled and what=3 when parsing fails. showCityPicker only builds its dialog after message 2 has
 * set dataReady, so startLoading has to be called first; the date picker needs no preloading.
 */
package com.norlatro.layout.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pudding.resloader.ReflectResource;
import com.pudding.toast.ToastUtils;
import com.norlatro.layout.bean.JsonBean;
import com.norlatro.layout.bean.ScreenType;
import com.norlatro.layout.constant.GlobalConfig;
import com.yzleru.pickwheellibrary.pickview.builder.OptionsPickerBuilder;
import com.yzleru.pickwheellibrary.pickview.builder.TimePickerBuilder;
import com.yzleru.pickwheellibrary.pickview.listener.CustomListener;
import com.yzleru.pickwheellibrary.pickview.listener.OnOptionsSelectListener;
import com.yzleru.pickwheellibrary.pickview.listener.OnTimeSelectListener;
import com.yzleru.pickwheellibrary.pickview.view.OptionsPickerView;
import com.yzleru.pickwheellibrary.pickview.view.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class DataTimeSelectUtil {

    /**
     * Index i of provinces lines up with index i of cities and districts. cities.get(i) holds the
     * city names of province i, and districts.get(i).get(j) holds the area names of city j in that
     * province. All three are filled by loadCityData and handed to the picker together.
     */
    private List<JsonBean> provinces = new ArrayList<>();//省
    private ArrayList<ArrayList<String>> cities = new ArrayList<>();//市
    private ArrayList<ArrayList<ArrayList<String>>> districts = new ArrayList<>(); //区
    /**
     * Kept in a field so the custom confirm and cancel buttons can call returnData and dismiss on
     * the picker that was built around them; timePicker below works the same way.
     */
    OptionsPickerView cityPicker;
    private Handler mHandler;
    Context mContext;
    /**
     * Set only on the Handler thread, by message 2. Until then showCityPicker shows a waiting
     * toast.
     */
    private boolean dataReady;
    TimePickerView timePicker;

    SelectCallback callback;
    /**
     * Becomes non-null once the load has started, so repeated startLoading calls start at most one
     * worker thread per instance.
     */
    private Thread loadThread;


    public DataTimeSelectUtil(Context context){
        // Handler() binds to the Looper of the thread running the constructor, so the constructor
        // must run on a thread with a Looper, usually the main thread. Messages sent from the
        // worker thread are then handled on that thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        if (loadThread==null){
                            loadThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    loadCityData();
                                }
                            });
                            loadThread.start();
                        }
                        break;
                    case 2:
                        // Each instance's showCityPicker waits for its own lists to load.
                        dataReady = true;
                        break;
                    case 3:
                        ToastUtils.show("(MIXSDK)数据初始化失败！");
                        break;
                }
            }
        };

        mContext = context;
    }

    /**
     * 创建选择城市dialog
     */
    private void createCityPicker(){
        // Landscape screens get the _land layout variant, which is looked up by name through
        // ReflectResource.
        String layout;
        if (GlobalConfig.screenType == ScreenType.SCREEN_LAND){
            layout = "mixsdk_dialog_select_address_new_land";
        }else {
            layout = "mixsdk_dialog_select_address_new";
        }

        cityPicker = new OptionsPickerBuilder(mContext, new OnOptionsSelectListener() {

            // options1 to options3 are the selected province, city and district positions. For
            // positions 0,1,2 the text is province 0's name, then city 1 of it, then area 2 of
            // that city, joined by "-". A level whose list is empty contributes "". A city without
            // areas holds a single "" entry, so the result then ends in a bare hyphen, as in
            // "P-C-".
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置

                String tx = (provinces.size() > 0 ?
                        provinces.get(options1).getPickerViewText()
                        : "")
                        +
                        "-" +
                        (cities.size() > 0
                                && cities.get(options1).size() > 0 ?
                                cities.get(options1).get(options2) : "") +
                        "-" +
                        (cities.size() > 0
                                && districts.get(options1).size() > 0
                                && districts.get(options1).get(options2).size() > 0 ?
                                districts.get(options1).get(options2).get(options3) : "");
                // The callback is optional; without one the selection is dropped.
                if (callback != null){
                    callback.selectAddress(tx);
                }
            }
        }).setLayoutRes(ReflectResource.getInstance(mContext).getLayoutId(layout), new CustomListener() {
            @Override
            public void customLayout(View v) {

                TextView tvSubmit = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v,"mixsdk_id_btn_confirm");
                TextView tvCancel = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v,"mixsdk_id_btn_cancel");

                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData makes the picker call onOptionsSelect with the current wheel
                        // positions, and dismiss comes after it so the choice is reported before
                        // the dialog closes.
                        cityPicker.returnData();
                        cityPicker.dismiss();
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cityPicker.dismiss();
                    }
                });

            }
        })
                .isDialog(true)
                .setTitleText("城市选择")
                .setLineSpacingMultiplier(2.0f)
                .setDividerColor(Color.TRANSPARENT)

                .setTextColorOut(Color.parseColor("#999999"))
                .setTextColorCenter(Color.parseColor("#4D4D4D"))

                .build();
        // When a dialog exists, its container is stretched to full width at the bottom with no
        // side margins. The window slides in from the bottom, dims what lies behind it to 0.3 and
        // keeps the soft keyboard hidden.
        Dialog dialog = cityPicker.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            cityPicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(ReflectResource.getInstance(mContext).getAnimId("mixsdk_anim_pickerview_slide_in_bottom"));//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
        // The lists are set after build and before show, so the wheels open on the data loaded
        // earlier. Each call builds a fresh dialog.
        cityPicker.setPicker(provinces, cities, districts);//三级选择器
        cityPicker.show();
    }

    /**
     * Runs on the worker thread. It parses the asset into provinces, walks each province's cities
     * to build the parallel cities and districts lists, and then posts message 2. A city with a
     * null or empty area list gets one "" entry, so every area list has at least one item for the
     * third wheel.
     */
    private void loadCityData(){
        //  获取json数据
        String jsonData  = new JsonAssetLoader().getJson(mContext,"mixsdk_province");
        //解析json数据
        ArrayList<JsonBean>  provinceList = parseJsonBeans(jsonData);
        this.provinces = provinceList;
        /**
         * 添加城市数据
         */
        for (int i=0;i<provinceList.size();i++){
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<ArrayList<String>> areaList = new ArrayList<>();
            for (int j=0;j<provinceList.get(i).getCityList().size();j++){
                cityList.add(provinceList.get(i).getCityList().get(j).getName());
                ArrayList<String> areas = new ArrayList<>();
                if (provinceList.get(i).getCityList().get(j).getArea() == null
                        || provinceList.get(i).getCityList().get(j).getArea().size() == 0) {
                    areas.add("");
                }else{
                    areas.addAll(provinceList.get(i).getCityList().get(j).getArea());
                }
                areaList.add(areas);
            }
            cities.add(cityList);
            districts.add(areaList);
        }

        // Message 2 is posted even after parseJsonBeans has posted message 3; in that case
        // provinces holds whatever entries were parsed before the error.
        mHandler.sendEmptyMessage(2);
    }

    // 解析json数据
    public ArrayList<JsonBean> parseJsonBeans(String json) {
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(json);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(3);
        }
        return detail;
    }

    /**
     * 时间选择dialog
     */
    public void showTimePicker(String birthday){

        String layout;
        if (GlobalConfig.screenType == ScreenType.SCREEN_LAND){
            layout = "mixsdk_dialog_select_time_new_land";
        }else {
            layout = "mixsdk_dialog_select_time_new";
        }

        Calendar selectedDate = Calendar.getInstance();

        // birthday is read as yyyy-MM-dd and sets the date the wheels open on; for example
        // "1990-05-20" opens on 20 May 1990.
        Date date = DateUtil.parseDate(birthday);

        selectedDate.setTime(date);
        // The wheels are limited to the range from 1 January 1950 through 31 December 2050.
        Calendar startDate = Calendar.getInstance();
        startDate.set(1950, Calendar.JANUARY, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(2050, Calendar.DECEMBER, 31);

        // Only the year, month and day wheels are shown, because setType turns hours, minutes and
        // seconds off. The chosen date is formatted back to yyyy-MM-dd in the default locale, so
        // selectTime receives the same string shape that birthday came in.
        timePicker = new TimePickerBuilder(mContext, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

                String time = simpleDateFormat.format(date);
                if (callback != null){
                    callback.selectTime(time);
                }
            }
        })
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(ReflectResource.getInstance(mContext).getLayoutId(layout), new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        TextView tvSubmit = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v,"mixsdk_id_btn_confirm");
                        TextView tvCancel = (TextView) ReflectResource.getInstance(mContext).getWidgetView(v,"mixsdk_id_btn_cancel");
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Same order as in the address picker: returnData reports to
                                // onTimeSelect, then the dialog closes.
                                timePicker.returnData();
                                timePicker.dismiss();
                            }
                        });
                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                timePicker.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .isCenterLabel(false)
                .setDividerColor(Color.TRANSPARENT)
                .setTextColorOut(Color.parseColor("#999999"))
                .setTextColorCenter(Color.parseColor("#4D4D4D"))
                .build();

        // Same bottom placement and window styling as the address dialog.
        Dialog dialog = timePicker.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            timePicker.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(ReflectResource.getInstance(mContext).getAnimId("mixsdk_anim_pickerview_slide_in_bottom"));//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
                dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        }
        timePicker.show();
    }

    public void setSelectCallback(SelectCallback callback){
        this.callback = callback;
    }

    public void startLoading(){
        // Only posts message 1; the load begins when the Handler processes that message. Later
        // calls start nothing new.
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Both methods receive formatted strings: selectAddress gets province-city-district and
     * selectTime gets yyyy-MM-dd.
     */
    public interface SelectCallback{
        void selectAddress(String address);
        void selectTime(String time);
    }

    /**
     * Checks dataReady instead of waiting, so an early call shows a toast and returns without
     * opening anything.
     */
    public void showCityPicker(){
        if (dataReady)
            createCityPicker();
        else
            ToastUtils.show("(MIXSDK)数据初始化中，稍后再试！");
    }

    public void destroy(){
        // A null token removes every queued message and callback, so no pending 1, 2 or 3 is
        // handled after this call.
        if (mHandler!=null)
            mHandler.removeCallbacksAndMessages(null);
    }

}
