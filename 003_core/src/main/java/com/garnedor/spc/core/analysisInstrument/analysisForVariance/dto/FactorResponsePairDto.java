/*
 * Pairs one factor label with its numeric response and a sort position. Values are set once
 * through the constructor and, with no setters, can only be read afterwards.
 */
package com.garnedor.spc.core.analysisInstrument.analysisForVariance.dto;

import java.math.BigDecimal;

public class FactorResponsePairDto {
    /**
     * Boxed Integer, so it may be null; callers that sort by it must handle that case.
     */
    private Integer dataSort;

    private String factor;

    private BigDecimal response;

    // 构造函数
    public FactorResponsePairDto(Integer dataSort, String factor, BigDecimal response) {
        this.dataSort = dataSort;
        this.factor = factor;
        this.response = response;
    }

    // getter方法
    public Integer getDataSort() { return dataSort; }
    public String getFactor() { return factor; }
    public BigDecimal getResponse() { return response; }
}
