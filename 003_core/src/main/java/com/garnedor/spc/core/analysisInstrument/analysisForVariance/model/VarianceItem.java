/*
 * Maps one row of SPC_VARIANCE_ITEM, a result line attached to an analysis through the ANALYSIS_ID
 * column. It holds a source label and its numeric results, all stored as strings, and is read and
 * written through VarianceItemMapper. Several rows may share one analysisId, and nothing here
 * limits how many.
 */
package com.garnedor.spc.core.analysisInstrument.analysisForVariance.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

@TableName("SPC_VARIANCE_ITEM")
public class VarianceItem {
    private static final long serialVersionUID = 1L;

    /**
     * ASSIGN_ID makes MyBatis-Plus generate the id on insert when the field is null.
     */
    @TableId(value = "ITEM_ID", type = IdType.ASSIGN_ID)
    private Long itemId;

    /**
     * Not declared as a foreign key, so deleting the parent row does nothing to its items through
     * this mapping.
     */
    @TableField("ANALYSIS_ID")
    private Long analysisId;

    @TableField("SOURCE")
    private String source;

    /**
     * Degrees of freedom are kept as text, in two columns.
     */
    @TableField("NUMERATOR_DF_VALUE")
    private String numeratorDfValue;

    @TableField("DENOMINATOR_DF_VALUE")
    private String denominatorDfValue;

    @TableField("ADJ_SS")
    private String adjSs;

    @TableField("ADJ_MS")
    private String adjMs;

    /**
     * Stored as text; its getter and setter are named getfValue and setfValue, keeping the field's
     * lower-case f.
     */
    @TableField("F_VALUE")
    private String fValue;

    /**
     * Same naming as fValue: the accessors are getpValue and setpValue.
     */
    @TableField("P_VALUE")
    private String pValue;

    public Long getAnalysisId() {
        return analysisId;
    }

    public void setAnalysisId(Long analysisId) {
        this.analysisId = analysisId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getNumeratorDfValue() {
        return numeratorDfValue;
    }

    public void setNumeratorDfValue(String numeratorDfValue) {
        this.numeratorDfValue = numeratorDfValue;
    }

    public String getDenominatorDfValue() {
        return denominatorDfValue;
    }

    public void setDenominatorDfValue(String denominatorDfValue) {
        this.denominatorDfValue = denominatorDfValue;
    }

    public String getAdjSs() {
        return adjSs;
    }

    public void setAdjSs(String adjSs) {
        this.adjSs = adjSs;
    }

    public String getAdjMs() {
        return adjMs;
    }

    public void setAdjMs(String adjMs) {
        this.adjMs = adjMs;
    }

    public String getfValue() {
        return fValue;
    }

    public void setfValue(String fValue) {
        this.fValue = fValue;
    }

    public String getpValue() {
        return pValue;
    }

    public void setpValue(String pValue) {
        this.pValue = pValue;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }
}
