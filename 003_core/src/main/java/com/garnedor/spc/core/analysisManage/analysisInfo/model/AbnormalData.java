/*
 * Persistence model for one rule violation detected on a control chart. It records which analysis
 * and history run produced the violation, the point's position and the limits in force, and which
 * judgment rule fired. It also holds how the violation was later handled and by whom. The class
 * extends HussarBaseEntity and adds its own creatorName and lastEditorName columns.
 * abnormalSnapshotId is a String, like the id of the MongoDB AbnormalSnapshot document.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

import java.time.LocalDateTime;

/**
 * The class is mapped to table SPC_ABNORMAL_DATA. Every field is a wrapper or reference type, so
 * any column can come back as null. Callers must check before unboxing pointIndex, abnormalSort,
 * analysisId or handlerId.
 */
@TableName("SPC_ABNORMAL_DATA")
public class AbnormalData extends HussarBaseEntity {

    /**
     * The primary key is declared without an IdType. Key generation therefore follows whatever
     * global MyBatis-Plus id strategy applies, unlike FieldTypeCompareEntity, which uses
     * ASSIGN_ID.
     */
    @TableId("ABNORMAL_DATA_ID")
    private Long abnormalDataId;


    /**
     * 历史分析主键
     */
    @TableField("HISTORY_ANALYSIS_ID")
    private String historyAnalysisId;

    /**
     * 异常快照主键
     */
    @TableField("ABNORMAL_SNAPSHOT_ID")
    private String abnormalSnapshotId;

    /**
     *分析ID
     */
    @TableField("ANALYSIS_ID")
    private Long analysisId;

    /**
     *样本列ID
     */
    @TableField("ANALYSIS_DATA_SOURCE")
    private String analysisDataSource;

    /**
     * 异常数据编号
     */
    @TableField("ABNORMAL_NUM")
    private String abnormalNum;

    /**
     *异常集合中的序号
     */
    @TableField("ABNORMAL_SORT")
    private Integer abnormalSort;

    /**
     *异常点行号
     */
    @TableField("POINT_INDEX")
    private Integer pointIndex;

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
     * 规格上限
     */
    @TableField("USL")
    private String usl;

    /**
     *目标线
     */
    @TableField("SL")
    private String sl;

    /**
     *规格下限
     */
    @TableField("LSL")
    private String lsl;

    /**
     * 逻辑规则字典主键
     */
    @TableField("RULE_DICT_ID")
    private String ruleDictId;

    /**
     *异常原因
     */
    @TableField("ABNORMAL_REASON")
    private String abnormalReason;

    /**
     *判异原则解释
     */
    @TableField("JUDGMENT_RULE_EXPLAIN")
    private String judgmentRuleExplain;
    /**
     *判异原则ID
     */
    @TableField("RULE_EXPLAIN_KEY")
    private String ruleExplainKey;

    /**
     *是否预警
     */
    @TableField("IS_WARNING")
    private String isWarning;
    /**
     *处理状态
     */
    @TableField("HANDLE_STATE")
    private String handleState;

    /**
     *处理措施
     */
    @TableField("HANDLE_MEASURE")
    private String handleMeasure;

    /**
     *创建者名称
     */
    @TableField("CREATOR_NAME")
    private String creatorName;

    /**
     * 最后编辑者名称
     */
    @TableField("LAST_EDITOR_NAME")
    private String lastEditorName;

    /**
     * 处理人
     */
    @TableField("HANDLER_ID")
    private Long handlerId;

    /**
     * 处理人名称
     */
    @TableField("HANDLER_NAME")
    private String handlerName;

    /**
     * 处理时间
     */
    @TableField("HANDLE_TIME")
    private LocalDateTime handleTime;

    /**
     * 图表类型
     */
    @TableField("CHART_TYPE")
    private String chartType;

    /**
     * Stored as a String in column KLM_VALUE, like the limit columns.
     */
    @TableField("KLM_VALUE")
    private String klmValue;



    /**
     * The key is a Long, while historyAnalysisId and abnormalSnapshotId are Strings. Joins across
     * these keys must convert types.
     */
    public Long getAbnormalDataId() {
        return abnormalDataId;
    }

    public void setAbnormalDataId(Long abnormalDataId) {
        this.abnormalDataId = abnormalDataId;
    }

