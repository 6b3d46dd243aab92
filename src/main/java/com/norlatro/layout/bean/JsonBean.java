/*
 * Read-only holders for a province, its cities and each city's district names. The picker wheel
 * shows the province name through getPickerViewText, while the nested lists supply the next two
 * levels.
 */
package com.norlatro.layout.bean;

import com.yzleru.pickwheellibrary.pickview.IPickerViewData;

import java.util.List;

// 省市区数据（asset mixsdk_province）：省名、城市列表，城市含区列表
public class JsonBean implements IPickerViewData {
    private String name;
    private List<CityBean> cityList;

    /**
     * Null until filled, since the field has no initializer, so check before iterating.
     */
    public List<CityBean> getCityList() {
        return cityList;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
