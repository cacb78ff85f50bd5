/*
 * Bundles one TInspection row with the list of MeanItem rows that belong to the same analysis,
 * forming the result returned by TInspectionService.analysisTInspectionResult.
 */
package com.garnedor.spc.core.analysisInstrument.tInspection.vo;

import com.garnedor.spc.core.analysisInstrument.tInspection.model.MeanItem;
import com.garnedor.spc.core.analysisInstrument.tInspection.model.TInspection;

import java.util.List;

/**
 * T检验分析结果输出VO
 */
public class AnalysisTInspectionResultVO {

    /**
     * T检验分析项
     */
    private TInspection tInspection;

    /**
     * 平均数相关项
     */
    private List<MeanItem> tInspectionItemList;


    /**
     * The lowercase t after get makes the bean property tInspection.
     */
    public TInspection gettInspection() {
        return tInspection;
    }

    public void settInspection(TInspection tInspection) {
        this.tInspection = tInspection;
    }

    /**
     * Null until set, so readers cannot assume an empty list.
     */
    public List<MeanItem> gettInspectionItemList() {
        return tInspectionItemList;
    }

    public void settInspectionItemList(List<MeanItem> tInspectionItemList) {
        this.tInspectionItemList = tInspectionItemList;
    }

}
