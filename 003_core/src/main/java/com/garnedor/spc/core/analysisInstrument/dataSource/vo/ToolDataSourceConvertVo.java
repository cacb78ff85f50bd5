/*
 * Plain mutable holder pairing a data value with a first and a second continuous variable and a
 * sort position. Every field is a String except the boxed Integer dataSort, and no conversion
 * happens inside, so values come back exactly as they were set.
 */
package com.garnedor.spc.core.analysisInstrument.dataSource.vo;

/**
 * 数据转换对象
 */
public class ToolDataSourceConvertVo {

    /**
     * 数据
     */
    private String dataValue;

    /**
     * 第一连续变量
     */
    private String firstContinuousVariable;

    /**
     * 第二连续变量
     */
    private String secondContinuousVariable;

    /**
     * 顺序
     */
    private Integer dataSort;

    public String getDataValue() {
        return dataValue;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public String getFirstContinuousVariable() {
        return firstContinuousVariable;
    }

    public void setFirstContinuousVariable(String firstContinuousVariable) {
        this.firstContinuousVariable = firstContinuousVariable;
    }

    public String getSecondContinuousVariable() {
        return secondContinuousVariable;
    }

    public void setSecondContinuousVariable(String secondContinuousVariable) {
        this.secondContinuousVariable = secondContinuousVariable;
    }

    /**
     * Boxed, so this returns null if no sort order was set.
     */
    public Integer getDataSort() {
        return dataSort;
    }

    public void setDataSort(Integer dataSort) {
        this.dataSort = dataSort;
    }
}
