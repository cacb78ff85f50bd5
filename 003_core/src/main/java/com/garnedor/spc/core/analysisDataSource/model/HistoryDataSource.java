package com.garnedor.spc.core.analysisDataSource.model;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.Data;

/**
 * MongoDB document holding one chunk of the data source snapshot of a history analysis. The rows
 * are kept as one JSON array string in dataSource; the id is "historyAnalysisId_chunkIndex".
 */
@Data
@Document(collection = "SPC_HISTORY_DATA_SOURCE")
public class HistoryDataSource {

    @Id
    private String id;

    /**
     * 历史分析ID
     */
    private String historyAnalysisId;

    /**
     * 分析ID
     */
    private Long analysisId;

    /**
     * 分块序号，从1开始
     */
    private Integer chunkIndex;

    /**
     * 本块数据条数
     */
    private Integer dataCount;

    /**
     * 本块首条数据顺序
     */
    private Integer startDataSort;

    /**
     * 本块末条数据顺序
     */
    private Integer endDataSort;

    /**
     * 本块数据源（AnalysisDataSource 列表的 JSON）
     */
    private String dataSource;
}
