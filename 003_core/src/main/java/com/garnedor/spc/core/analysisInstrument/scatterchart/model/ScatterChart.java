/*
 * MyBatis-Plus entity for table SPC_SCATTER_CHART that stores one analysis result as a string
 * against an analysis instrument id. @TableId and @TableField map each field to its column, and
 * the alias lets MyBatis mapping files refer to the type by its qualified name.
 */
package com.garnedor.spc.core.analysisInstrument.scatterchart.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import org.apache.ibatis.type.Alias;

/**
 * 散点图实体类
 */
@Alias("analysisInstrument.scatterchart.ScatterChart")
@TableName("SPC_SCATTER_CHART")
public class ScatterChart implements BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @ApiModelProperty(value = "主键")
    @TableId("SCATTER_ID")
    private Long scatterId;

    /**
     * 分析工具ID
     */
    @ApiModelProperty(value = "分析工具ID")
    @TableField("ANALYSIS_INSTRUMENT_ID")
    private Long analysisInstrumentId;

    /**
     * 分析结果
     */
    @ApiModelProperty(value = "分析结果")
    @TableField("SCATTER_RESULT")
    private String scatterResult;

    public Long getScatterId() {
        return scatterId;
    }

    public void setScatterId(Long scatterId) {
        this.scatterId = scatterId;
    }

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    /**
     * The result is held as a plain string; nothing in this class parses it or checks its format.
     */
    public String getScatterResult() {
        return scatterResult;
    }

    public void setScatterResult(String scatterResult) {
        this.scatterResult = scatterResult;
    }
}
