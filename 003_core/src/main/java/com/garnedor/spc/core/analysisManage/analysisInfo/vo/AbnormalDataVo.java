/*
 * Carries one abnormal data point together with the context needed to show and handle it. That
 * context is the analysis and history run it came from, its chart, control and specification
 * limits, the judgment rule text, the warning and handling state, and the related data source
 * samples. It adds these to whatever HussarBaseEntity defines and has only private fields with
 * getters and setters, with no validation or derived values. Limits and flags are kept as strings,
 * so parsing and interpretation fall to whoever reads them. The samples are held twice, as a JSON
 * string and as parsed lists, and the two are independent.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.vo;

import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;

import java.time.LocalDateTime;
import java.util.List;

/**
 * 异常数据(AbnormalData)表实体类
 */
public class AbnormalDataVo extends HussarBaseEntity {

    /**
     * 异常数据Id(发生异常的数据Id)
     */
    private Long abnormalDataId;
    /** 历史分析Id(选择分析项后生成的分析结果Id) */
    private String historyAnalysisId;
    /** 异常点快照Id（卡方检验可能发生多个异常点，一个id无法定位唯一的数据，需要用快照id查找,默认存null） */
    private String abnormalSnapshotId;
    /**
     * 分析项ID（用来溯源异常点来自哪个分析项目，该字段为“analysis”表id，默认存0）
     */
    private Long analysisId;

    /**
     * 图表类型
     */
    private String chartType;

    /**
     * Stays null until setAbnormalReason is called; nothing here derives it from the judgment rule
     * fields.
     */
    private String abnormalReason;

    /**
     * 图表类型Label
     */
    private String chartTypeLabel;

    /**
     * Held as a free String; no check limits it to known values.
     */
    private String analysisType;

    /**
     * 分析项目编码（来源analysis表）
     */
    private String analysisCode;
    /**
     * 分析项目名称（来源analysis表）
     */
    private String analysisName;

    /**
     * 控制项目Id（来源controlchart表）
     */
    private String controlProjectId;
    /**
     * 控制项目Name
     */
    private String controlProjectName;
    /**
     * 类型名称路径（来源analysis表）
     */
    private String typeNamePath;

    /**
     * 分析数据源值（当前分析数据源样本值数组的JSON字符串）
     */
    private String analysisDataSource;

    /**
     * Parsed data source rows, independent of the analysisDataSource JSON string, so setting one
     * never updates the other.
     */
    private List<AnalysisDataSource> analysisDataSourcesList;

    /**
     * Same element type as analysisDataSourcesList but a separate reference, set and read on its
     * own.
     */
    private List<AnalysisDataSource> sampleDataSourcesList;
    /**
     * 异常数据编号
     */
    private String abnormalNum;
    /**
     * 异常排序(第几个异常)
     */
    private Integer abnormalSort;
    /**
     * 点位索引（发生异常的点是哪个点）
     */
    private Integer pointIndex;
    /**
     * 控制限上限
     */
    private String ucl;
    /**
     * 中心线
     */
    private String cl;
    /**
     * 控制限下限
     */
    private String lcl;
    /**
     * 规范限上限（来源analysis表）
     */
    private String usl;
    /**
     * 中心线（来源analysis表）
     */
    private String sl;
    /**
     * 规范限下限（来源analysis表）
     */
    private String lsl;
    /**
     * 判异规则说明（未发生异常就存null）
     */
    private String judgmentRuleExplain;
    /**
     * 是否预警（是：1，否null）
     */
    private String isWarning;
    /**
     * 处理状态（已处理：1，未处理null）
     */
    private String handleState;
    /**
     * 处理措施
     */
    private String handleMeasure;

    /**
     * Handler id and name are separate fields; setting one does not fill the other.
     */
    private Long handlerId;

    private String handlerName;

    /**
     * LocalDateTime carries no time zone, so the handling time reads in whatever zone its writer
     * used.
     */
    private LocalDateTime handleTime;

    /**
     * Creator and last editor names are plain strings; this class does not fill them from any id.
     */
    private String creatorName;

