/*
 * Maps one single-value chart record onto the SPC_SINGLE_CHART table through MyBatis-Plus
 * annotations. SINGLE_ID is the key column, and each other field is bound to its named column,
 * with ApiModelProperty labels documenting the fields for Swagger. The row links to an analysis
 * instrument by ID and stores the chosen variables, the confidence level, the chart result and the
 * reference lines, all as text. List and numeric values from the request therefore have to be
 * turned into strings before they are saved.
 */
package com.garnedor.spc.core.analysisInstrument.singlechart.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import org.apache.ibatis.type.Alias;

/**
 * 单值图
 *
 */
@Alias("analysisInstrument.singlechart.SingleChart")
@TableName("SPC_SINGLE_CHART")
public class SingleChart implements BaseEntity {

    /**
     * Fixed serial version; changing it makes instances serialized earlier fail to deserialize
     * under Java serialization.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 单值图ID
     */
    @ApiModelProperty("单值图ID")
    @TableId("SINGLE_ID")
    private Long singleId;

    /**
     * 分析工具ID
     */
    @ApiModelProperty("分析工具ID")
    @TableField("ANALYSIS_INSTRUMENT_ID")
    private Long analysisInstrumentId;

    /**
     * 连续变量
     */
    @ApiModelProperty("连续变量")
    @TableField("CONTINUOUS_VARIABLE")
    private String continuousVariable;

    /**
     * 类别变量
     */
    @ApiModelProperty("类别变量")
    @TableField("CATEGORICAL_VARIABLE")
    private String categoricalVariable;

    /**
     * 置信水平
     */
    @ApiModelProperty("置信水平")
    @TableField("CONFIDENCE_LEVEL")
    private String confidenceLevel;

    /**
     * 折线集合
     */
    @ApiModelProperty("折线集合")
    @TableField("SINGLE_RESULT")
    private String singleResult;

    /**
     * 参考线
     */
    @ApiModelProperty("参考线")
    @TableField("REFERENCE_LINES")
    private String referenceLines;

    public Long getSingleId() {
        return singleId;
    }

    public void setSingleId(Long singleId) {
        this.singleId = singleId;
    }

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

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

    public void setCategoricalVariable(String categoricalVariable) {
        this.categoricalVariable = categoricalVariable;
    }

    public String getConfidenceLevel() {
        return confidenceLevel;
    }

    public void setConfidenceLevel(String confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    /**
     * The whole chart result is held as one String in SINGLE_RESULT, and this getter returns it as
     * stored, with no parsing.
     */
    public String getSingleResult() {
        return singleResult;
    }

    public void setSingleResult(String singleResult) {
        this.singleResult = singleResult;
    }

    public String getReferenceLines() {
        return referenceLines;
    }

    /**
     * Reference lines are one String column here, even though the DTO sends them as a list of
     * integers.
     */
    public void setReferenceLines(String referenceLines) {
        this.referenceLines = referenceLines;
    }
}
