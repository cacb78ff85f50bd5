/*
 * Carries the filters and field values for querying abnormal-data records, extending QueryDto
 * typed to AbnormalDataVo. AbnormalDataMapper receives it as the parameter named dto, and its
 * getters supply the values its statements read. Plain fields mirror the columns of one record,
 * list fields hold multi-value filters, and the trailing fields hold query terms such as
 * creation-time bounds and keyword patterns. Every method is a plain getter or setter, with no
 * checks, defaults or copying.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.dto;

import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AbnormalDataVo;
import com.garnedor.spc.core.common.dto.QueryDto;
import com.garnedor.spc.core.common.dto.TimeBody;

import java.time.LocalDateTime;
import java.util.List;

/**
 * 功能描述: 异常数据表 Dto
 */
public class AbnormalDataDto extends QueryDto<AbnormalDataVo> {
    /**
     * Free-text search term; no method here derives keywordPrefixLike or keywordFuzzyLike from it,
     * so each must be set on its own.
     */
    private String keyword;
    /**
     * Single type path, kept apart from typeNamePathList; neither is filled from the other.
     */
    private String typePath;
    /**
     * Type name paths to filter by; null and an empty list remain distinct states because nothing
     * here normalizes them.
     */
    private List<String>  typeNamePathList;
    /**
     * 异常数据表主键
     */
    private Long abnormalDataId;
    /**
     * Multi-id counterpart of abnormalDataId; both can be set at once, and nothing here reconciles
     * them.
     */
    private List<Long> abnormalDataIdList;
    /**
     * 历史分析编号
     */
    private String historyAnalysisId;
    /**
     * 异常快照引用（关联 Mongo 中异常快照文档）
     */
    private String abnormalSnapshotId;
    /**
     * 分析编号
     */
    private Long analysisId;
    /**
     * 控制图表类型
     */
    private String chartType;
    /**
     * 异常原因
     */
    private String abnormalReason;
    /**
     * 分析数据源
     */
    private String analysisDataSource;
    /**
     * 异常数据编号
     */
    private String abnormalNum;
    /**
     * 异常数据序号
     */
    private Integer abnormalSort;
    /**
     * UCL
     */
    private String ucl;
    /**
     * CL
     */
    private String cl;
    /**
     * LCL
     */
    private String lcl;
    /**
     * USL
     */
    private String usl;
    /**
     * SL
     */
    private String sl;
    /**
     * LSL
     */
    private String lsl;
    /**
     * 判异规则说明
     */
    private String judgmentRuleExplain;
    /**
     * Rule ids are stored exactly as given, so duplicate and null entries pass through unchanged.
     */
    private List<Long> judgmentRuleIdList;
    /**
     * 是否警告
     */
    private String isWarning;
    /**
     * Multi-value form of isWarning, held as strings like isWarning itself.
     */
    private List<String> isWarningStateList;
    /**
     * 处理状态
     */
    private String handleState;
    /**
     * Separate from handleStateList further down, with its own getter and setter, so filling one
     * list leaves the other null.
     */
    private List<String> handlerStateList;
    /**
     * 处理措施
     */
    private String handleMeasure;
    /**
     * 处理人id
     */
    private Long handlerId;
    /**
     * Handler ids to filter by; this is the list counterpart of handlerId and is also typed Long.
     */
    private List<Long> handlerList;
    /**
     * 处理人
     */
    private String handlerName;

    /**
     * Creator and last editor are held only as names, with no id fields beside them.
     */
    private String creatorName;

    /**
     * Creation time in TimeBody form; createTimeStartTime and createTimeEndExclusive are
     * LocalDateTime fields set separately, and nothing here converts between the two forms.
     */
    private TimeBody createTime;

    /**
     * Name only, like creatorName.
     */
    private String lastEditorName;

    /**
     * Handle states to filter by; handlerStateList above is a different field with the same
     * element type.
     */
    private List<String> handleStateList;

    /**
     * 异常场景
     */
    private String abnormalScenes;

    /**
     * Lower bound of a creation-time window; it stays null unless set, and it is never checked
     * against the end bound.
     */
    private LocalDateTime createTimeStartTime;
    /**
     * Upper bound paired with createTimeStartTime; nothing here ensures it falls after the start.
     */
    private LocalDateTime createTimeEndExclusive;
    /**
     * Same element type that listMatchedAnalysisIds returns, so that result can be stored here
     * directly.
     */
    private List<Long> analysisIdFilterList;
    /**
     * Boxed Boolean with three states, true, false and null when never set; unboxing a null value
     * throws NullPointerException.
     */
    private Boolean relationFilterApplied;
    /**
     * Prefix-pattern form of the keyword, set independently of keyword.
     */
    private String keywordPrefixLike;
    /**
     * Fuzzy-pattern form of the keyword, also set independently.
     */
    private String keywordFuzzyLike;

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
     * The control and specification limits are all held as strings, so nothing here parses them or
     * checks their range or order.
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
     * isWarning is a String, not a Boolean, so it holds whatever text the caller stores.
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

