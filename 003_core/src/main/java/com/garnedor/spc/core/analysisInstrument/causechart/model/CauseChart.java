/*
 * MyBatis-Plus entity for table SPC_CAUSE_CHART, one row per fishbone chart result, used as the
 * type of CauseChartMapper and CauseChartService. CAUSE_ID is the primary key,
 * ANALYSIS_INSTRUMENT_ID ties the row to an analysis instrument, and CAUSE_RESULT holds the whole
 * result as one string column.
 */
package com.garnedor.spc.core.analysisInstrument.causechart.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import org.apache.ibatis.type.Alias;

/**
 * 实体类
 *
 */
@Alias("analysisInstrument.causechart.CauseChart")
@TableName("SPC_CAUSE_CHART")
public class CauseChart implements BaseEntity {

    /**
    * 序列化ID
    */
    private static final long serialVersionUID = 1L;

    /**
    * 主键
    */
    @ApiModelProperty(value = "鱼骨图ID")
    @TableId("CAUSE_ID")
    private Long  causeId;
    /**
     * 分析工具ID
     */
    @ApiModelProperty(value = "分析工具ID")
    @TableField("ANALYSIS_INSTRUMENT_ID")
    private Long  analysisInstrumentId;
    /**
     * 分析结果
     */
    @ApiModelProperty(value = "分析结果")
    @TableField("CAUSE_RESULT")
    private String causeResult;


    public Long getCauseId() {
        return causeId;
    }

    public void setCauseId(Long causeId) {
        this.causeId = causeId;
    }

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    /**
     * Only a plain id is stored; nothing here checks that the instrument exists.
     */
    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    public String getCauseResult() {
        return causeResult;
    }

    public void setCauseResult(String causeResult) {
        this.causeResult = causeResult;
    }
}
