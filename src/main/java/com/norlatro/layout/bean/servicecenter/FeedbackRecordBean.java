/*
 * Paged feedback list: the count plus the records for the current page. Either may be unset,
 * reading 0 or null.
 */
package com.norlatro.layout.bean.servicecenter;

import java.util.List;

// 反馈记录的一页：total 为符合筛选的记录总数
public class FeedbackRecordBean {
    private int total;
    private List<FeedbackRecordInfo> feedbackRecordInfoList;

    public int getTotal() {
        return total;
    }

    public List<FeedbackRecordInfo> getFeedbackRecordInfoList() {
        return feedbackRecordInfoList;
    }
}
