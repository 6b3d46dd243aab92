package com.norlatro.layout.bean;

import java.io.Serializable;

// 预下单结果（issue 8 补充字段）
public class PreOrderInfo implements Serializable {
}