    public void setHandleState(String handleState) {
        this.handleState = handleState;
    }

    public String getHandleMeasure() {
        return handleMeasure;
    }

    public void setHandleMeasure(String handleMeasure) {
        this.handleMeasure = handleMeasure;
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

    /**
     * Returns handlerStateList, not handleStateList; the two getters differ by one syllable.
     */
    public List<String> getHandlerStateList() {
        return handlerStateList;
    }

    public void setHandlerStateList(List<String> handlerStateList) {
        this.handlerStateList = handlerStateList;
    }

    public List<Long> getHandlerList() {
        return handlerList;
    }

    public void setHandlerList(List<Long> handlerList) {
        this.handlerList = handlerList;
    }

    /**
     * Returns handleStateList, which is independent of handlerStateList.
     */
    public List<String> getHandleStateList() {
        return handleStateList;
    }

    public void setHandleStateList(List<String> handleStateList) {
        this.handleStateList = handleStateList;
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

    /**
     * Returns the TimeBody as stored; it has no link to the LocalDateTime bound fields.
     */
    public TimeBody getCreateTime() {
        return createTime;
    }

    public void setCreateTime(TimeBody createTime) {
        this.createTime = createTime;
    }

    public List<Long> getJudgmentRuleIdList() {
        return judgmentRuleIdList;
    }

    public void setJudgmentRuleIdList(List<Long> judgmentRuleIdList) {
        this.judgmentRuleIdList = judgmentRuleIdList;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTypePath() {
        return typePath;
    }

    public void setTypePath(String typePath) {
        this.typePath = typePath;
    }

    public List<Long> getAbnormalDataIdList() {
        return abnormalDataIdList;
    }

    /**
     * Stores the caller's list reference, so later changes to that list show through this DTO.
     */
    public void setAbnormalDataIdList(List<Long> abnormalDataIdList) {
        this.abnormalDataIdList = abnormalDataIdList;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getAbnormalReason() {
        return abnormalReason;
    }

    public void setAbnormalReason(String abnormalReason) {
        this.abnormalReason = abnormalReason;
    }

    public List<String> getTypeNamePathList() {
        return typeNamePathList;
    }

    public void setTypeNamePathList(List<String> typeNamePathList) {
        this.typeNamePathList = typeNamePathList;
    }

    public List<String> getIsWarningStateList() {
        return isWarningStateList;
    }

    public void setIsWarningStateList(List<String> isWarningStateList) {
        this.isWarningStateList = isWarningStateList;
    }

    public String getAbnormalScenes() {
        return abnormalScenes;
    }

    public void setAbnormalScenes(String abnormalScenes) {
        this.abnormalScenes = abnormalScenes;
    }

    public LocalDateTime getCreateTimeStartTime() {
        return createTimeStartTime;
    }

    public void setCreateTimeStartTime(LocalDateTime createTimeStartTime) {
        this.createTimeStartTime = createTimeStartTime;
    }

    /**
     * Returns the end bound as stored, possibly null when only a start was set.
     */
    public LocalDateTime getCreateTimeEndExclusive() {
        return createTimeEndExclusive;
    }

    public void setCreateTimeEndExclusive(LocalDateTime createTimeEndExclusive) {
        this.createTimeEndExclusive = createTimeEndExclusive;
    }

    public List<Long> getAnalysisIdFilterList() {
        return analysisIdFilterList;
    }

    public void setAnalysisIdFilterList(List<Long> analysisIdFilterList) {
        // Keeps the list reference as given; no copy is made.
        this.analysisIdFilterList = analysisIdFilterList;
    }

    /**
     * Returns the boxed value as stored, so callers must handle null before using it as a
     * condition.
     */
    public Boolean getRelationFilterApplied() {
        return relationFilterApplied;
    }

    public void setRelationFilterApplied(Boolean relationFilterApplied) {
        this.relationFilterApplied = relationFilterApplied;
    }

    public String getKeywordPrefixLike() {
        return keywordPrefixLike;
    }

    public void setKeywordPrefixLike(String keywordPrefixLike) {
        this.keywordPrefixLike = keywordPrefixLike;
    }

    public String getKeywordFuzzyLike() {
        return keywordFuzzyLike;
    }

    /**
     * Stored as given; no escaping or pattern building happens here.
     */
    public void setKeywordFuzzyLike(String keywordFuzzyLike) {
        this.keywordFuzzyLike = keywordFuzzyLike;
    }
}
