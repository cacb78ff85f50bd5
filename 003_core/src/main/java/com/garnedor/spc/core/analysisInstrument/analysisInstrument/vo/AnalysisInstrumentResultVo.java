/*
 * Carries the outcome of one instrument measurement analysis. It holds the identifying and
 * classification fields it shares with AnalysisInstrumentVo, a status and a result string, and one
 * slot for each kind of output named by the chart and result classes it imports. It is a plain
 * holder of getters and setters with no logic, so it enforces no rule about which slots are filled
 * together; whoever builds it decides that. Two pool lists tie the result back to its source data,
 * with PoolInfoVo pairing a pool data id with an import column.
 */
package com.garnedor.spc.core.analysisInstrument.analysisInstrument.vo;

import com.garnedor.spc.core.analysisInstrument.analysisForVariance.vo.AnalysisVarianceResultVO;
import com.garnedor.spc.core.analysisInstrument.causechart.model.CauseChart;
import com.garnedor.spc.core.analysisInstrument.histogram.model.HistogramChart;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.model.InstrumentBoxplot;
import com.garnedor.spc.core.analysisInstrument.paretochart.model.ParetoChart;
import com.garnedor.spc.core.analysisInstrument.scatterchart.model.ScatterChart;
import com.garnedor.spc.core.analysisInstrument.singlechart.model.SingleChart;
import com.garnedor.spc.core.analysisInstrument.tInspection.vo.AnalysisTInspectionResultVO;

import java.util.List;

/**
 * <p>
 * 仪器系统测量计算结果
 * </p>
 *
 */
public class AnalysisInstrumentResultVo {

    /**
     * Boxed Long, so it is null until set, and a caller that unboxes it must check for null first.
     */
    private Long analysisInstrumentId;

    private String analysisInstrumentName;

    /**
     * Held as a String although the analysis id is a Long, so ids of the two kinds cannot be
     * compared or swapped without conversion.
     */
    private String controlTypeId;

    private String typeNamePath;

    private String controlProjectId;

    private String controlProjectName;

    /**
     * The code and its label (the next field) are stored independently, and setting one never
     * updates the other, so whoever fills this object must set both; the same holds for sourceType
     * and sourceTypeLabel.
     */
    private String analysisToolType;

    private String analysisToolTypeLabel;

    private String sourceType;

    private String sourceTypeLabel;

    /**
     * Status and result are free-form strings in this class; no allowed values are defined or
     * checked here.
     */
    private String analysisStatus;

    private String analysisResult;

    /**
     * Each result or chart slot from here on may be null, and nothing here requires exactly one of
     * them to be set, so a reader must null-check the slot it needs rather than assume it was
     * filled.
     */
    private AnalysisTInspectionResultVO tInspectionResult;

    private AnalysisVarianceResultVO varianceResult;

    private ParetoChart paretoChart;

    private SingleChart singleChart;

    private ScatterChart scatterChart;

    private HistogramChart histogramChart;

    private CauseChart causeChart;

    /**
     * File id and file name are separate fields, and no link between them is enforced.
     */
    private Long fileId;

    private String fileName;

    private InstrumentBoxplot instrumentBoxplot;

    /**
     * Both pool lists are held by reference: their getters and setters neither copy nor wrap them,
     * so a caller that modifies a returned list changes this object's state.
     */
    private List<PoolInfoVo> poolInfoList;

    /**
     * Holds the same kind of id as each PoolInfoVo's poolDataId, but the class does not keep the
     * two lists in step or the same length.
     */
    private List<Long> poolDataIdList;

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    public String getAnalysisInstrumentName() {
        return analysisInstrumentName;
    }

    public void setAnalysisInstrumentName(String analysisInstrumentName) {
        this.analysisInstrumentName = analysisInstrumentName;
    }

    public String getControlTypeId() {
        return controlTypeId;
    }

    public void setControlTypeId(String controlTypeId) {
        this.controlTypeId = controlTypeId;
    }

    public String getTypeNamePath() {
        return typeNamePath;
    }

    public void setTypeNamePath(String typeNamePath) {
        this.typeNamePath = typeNamePath;
    }

    public String getControlProjectId() {
        return controlProjectId;
    }

    public void setControlProjectId(String controlProjectId) {
        this.controlProjectId = controlProjectId;
    }

    public String getControlProjectName() {
        return controlProjectName;
    }

    public void setControlProjectName(String controlProjectName) {
        this.controlProjectName = controlProjectName;
    }

    public String getAnalysisToolType() {
        return analysisToolType;
    }

    public void setAnalysisToolType(String analysisToolType) {
        this.analysisToolType = analysisToolType;
    }

    public String getAnalysisToolTypeLabel() {
        return analysisToolTypeLabel;
    }

    public void setAnalysisToolTypeLabel(String analysisToolTypeLabel) {
        this.analysisToolTypeLabel = analysisToolTypeLabel;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceTypeLabel() {
        return sourceTypeLabel;
    }

    public void setSourceTypeLabel(String sourceTypeLabel) {
        this.sourceTypeLabel = sourceTypeLabel;
    }

    public String getAnalysisStatus() {
        return analysisStatus;
    }

    public void setAnalysisStatus(String analysisStatus) {
        this.analysisStatus = analysisStatus;
    }

    public String getAnalysisResult() {
        return analysisResult;
    }

    public void setAnalysisResult(String analysisResult) {
        this.analysisResult = analysisResult;
    }

    /**
     * The accessor keeps the field's lowercase t right after get and set, so renaming it to the
     * usual capitalised form would change the property name that bean-introspecting tools derive
     * from it.
     */
    public AnalysisTInspectionResultVO gettInspectionResult() {
        return tInspectionResult;
    }

    public void settInspectionResult(AnalysisTInspectionResultVO tInspectionResult) {
        this.tInspectionResult = tInspectionResult;
    }

    public AnalysisVarianceResultVO getVarianceResult() {
        return varianceResult;
    }

    public void setVarianceResult(AnalysisVarianceResultVO varianceResult) {
        this.varianceResult = varianceResult;
    }

    public ParetoChart getParetoChart() {
        return paretoChart;
    }

    public void setParetoChart(ParetoChart paretoChart) {
        this.paretoChart = paretoChart;
    }

    public SingleChart getSingleChart() {
        return singleChart;
    }

    public void setSingleChart(SingleChart singleChart) {
        this.singleChart = singleChart;
    }

    public ScatterChart getScatterChart() {
        return scatterChart;
    }

    public void setScatterChart(ScatterChart scatterChart) {
        this.scatterChart = scatterChart;
    }

    public HistogramChart getHistogramChart() {
        return histogramChart;
    }

    public void setHistogramChart(HistogramChart histogramChart) {
        this.histogramChart = histogramChart;
    }

    public CauseChart getCauseChart() {
        return causeChart;
    }

    public void setCauseChart(CauseChart causeChart) {
        this.causeChart = causeChart;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public InstrumentBoxplot getInstrumentBoxplot() {
        return instrumentBoxplot;
    }

    public void setInstrumentBoxplot(InstrumentBoxplot instrumentBoxplot) {
        this.instrumentBoxplot = instrumentBoxplot;
    }

    public List<PoolInfoVo> getPoolInfoList() {
        return poolInfoList;
    }

    public void setPoolInfoList(List<PoolInfoVo> poolInfoList) {
        this.poolInfoList = poolInfoList;
    }

    public List<Long> getPoolDataIdList() {
        return poolDataIdList;
    }

    public void setPoolDataIdList(List<Long> poolDataIdList) {
        this.poolDataIdList = poolDataIdList;
    }
}
