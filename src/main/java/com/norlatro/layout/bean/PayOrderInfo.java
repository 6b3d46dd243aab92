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
}
