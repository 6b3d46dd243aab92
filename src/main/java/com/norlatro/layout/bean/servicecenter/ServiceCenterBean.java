/*
 * Customer-service data: the service type decides how serviceTypeDesc is read, and FAQ categories
 * nest problem entries with their page addresses. All three classes implement Serializable so the
 * nested lists serialize together. SessionManager keeps one instance in its serviceInfo field.
 */
package com.norlatro.layout.bean.servicecenter;

import java.io.Serializable;
import java.util.List;

// 客服数据：serviceType "0" FAQ，"1" 在线客服网页，"2" 电子邮箱，"3" 二维码；serviceTypeDesc 为对应的在线客服地址/邮箱/二维码图片地址
public class ServiceCenterBean implements Serializable {
    /**
     * Stored as a string code, so compare with "0".equals(...) and so on. An unknown code matches
     * none of the listed kinds.
     */
    private String serviceType;
    private String serviceTypeDesc;
    private List<FaqInfo> faqInfoList;// FAQ 分类

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceTypeDesc() {
        return serviceTypeDesc;
    }

    public List<FaqInfo> getFaqInfoList() {
        return faqInfoList;
    }

    // FAQ 分类：分类名与其下的问题
    public static class FaqInfo implements Serializable {
        private String typeName;
        private List<ProblemInfo> problemInfoList;

        public String getTypeName() {
            return typeName;
        }

        public List<ProblemInfo> getProblemInfoList() {
            return problemInfoList;
        }
    }

    // 问题：标题与详情页地址
    public static class ProblemInfo implements Serializable {
        private String title;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}
