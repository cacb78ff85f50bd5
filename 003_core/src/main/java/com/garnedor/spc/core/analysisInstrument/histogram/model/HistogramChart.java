/*
 * Maps one row of the SPC_HISTOGRAM_CHART table, linking an analysis record to the JSON text of
 * its histogram result. The service deletes any rows for an analysis id before inserting a new
 * one, then fills in the result by matching on that analysis id.
 */
package com.garnedor.spc.core.analysisInstrument.histogram.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import org.apache.ibatis.type.Alias;

/**
 * <p>
 * 直方图Model
 * </p>
 *
 */
@Alias("analysisInstrument.histogram.HistogramChart")
@TableName("SPC_HISTOGRAM_CHART")
public class HistogramChart implements BaseEntity {
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @TableId("HISTOGRA_ID")
    @ApiModelProperty("主键")
    private Long histograId;
    /**
     * 分析工具ID
     */
    @TableField("ANALYSIS_INSTRUMENT_ID")
    @ApiModelProperty("分析工具ID")
    private Long analysisInstrumentId;
    /**
     * 分析结果
     */
    @TableField("HISTOGRA_RESULT")
    @ApiModelProperty("分析结果")
    private String histograResult;

    public Long getHistograId() {
        return histograId;
    }

    public void setHistograId(Long histograId) {
        this.histograId = histograId;
    }

    /**
     * Rows are found and replaced by this id rather than by the primary key, so the service keeps
     * one row per analysis.
     */
    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    /**
     * Holds the serialized result map (raw values, axis name, mean, stdDev, n, bins, normalCurve)
     * and stays unset until an analysis succeeds.
     */
    public String getHistograResult() {
        return histograResult;
    }

    public void setHistograResult(String histograResult) {
        this.histograResult = histograResult;
    }
}
