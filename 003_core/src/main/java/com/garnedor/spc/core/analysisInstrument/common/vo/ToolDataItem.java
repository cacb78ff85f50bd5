/*
 * Represents one cell of tool data: it is placed by row (sort) and column, and carries its text
 * value, a type code and, optionally, the data pool row it came from.
 */
package com.garnedor.spc.core.analysisInstrument.common.vo;

/**
 * 分析工具数据项（数据源 toolDataItem 中的一格）
 */
public class ToolDataItem {

    /**
     * 行号（顺序）
     */
    private Integer sort;

    /**
     * 类型（0：数据行，1：系统行/标题）
     */
    private String type;

    /**
     * 值
     */
    private String value;

    /**
     * 列号
     */
    private Integer column;

    /**
     * 数据池数据id
     */
    private Long poolId;

    /**
     * The no-argument constructor leaves every field null, for code that builds the object first
     * and then fills it through the setters.
     */
    public ToolDataItem() {
    }

    public ToolDataItem(Integer sort, String type, String value, Integer column) {
        this.sort = sort;
        this.type = type;
        this.value = value;
        this.column = column;
    }

    /**
     * Delegates to the four-argument constructor and then sets poolId; building through the
     * four-argument form leaves poolId null.
     */
    public ToolDataItem(Integer sort, String type, String value, Integer column, Long poolId) {
        this(sort, type, value, column);
        this.poolId = poolId;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getColumn() {
        return column;
    }

    public void setColumn(Integer column) {
        this.column = column;
    }

    public Long getPoolId() {
        return poolId;
    }

    public void setPoolId(Long poolId) {
        this.poolId = poolId;
    }
}
