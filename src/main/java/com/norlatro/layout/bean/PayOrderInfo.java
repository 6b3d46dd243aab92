/*
 * Mutable request describing one payment: buyer, amount, order number, player, product, server and
 * an extra string. A caller fills it through setters. The copy constructor duplicates every field,
 * so the copy can be changed without touching the original.
 */
package com.norlatro.layout.bean;

public class PayOrderInfo {
    private String userName;
    private double amount;
    private String order;
    private String playerName;
    private String playerId;
    private String productName;
    private String serverNum;
    private String extra;

    /**
     * Empty order: every String field starts null and amount starts at 0.0 until the setters run.
     */
    public PayOrderInfo() {
    }

    /**
     * Copies all eight fields. Sharing the String references is harmless because strings are
     * immutable. Passing null throws NullPointerException.
     */
    public PayOrderInfo(PayOrderInfo info) {
        this.userName = info.userName;
        this.amount = info.amount;
        this.order = info.order;
        this.playerName = info.playerName;
        this.playerId = info.playerId;
        this.productName = info.productName;
        this.serverNum = info.serverNum;
        this.extra = info.extra;
    }

    public String getUserName() {
        return userName;
    }

    public double getAmount() {
        return amount;
    }

    public String getOrder() {
        return order;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getProductName() {
        return productName;
    }

    public String getServerNum() {
        return serverNum;
    }

    public String getExtra() {
        return extra;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setServerNum(String serverNum) {
        this.serverNum = serverNum;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
