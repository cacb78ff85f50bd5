/*
 * Holds one X/Y point of a scatter chart as two final BigDecimal values.
 */
package com.garnedor.spc.core.analysisInstrument.scatterchart.vo;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * 散点图数据点（X、Y），不可变
 */
public class ScatterItem {

    private final BigDecimal x;

    private final BigDecimal y;

    /**
     * JsonCreator lets Jackson build the object through this constructor, since the final fields
     * have no setters; a missing x or y arrives as null.
     */
    @JsonCreator
    public ScatterItem(@JsonProperty("x") BigDecimal x,
                       @JsonProperty("y") BigDecimal y) {
        this.x = x;
        this.y = y;
    }

    public BigDecimal getX() {
        return x;
    }

    public BigDecimal getY() {
        return y;
    }
}