    public String getHistoryAnalysisId() {
        return historyAnalysisId;
    }

    public void setHistoryAnalysisId(String historyAnalysisId) {
        this.historyAnalysisId = historyAnalysisId;
    }

    public String getAbnormalSnapshotId() {
        return abnormalSnapshotId;
    }

    public void setAbnormalSnapshotId(String abnormalSnapshotId) {
        this.abnormalSnapshotId = abnormalSnapshotId;
    }

    public Long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

    /**
     * The sample column reference is held as a String, not as an AnalysisDataSource object.
     */
    public String getAnalysisDataSource() {
        return analysisDataSource;
    }

    public void setAnalysisDataSource(String analysisDataSource) {
        this.analysisDataSource = analysisDataSource;
    }

    public String getAbnormalNum() {
        return abnormalNum;
    }

    public void setAbnormalNum(String abnormalNum) {
        this.abnormalNum = abnormalNum;
    }

    public Integer getAbnormalSort() {
        return abnormalSort;
    }

    public void setAbnormalSort(Integer abnormalSort) {
        this.abnormalSort = abnormalSort;
    }

    /**
     * pointIndex gives the point's row on the chart, while abnormalSort is its position within the
     * collection of violations. The two numbers are independent.
     */
    public Integer getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(Integer pointIndex) {
        this.pointIndex = pointIndex;
    }

    /**
     * Control limits are stored as Strings. Callers must parse them before comparing a point
     * against UCL, CL or LCL.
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
     * Specification limits are kept as text, like the control limits. A missing limit shows as
     * null rather than as zero.
     */
    public String getUsl() {
        return usl;
    }

    public void setUsl(String usl) {
        this.usl = usl;
    }

    public String getSl() {
        return sl;
    }

    public void setSl(String sl) {
        this.sl = sl;
    }

    public String getLsl() {
        return lsl;
    }

    public void setLsl(String lsl) {
        this.lsl = lsl;
    }

    /**
     * The rule explanation text is set separately from ruleExplainKey and ruleDictId, so changing
     * a rule's key does not update text already stored.
     */
    public String getJudgmentRuleExplain() {
        return judgmentRuleExplain;
    }

    public void setJudgmentRuleExplain(String judgmentRuleExplain) {
        this.judgmentRuleExplain = judgmentRuleExplain;
    }

    /**
     * The warning flag is a String column, not a boolean. Comparisons must use the stored text
     * values.
     */
    public String getIsWarning() {
        return isWarning;
    }

    public void setIsWarning(String isWarning) {
        this.isWarning = isWarning;
    }

    /**
     * The handling state, measure, handler and time are filled in after detection and stay null
     * until someone handles the violation.
     */
    public String getHandleState() {
        return handleState;
    }

    public void setHandleState(String handleState) {
        this.handleState = handleState;
    }

    public String getHandleMeasure() {
        return handleMeasure;
    }

    public void setHandleMeasure(String handleMeasure) {
        this.handleMeasure = handleMeasure;
    }

    /**
     * The handler is stored as both an id and a name, so a renamed user keeps the old name on
     * existing rows.
     */
    public Long getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(Long handlerId) {
        this.handlerId = handlerId;
    }

    /**
     * Chart type is a String copied onto each violation, so rows can be filtered by chart without
     * joining ControlData.
     */
    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public LocalDateTime getHandleTime() {
        return handleTime;
    }

    public void setHandleTime(LocalDateTime handleTime) {
        this.handleTime = handleTime;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public String getLastEditorName() {
        return lastEditorName;
    }

    public void setLastEditorName(String lastEditorName) {
        this.lastEditorName = lastEditorName;
    }

    public String getRuleDictId() {
        return ruleDictId;
    }

    public void setRuleDictId(String ruleDictId) {
        this.ruleDictId = ruleDictId;
    }

    public String getAbnormalReason() {
        return abnormalReason;
    }

    public void setAbnormalReason(String abnormalReason) {
        this.abnormalReason = abnormalReason;
    }

    public String getRuleExplainKey() {
        return ruleExplainKey;
    }

    public void setRuleExplainKey(String ruleExplainKey) {
        this.ruleExplainKey = ruleExplainKey;
    }

    public String getKlmValue() {
        return klmValue;
    }

    public void setKlmValue(String klmValue) {
        this.klmValue = klmValue;
    }
}
