/*
 * One feedback entry used by both list and detail results. The time is kept as a string rather
 * than a number, and revert is a plain boolean.
 */
package com.norlatro.layout.bean.servicecenter;

// 一条反馈：revert 为是否已回复，回复内容 revertContent 只在详情里给出
public class FeedbackRecordInfo {
    private int feedbackId;
    private String problemType;
    private String problemContent;
    private String feedbackTime;
    /**
     * Defaults to false when unset.
     */
    private boolean revert;
    private String revertContent;

    public int getFeedbackId() {
        return feedbackId;
    }

    public String getProblemType() {
        return problemType;
    }

    public String getProblemContent() {
        return problemContent;
    }

    public String getFeedbackTime() {
        return feedbackTime;
    }

    public boolean isRevert() {
        return revert;
    }

    public String getRevertContent() {
        return revertContent;
    }
}
