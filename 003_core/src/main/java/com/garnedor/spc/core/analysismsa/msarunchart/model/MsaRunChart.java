/*
 * Maps one row of table SPC_MSA_RUN_CHART through MyBatis-Plus. RUN_CHART_ID is the primary key
 * and ANALYSIS_MSA_ID links the row to its MSA analysis tool. Both the historical mean and the run
 * chart result data are stored as String fields. The class implements the platform BaseEntity and
 * exposes each column through getters and setters.
 */
package com.garnedor.spc.core.analysismsa.msarunchart.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import org.apache.ibatis.type.Alias;

/**
 * MSA运行图实体
 */
@Alias("analysisMsa.msarunchart.MsaRunChart")
@TableName("SPC_MSA_RUN_CHART")
public class MsaRunChart implements BaseEntity {

    /**
     * Fixed serialization version, so serialized instances stay compatible while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "RUN_CHART_ID")
    private Long runChartId;

    /**
     * MSA工具id
     */
    @ApiModelProperty(value = "MSA工具ID")
    @TableField(value = "ANALYSIS_MSA_ID")
    private Long analysisMsaId;

    /**
     * 历史均值
     */
    @ApiModelProperty(value = "历史均值")
    @TableField(value = "HISTORICAL_MEAN")
    private String historicalMean;

    /**
     * 运行图数据
     */
    @ApiModelProperty(value = "分析结果")
    @TableField(value = "RUN_DATA")
    private String runData;

    public Long getRunChartId() {
        return runChartId;
    }

    public void setRunChartId(Long runChartId) {
        this.runChartId = runChartId;
    }

    public Long getAnalysisMsaId() {
        return analysisMsaId;
    }

    public void setAnalysisMsaId(Long analysisMsaId) {
        this.analysisMsaId = analysisMsaId;
    }

    /**
     * Returned as a String, so callers that compute with the mean must parse it, for example into
     * the BigDecimal the run chart DTO uses.
     */
    public String getHistoricalMean() {
        return historicalMean;
    }

    public void setHistoricalMean(String historicalMean) {
        this.historicalMean = historicalMean;
    }

    public String getRunData() {
        return runData;
    }

    public void setRunData(String runData) {
        this.runData = runData;
    }
}
