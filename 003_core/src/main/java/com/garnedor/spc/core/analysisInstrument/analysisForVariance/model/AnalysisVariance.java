/*
 * Maps one row of SPC_ANALYSIS_VARIANCE through MyBatis-Plus annotations, read and written through
 * AnalysisVarianceMapper. A row holds the analysis settings and computed values, linked to an
 * analysis instrument by id. Every column except the two ids, factorNumber and unUsedNumber is
 * stored as a String, so numbers are formatted before they are set and parsed after they are read.
 * Accessors are plain getters and setters with no logic.
 */
package com.garnedor.spc.core.analysisInstrument.analysisForVariance.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

@TableName("SPC_ANALYSIS_VARIANCE")
public class AnalysisVariance {
    private static final long serialVersionUID = 1L;

    /**
     * ASSIGN_ID makes MyBatis-Plus generate a numeric id on insert when this field is null; an id
     * that is already set is kept.
     */
    @TableId(value = "VARIANCE_ID", type = IdType.ASSIGN_ID)
    private Long varianceId;

    /**
     * No relation is declared; the link to the instrument is only this stored value.
     */
    @TableField("ANALYSIS_INSTRUMENT_ID")
    private Long analysisInstrumentId;


    @TableField("FACTOR")
    private String factor;

    /**
     * Primitive int, so an entity built without setting it writes 0. Because a primitive is never
     * null, MyBatis-Plus includes this column in every update by entity.
     */
    @TableField("FACTOR_NUMBER")
    private int factorNumber;

    /**
     * Free text; nothing here ties its content to factorNumber.
     */
    @TableField("FACTOR_VALUE")
    private String factorValue;

    @TableField("HOMOSCEDASTICITY")
    private String homoscedasticity;

    @TableField("CONFIDENCE_LEVEL")
    private String confidenceLevel;

    /**
     * Result columns such as this and the R-squared ones are text, so any rounding must be done
     * before they are set; the database stores the string as given.
     */
    @TableField("S_VALUE")
    private String sValue;

    @TableField("R_SQ")
    private String rSq;

    @TableField("R_SQ_ADJUST")
    private String rSqAdjust;

    @TableField("R_SQ_PREDICTION")
    private String rSqPrediction;

    @TableField("PSTDEV")
    private String pstdev;

    /**
     * The graph columns are plain strings whose format is decided by the code that fills them; the
     * mapping puts no length or shape on them here.
     */
    @TableField("INTERVAL_GRAPH")
    private String intervalGraph;

    @TableField("SINGLE_VALUE_GRAPH")
    private String singleValueGraph;

    @TableField("BOXPLOT_GRAPH")
    private String boxplotGraph;


    /**
     * Boxed Integer, so a null value stays null and default updates skip it, unlike factorNumber.
     */
    @TableField("UN_USED_NUMBER")
    private Integer unUsedNumber;

    public Long getVarianceId() {
        return varianceId;
    }

    public void setVarianceId(Long varianceId) {
        this.varianceId = varianceId;
    }

    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    public String getFactor() {
        return factor;
    }

    public void setFactor(String factor) {
        this.factor = factor;
    }

    public String getHomoscedasticity() {
        return homoscedasticity;
    }

    public void setHomoscedasticity(String homoscedasticity) {
        this.homoscedasticity = homoscedasticity;
    }

    public String getConfidenceLevel() {
        return confidenceLevel;
    }

    public void setConfidenceLevel(String confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    /**
     * Capitalised as getSValue while rSq uses getrSq; bean tools derive property names from these
     * accessors, so renaming either changes the property name they see.
     */
    public String getSValue() {
        return sValue;
    }

    public void setSValue(String sValue) {
        this.sValue = sValue;
    }

    /**
     * The lower-case letter after "get" matches the field name rSq exactly; the three R-squared
     * accessors all follow this pattern.
     */
    public String getrSq() {
        return rSq;
    }

    public void setrSq(String rSq) {
        this.rSq = rSq;
    }

    public String getrSqAdjust() {
        return rSqAdjust;
    }

    public void setrSqAdjust(String rSqAdjust) {
        this.rSqAdjust = rSqAdjust;
    }

    public String getrSqPrediction() {
        return rSqPrediction;
    }

    public void setrSqPrediction(String rSqPrediction) {
        this.rSqPrediction = rSqPrediction;
    }

    public String getPstdev() {
        return pstdev;
    }

    public void setPstdev(String pstdev) {
        this.pstdev = pstdev;
    }

    public String getIntervalGraph() {
        return intervalGraph;
    }

    public void setIntervalGraph(String intervalGraph) {
        this.intervalGraph = intervalGraph;
    }

    public String getSingleValueGraph() {
        return singleValueGraph;
    }

    public void setSingleValueGraph(String singleValueGraph) {
        this.singleValueGraph = singleValueGraph;
    }

    public String getBoxplotGraph() {
        return boxplotGraph;
    }

    public void setBoxplotGraph(String boxplotGraph) {
        this.boxplotGraph = boxplotGraph;
    }

    public int getFactorNumber() {
        return factorNumber;
    }

    public void setFactorNumber(int factorNumber) {
        this.factorNumber = factorNumber;
    }

    public String getFactorValue() {
        return factorValue;
    }

    public void setFactorValue(String factorValue) {
        this.factorValue = factorValue;
    }

    public Integer getUnUsedNumber() {
        return unUsedNumber;
    }

    public void setUnUsedNumber(Integer unUsedNumber) {
        this.unUsedNumber = unUsedNumber;
    }
}
