/*
 * Holds one page of message-center data: a total, a customer-service link, and a list of ban or
 * account-cancellation notices. Every field is read-only, so the object is only filled by
 * deserialization.
 */
package com.norlatro.layout.bean;

import java.util.List;

// 消息中心分页：禁言/注销通知（bannedStatus：3 永久禁言，4 注销未通过，5 注销通过，6 注销撤销，其他为限时禁言）与客服入口
public class BannedMessageBean {
    /**
     * The overall count, which is separate from the size of the current page list.
     */
    private int total;
    private CustomerService customerService;
    private List<BannedMessageInfo> bannedMessageInfoList;

    public int getTotal() {
        return total;
    }

    public CustomerService getCustomerService() {
        return customerService;
    }

    public List<BannedMessageInfo> getBannedMessageInfoList() {
        return bannedMessageInfoList;
    }

    /**
     * The link text and URL for the customer-service entry shown with the messages.
     */
    public static class CustomerService {
        private String linkName;
        private String urlLink;

        public String getLinkName() {
            return linkName;
        }

        public String getUrlLink() {
            return urlLink;
        }
    }

    public static class BannedMessageInfo {
        /**
         * Kept as a string, so checks have to compare text values such as "3".
         */
        private String bannedStatus;
        private String bannedTime;
        private String bannedReason;
        private String serviceName;
        private String roleName;
        private String expireTime;

        public String getBannedStatus() {
            return bannedStatus;
        }

        public String getBannedTime() {
            return bannedTime;
        }

        public String getBannedReason() {
            return bannedReason;
        }

        public String getServiceName() {
            return serviceName;
        }

        public String getRoleName() {
            return roleName;
        }

        public String getExpireTime() {
            return expireTime;
        }
    }
}
