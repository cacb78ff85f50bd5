/*
 * Stores every result of a history analysis as one MongoDB document, each part as a JSON string:
 * up to three control charts, the box plot, the normality test, process capability and binomial
 * probabilities.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.model;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

/**
 * 历史分析结果：MongoDB 文档，id 与 HistoryAnalysis 相同，各结果以 JSON 字符串保存。
 */
@Data
@Document(collection = "SPC_HISTORY_RESULT")
public class HistoryResult {

    /**
     * Spring Data maps this field to the document's _id, and the value is shared with the matching
     * history analysis.
     */
    @Id
    private String id;

    /**
     * 第一张控制图数据
     */
    private String firstControlData;

    /**
     * 第二张控制图数据
     */
    private String secondControlData;

    /**
     * 第三张控制图数据（EWMA）
     */
    private String thirdControlData;

    /**
     * 箱线图数据
     */
    private String boxplotData;

    /**
     * 正态性检验数据
     */
    private String normalTestData;

    /**
     * 过程能力数据
     */
    private String processCapability;

    /**
     * 二项分布概率数据
     */
    private String binomialProbability;
}
