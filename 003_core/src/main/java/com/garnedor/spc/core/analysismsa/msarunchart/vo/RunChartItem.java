/*
 * Holds one run-chart point: its key, its product name, its individual value and its moving range.
 * The first three are final and are set only by the constructor, which Jackson also uses to build
 * the point from the matching v, o, m and t keys.
 */
package com.garnedor.spc.core.analysismsa.msarunchart.vo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * 点信息
 *
 */
public class RunChartItem {
    /**
     * 播放点名称
     */
    private final String v;
    /**
     * 产品名称
     */
    private final String o;
    /**
     * 单值图数据
     */
    private final BigDecimal m;
    /**
     * 移动极差数据
     */
    private BigDecimal t;

    @JsonCreator
    public RunChartItem(
            @JsonProperty("v") String v,
            @JsonProperty("o") String o,
            @JsonProperty("m") BigDecimal m,
            @JsonProperty("t") BigDecimal t) {
        this.v = v;
        this.o = o;
        this.m = m;
        this.t = t;
    }

    public String getV() {
        return v;
    }

    public String getO() {
        return o;
    }

    public BigDecimal getM() {
        return m;
    }

    public BigDecimal getT() {
        return t;
    }

    /**
     * The moving range is the only field that can change after construction.
     */
    public void setT(BigDecimal t) {
        this.t = t;
    }
}
