/*
 * Requests one page of the player's trade records between two times. The times are passed through
 * unchanged as strings, so callers must format them already, while page and page size are
 * converted to decimal strings here. BaseRequest parses a success into TradingCenterResponse.
 */
package com.norlatro.layout.request;

import android.content.Context;

import com.norlatro.layout.bean.response.TradingCenterResponse;
import com.norlatro.layout.callback.function.ActionCallBack;
import com.norlatro.layout.request.common.BaseRequest;

import java.util.TreeMap;

/*
 *  交易记录分页：startTime / endTime 为秒，回调 (1, TradingCenterResponse)，失败 (2, msg)
 */
public class TradingRecordRequest extends BaseRequest {

    public TradingRecordRequest(Context context) {
        super(context);
    }

    public void requestRecords(ActionCallBack callBack, String startTime, String endTime, int page, int pageSize) {
        TreeMap<String, String> params = BaseRequest.playerParams();
        params.put("start_time", startTime);
        params.put("end_time", endTime);
        params.put("page", String.valueOf(page));
        params.put("page_size", String.valueOf(pageSize));
        post("mix/trading/records", params, TradingCenterResponse.class, callBack);
    }
}
