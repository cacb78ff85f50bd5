/*
 * Pairs two CoordinateVo values for a chart, one for a regression line and one for bias. Unlike
 * the other result objects here it carries no JsonInclude rule.
 */
package com.garnedor.spc.core.analysismsa.msalinear.vo;

import com.garnedor.spc.core.common.vo.CoordinateVo;

/**
 * <p>
 * 方差百分比的数据模型
 * </p>
 *
 */
public class VariationPercentageVo {

    /**
     * 回归线
     */
    private CoordinateVo line;

    /**
     * 偏倚
     */
    private CoordinateVo bias;

    public CoordinateVo getLine() {
        return line;
    }

    public void setLine(CoordinateVo line) {
        this.line = line;
    }

    public CoordinateVo getBias() {
        return bias;
    }

    public void setBias(CoordinateVo bias) {
        this.bias = bias;
    }

    public VariationPercentageVo() {
    }

    /**
     * The first argument becomes line, the second bias.
     */
    public VariationPercentageVo(CoordinateVo line, CoordinateVo bias) {
        this.line = line;
        this.bias = bias;
    }
}
