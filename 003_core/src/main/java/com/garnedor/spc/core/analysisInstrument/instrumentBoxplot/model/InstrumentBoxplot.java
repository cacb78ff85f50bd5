/*
 * MyBatis-Plus entity for table SPC_INSTRUMENT_BOXPLOT, read and written through
 * InstrumentBoxplotMapper and the IService methods. Each row ties one analysis instrument ID to a
 * continuous variable name and a categorical variable, and stores the boxplot result as text.
 * boxplotId is the primary key through @TableId; the other fields map by their @TableField column
 * names.
 */
package com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

/**
 * 比对箱线图数据表
 */
@TableName("SPC_INSTRUMENT_BOXPLOT")
public class InstrumentBoxplot implements BaseEntity {

    /**
     * 箱线图ID
     */
    @TableId("BOXPLOT_ID")
    private Long boxplotId;

    /**
     * 分析工具实例ID
     */
    @TableField("ANALYSIS_INSTRUMENT_ID")
    private Long analysisInstrumentId;

    /**
     * 连续变量
     */
    @TableField("CONTINUOUS_VARIABLE")
    private String continuousVariable;

    /**
     * 分类变量
     */
    @TableField("CATEGORICAL_VARIABLE")
    private String categoricalVariable;

    /**
     * 比对箱线图结果
     */
    @TableField("BOXPLOT_RESULT")
    private String boxplotResult;

    /**
     * Primary key column BOXPLOT_ID, which the mapper's by-ID operations use.
     */
    public Long getBoxplotId() {
        return boxplotId;
    }

    public void setBoxplotId(Long boxplotId) {
        this.boxplotId = boxplotId;
    }

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    /**
     * Long here but String in InstrumentBoxplotDto, so the two must be converted when linked.
     */
    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    public String getContinuousVariable() {
        return continuousVariable;
    }

    public void setContinuousVariable(String continuousVariable) {
        this.continuousVariable = continuousVariable;
    }

    public String getCategoricalVariable() {
        return categoricalVariable;
    }

    /**
     * A single String column, whereas the DTO sends categorical variables as a list.
     */
    public void setCategoricalVariable(String categoricalVariable) {
        this.categoricalVariable = categoricalVariable;
    }

    public String getBoxplotResult() {
        return boxplotResult;
    }

    /**
     * The result is kept as plain text; its layout is set by whoever writes it.
     */
    public void setBoxplotResult(String boxplotResult) {
        this.boxplotResult = boxplotResult;
    }
}
