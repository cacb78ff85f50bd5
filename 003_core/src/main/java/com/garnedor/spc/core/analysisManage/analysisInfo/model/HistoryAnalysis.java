package com.garnedor.spc.core.analysisManage.analysisInfo.model;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

/**
 * 历史分析基本信息：MongoDB 文档，id 即历史分析主键，与 HistoryResult 及历史数据源共用。
 */
@Data
@Document(collection = "SPC_HISTORY_ANALYSIS")
public class HistoryAnalysis {

    @Id
    private String id;

    /**
     * 分析图基本信息（分析实体 JSON）
     */
    private String chartBaseInfo;

    /**
     * 判异规则（规则列表 JSON）
     */
    private String judgmentRuleInfo;

    /**
     * 告警对象（告警对象列表 JSON）
     */
    private String warnObject;
}
