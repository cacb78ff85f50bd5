/*
 * Pairs the id of an imported Excel file with the AnalysisDataSource objects parsed from it, using
 * plain accessors.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.vo;

import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;

import java.util.List;

/**
 * 文件导入Bean
 */
public class FileImportVO {

    /**
     * 文件id（excel文件的id）
     */
    private Long fileId;

    /**
     * 导入excel的分析项解析后的分析数据源对象List
     */
    private List<AnalysisDataSource> analysisDataSourceList;

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public List<AnalysisDataSource> getAnalysisDataSourceList() {
        return analysisDataSourceList;
    }

    public void setAnalysisDataSourceList(List<AnalysisDataSource> analysisDataSourceList) {
        this.analysisDataSourceList = analysisDataSourceList;
    }
}
