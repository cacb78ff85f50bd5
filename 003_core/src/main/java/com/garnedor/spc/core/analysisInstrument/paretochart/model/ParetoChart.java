/*
 * A MyBatis-Plus entity for table SPC_PARETO_CHART, with each field bound to a column by TableId
 * or TableField. Each row ties one analysis instrument id to a Pareto type and that analysis's
 * result.
 */
package com.garnedor.spc.core.analysisInstrument.paretochart.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import org.apache.ibatis.type.Alias;

/**
 * @desc 帕累托图实体类
 */

@Alias("analysisInstrument.paretochart.ParetoChart")
@TableName("SPC_PARETO_CHART")
public class ParetoChart implements BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The annotation gives no id type, so how new keys are produced follows the MyBatis-Plus
     * default configuration.
     */
    @ApiModelProperty("主键")
    @TableId("PARETO_ID")
    private Long paretoId;

    /**
     * 分析工具
     */
    @ApiModelProperty("分析工具ID")
    @TableField("ANALYSIS_INSTRUMENT_ID")
    private Long analysisInstrumentId;

    @ApiModelProperty("帕累托图类型")
    @TableField("PARETO_TYPE")
    private String paretoType;

    /**
     * The whole result sits in one text column, so it must be serialized to a String before saving
     * and parsed again after reading.
     */
    @ApiModelProperty("分析结果")
    @TableField("PARETO_RESULT")
    private String paretoResult;

    public Long getParetoId() {
        return paretoId;
    }

    public void setParetoId(Long paretoId) {
        this.paretoId = paretoId;
    }

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    public String getParetoType() {
        return paretoType;
    }

    public void setParetoType(String paretoType) {
        this.paretoType = paretoType;
    }

    public String getParetoResult() {
        return paretoResult;
    }

    public void setParetoResult(String paretoResult) {
        this.paretoResult = paretoResult;
    }
}
