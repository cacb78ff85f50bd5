/*
 * Table record of the control limits and verdict for one chart type of an analysis. It holds UCL,
 * CL, LCL, a sigmaZ value, an analysis result and a judgment result, all as Strings. The class
 * extends no base entity and declares its own creator id, creator name and creation time. The
 * chartType text matches the field of the same name on AbnormalData, so a violation can be read
 * against the limits of its chart.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

/**
 * The class is mapped to SPC_CONTROL_DATA. Several rows can share one analysisId, one for each
 * chart type.
 */
@TableName("SPC_CONTROL_DATA")
public class ControlData{
    /**
     * The primary key is declared without an IdType, so key generation follows the global
     * MyBatis-Plus id strategy.
     */
    @TableId("CONTROL_ID")
    private Long controlId;

    /**
     *分析ID
     */
    @TableField("ANALYSIS_ID")
    private Long analysisId;

    /**
     *控制图类型id
     */
    @TableField("CHART_TYPE")
    private String chartType;


    /**
     * 控制上限
     */
    @TableField("UCL")
    private String ucl;

    /**
     *中心线
     */
    @TableField("CL")
    private String cl;

    /**
     *控制下限
     */
    @TableField("LCL")
    private String lcl;

    /**
     * sigmaZ(σz-T)
     */
    @TableField("SIGMA_Z")
    private String sigmaZ;

    /**
     *分析结果
     */
    @TableField("ANALYSIS_RESULT")
    private String analysisResult;

    /**
     *判定结果
     */
    @TableField("JUDGMENT_RESULT")
    private String judgmentResult;

    /**
     * 创建人ID
     */
    @TableField("CREATOR")
    private Long creator;

    /**
     * 创建人名称
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    /**
     * 创建时间
     */
    @TableField("CREATE_TIME")
    private LocalDateTime createTime;


    public Long getControlId() {
        return controlId;
    }

    public void setControlId(Long controlId) {
        this.controlId = controlId;
    }

    public Long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    /**
     * Limits are kept as text. Callers parse them before plotting or judging points, and an unset
     * limit is null rather than zero.
     */
    public String getUcl() {
        return ucl;
    }

    public void setUcl(String ucl) {
        this.ucl = ucl;
    }

    public String getCl() {
        return cl;
    }

    public void setCl(String cl) {
        this.cl = cl;
    }

    public String getLcl() {
        return lcl;
    }

    public void setLcl(String lcl) {
        this.lcl = lcl;
    }

    /**
     * The analysis result and judgment result are separate String columns that are set
     * independently.
     */
    public String getAnalysisResult() {
        return analysisResult;
    }

    public void setAnalysisResult(String analysisResult) {
        this.analysisResult = analysisResult;
    }

    public String getJudgmentResult() {
        return judgmentResult;
    }

    public void setJudgmentResult(String judgmentResult) {
        this.judgmentResult = judgmentResult;
    }

    /**
     * The audit fields are not filled automatically by this class and must be set before insert.
     */
    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    /**
     * sigmaZ is stored as a String in column SIGMA_Z, like the limits.
     */
    public String getSigmaZ() {
        return sigmaZ;
    }

    public void setSigmaZ(String sigmaZ) {
        this.sigmaZ = sigmaZ;
    }
}
