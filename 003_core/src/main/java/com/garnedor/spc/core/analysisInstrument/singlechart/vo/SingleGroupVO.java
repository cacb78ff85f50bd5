/*
 * Pairs one outer x-axis label with the list of SingleResultVO results held under that group. Both
 * fields start null, and nothing checks them.
 */
package com.garnedor.spc.core.analysisInstrument.singlechart.vo;

import java.util.List;

public class SingleGroupVO {
    /**
     * 拼接后作为x轴
     */
    private String xOutsideValue;

    /**
     * 单组内结果集合
     */
    private List<SingleResultVO> singleResult;

    public String getXOutsideValue() {
        return xOutsideValue;
    }

    public void setXOutsideValue(String xOutsideValue) {
        this.xOutsideValue = xOutsideValue;
    }

    public List<SingleResultVO> getSingleResult() {
        return singleResult;
    }

    public void setSingleResult(List<SingleResultVO> singleResult) {
        this.singleResult = singleResult;
    }
}
