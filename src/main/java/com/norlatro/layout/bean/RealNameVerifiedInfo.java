package com.norlatro.layout.bean;

// 实名状态（issue 7 补充字段）
public class RealNameVerifiedInfo {
}
