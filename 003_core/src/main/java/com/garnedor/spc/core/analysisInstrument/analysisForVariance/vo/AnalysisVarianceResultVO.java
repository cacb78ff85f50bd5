/*
 * Carries the full stored result of one variance analysis back to a caller as a single object: the
 * analysis record itself plus its mean rows and its variance rows.
 */
package com.garnedor.spc.core.analysisInstrument.analysisForVariance.vo;

import com.garnedor.spc.core.analysisInstrument.analysisForVariance.model.AnalysisVariance;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.model.VarianceItem;
import com.garnedor.spc.core.analysisInstrument.tInspection.model.MeanItem;

import java.util.List;

public class AnalysisVarianceResultVO {

    private AnalysisVariance analysisVariance;

    /**
     * Reuses the MeanItem type from the tInspection package rather than a type of its own.
     */
    private List<MeanItem> meanItemList;

    /**
     * Both lists stay null until set, since nothing in this class initialises them.
     */
    private List<VarianceItem> varianceItemList;

    public AnalysisVariance getAnalysisVariance() {
        return analysisVariance;
    }

    public void setAnalysisVariance(AnalysisVariance analysisVariance) {
        this.analysisVariance = analysisVariance;
    }

    public List<MeanItem> getMeanItemList() {
        return meanItemList;
    }

    public void setMeanItemList(List<MeanItem> meanItemList) {
        this.meanItemList = meanItemList;
    }

    public List<VarianceItem> getVarianceItemList() {
        return varianceItemList;
    }

    public void setVarianceItemList(List<VarianceItem> varianceItemList) {
        this.varianceItemList = varianceItemList;
    }
}
