/*
 * Pairs an analysis id with a list of its data sources, as two private fields.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.dto;

import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;

import java.util.List;

public class AnalysisDto {

    private Long analysisId;

    private List<AnalysisDataSource> analysisDataSourceList;

}
