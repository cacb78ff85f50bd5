/*
 * Carries one boxplot analysis result back to the caller: the outlying and the non-outlying x
 * values, each held as a single String rather than a list, next to the grouped result object.
 */
package com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.vo;

import com.garnedor.spc.core.analysisManage.analysisTool.vo.BoxplotGroupVO;

/**
 * @ClassName BoxplotResultVo
 * @Description 箱形图分析结果专用的vo
 */
public class BoxplotResultVo {

    /**
     * 异常值
     */
    private String xOutsideValue;
    /**
     * 非异常值
     */
    private String xInsideValue;
    /**
     * 分组分析结果
     */
    private BoxplotGroupVO boxplotGroup;

    /**
     * The lowercase x after get keeps the JavaBeans property name as xOutsideValue, because
     * Introspector.decapitalize leaves a name whose first two letters are capitals unchanged.
     */
    public String getxOutsideValue() {
        return xOutsideValue;
    }

    public void setxOutsideValue(String xOutsideValue) {
        this.xOutsideValue = xOutsideValue;
    }

    public String getxInsideValue() {
        return xInsideValue;
    }

    public void setxInsideValue(String xInsideValue) {
        this.xInsideValue = xInsideValue;
    }

    public BoxplotGroupVO getBoxplotGroup() {
        return boxplotGroup;
    }

    public void setBoxplotGroup(BoxplotGroupVO boxplotGroup) {
        this.boxplotGroup = boxplotGroup;
    }
}
