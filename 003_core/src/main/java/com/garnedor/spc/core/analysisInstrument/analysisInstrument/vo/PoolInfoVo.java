/*
 * Pairs a pool data id with an import column number, as listed in AnalysisInstrumentResultVo's
 * poolInfoList; it implements BaseEntity while holding only these two nullable boxed fields.
 */
package com.garnedor.spc.core.analysisInstrument.analysisInstrument.vo;

import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

public class PoolInfoVo implements BaseEntity {

    private Long poolDataId;

    private Integer importColumn;

    public Long getPoolDataId() {
        return poolDataId;
    }

    public void setPoolDataId(Long poolDataId) {
        this.poolDataId = poolDataId;
    }

    public Integer getImportColumn() {
        return importColumn;
    }

    public void setImportColumn(Integer importColumn) {
        this.importColumn = importColumn;
    }
}
