/*
 * Filter for paging change-analysis records: it carries the paging values read through getCurrent
 * and getSize, plus an analysis id.
 */
package com.garnedor.spc.core.changeAnalysisRecord.dto;

import com.garnedor.spc.core.changeAnalysisRecord.model.ChangeAnalysisRecordEntity;
import com.garnedor.spc.core.common.dto.QueryDto;

/**
 * 变异分析记录数据查询数据传输类
 *
 */
public class ChangeAnalysisRecordQueryDto extends QueryDto<ChangeAnalysisRecordEntity> {

    /**
     * 变异分析ID
     */
    private Long analysisId;

    public Long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

}