    private String lastEditorName;

    /**
     * Data type is a free String with no checked set of values.
     */
    private String dataType;

    /**
     * Stored independently of judgmentRuleExplain; setting one does not change the other.
     */
    private String ruleExplainKey;

    /**
     * Stored as a String, like the limit fields.
     */
    private String klmValue;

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

    /**
     * Returns a Long, so null is still possible even though the field note gives 0 as the stored
     * default.
     */
    public Long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

    /**
     * Returns the JSON text as stored; nothing here parses it into the list fields.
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

    public Integer getPointIndex() {
        return pointIndex;
    }

    public void setPointIndex(Integer pointIndex) {
        this.pointIndex = pointIndex;
    }

    /**
     * Limits come back as text, so callers must parse them, and a null or non-numeric value only
     * surfaces there.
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
     * Specification limits are strings like the control limits, so comparing a limit with a point
     * needs parsing first.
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

    public String getJudgmentRuleExplain() {
        return judgmentRuleExplain;
    }

    public void setJudgmentRuleExplain(String judgmentRuleExplain) {
        this.judgmentRuleExplain = judgmentRuleExplain;
    }

    /**
     * Returns the raw flag, which the field note gives as "1" or null, so a null here means no
     * warning rather than a missing value.
     */
    public String getIsWarning() {
        return isWarning;
    }

    public void setIsWarning(String isWarning) {
        this.isWarning = isWarning;
    }

    public String getHandleState() {
        return handleState;
    }

    /**
     * Setting handleState does not set handlerId, handlerName or handleTime; each must be written
     * separately.
     */
    public void setHandleState(String handleState) {
        this.handleState = handleState;
    }

    public String getHandleMeasure() {
        return handleMeasure;
    }

    public void setHandleMeasure(String handleMeasure) {
        this.handleMeasure = handleMeasure;
    }

    public String getAnalysisCode() {
        return analysisCode;
    }

    public void setAnalysisCode(String analysisCode) {
        this.analysisCode = analysisCode;
    }

    public String getAnalysisName() {
        return analysisName;
    }

    public void setAnalysisName(String analysisName) {
        this.analysisName = analysisName;
    }

    public Long getHandlerId() {
        return handlerId;
    }

    public void setHandlerId(Long handlerId) {
        this.handlerId = handlerId;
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

    /**
     * Stores the time as given; no clock is read here, so the caller supplies the value.
     */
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

    public String getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(String analysisType) {
        this.analysisType = analysisType;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getChartTypeLabel() {
        return chartTypeLabel;
    }

    public void setChartTypeLabel(String chartTypeLabel) {
        this.chartTypeLabel = chartTypeLabel;
    }

    public String getControlProjectId() {
        return controlProjectId;
    }

    public void setControlProjectId(String controlProjectId) {
        this.controlProjectId = controlProjectId;
    }

    public String getControlProjectName() {
        return controlProjectName;
    }

    public void setControlProjectName(String controlProjectName) {
        this.controlProjectName = controlProjectName;
    }

    public String getTypeNamePath() {
        return typeNamePath;
    }

    public void setTypeNamePath(String typeNamePath) {
        this.typeNamePath = typeNamePath;
    }

    public String getAbnormalReason() {
        return abnormalReason;
    }

    public void setAbnormalReason(String abnormalReason) {
        this.abnormalReason = abnormalReason;
    }

    /**
     * Returns the stored list itself, not a copy, so edits through it change this object's state.
     */
    public List<AnalysisDataSource> getAnalysisDataSourcesList() {
        return analysisDataSourcesList;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through the getter.
     */
    public void setAnalysisDataSourcesList(List<AnalysisDataSource> analysisDataSourcesList) {
        this.analysisDataSourcesList = analysisDataSourcesList;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Also returns the live list reference rather than a copy.
     */
    public List<AnalysisDataSource> getSampleDataSourcesList() {
        return sampleDataSourcesList;
    }

    public void setSampleDataSourcesList(List<AnalysisDataSource> sampleDataSourcesList) {
        this.sampleDataSourcesList = sampleDataSourcesList;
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
