/*
 * Pairs two Long ids that are returned together: the id of the gauge R&R analysis tool and the id
 * of its repeatability and reproducibility record. Both are null until set.
 */
package com.garnedor.spc.core.analysismsa.msarr.vo;

/**
 * 量具重复性与再现性分析工具id和量具重复性与再现性信息id vo
 */
public class MsaRrResultVO {

    /**
     * 量具重复性与再现性分析工具id
     */
    private Long analysisMsaId;

    /**
     * 量具重复性与再现性信息id
     */
    private Long rrId;

    public Long getAnalysisMsaId() {
        return analysisMsaId;
    }

    public void setAnalysisMsaId(Long analysisMsaId) {
        this.analysisMsaId = analysisMsaId;
    }

    public Long getRrId() {
        return rrId;
    }

    public void setRrId(Long rrId) {
        this.rrId = rrId;
    }
}
