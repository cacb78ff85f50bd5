/*
 * Holds one attribute agreement analysis result as a MyBatis-Plus entity mapped to table
 * SPC_MSA_ATTRIBUTE_AGREEMENT, with each field bound to the column named in its annotation. Apart
 * from the two Long ids, every field is a String. Numbers, flags and any structured result must
 * therefore be turned into text before a setter is called, and parsed back by whoever reads them.
 * The class has no logic of its own: each getter and setter reads or writes one field directly,
 * with no check, default or conversion.
 */
package com.garnedor.spc.core.analysismsa.msaattributeagreement.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

/**
 * msa属性一致性分析实体类
 */
@TableName("SPC_MSA_ATTRIBUTE_AGREEMENT")
public class MsaAttributeAgreement implements BaseEntity {

    /**
     * Primary key column ATTRIBUTE_AGREEMENT_ID. As a boxed Long it stays null on a new object
     * until something assigns it.
     */
    @TableId(value = "ATTRIBUTE_AGREEMENT_ID")
    private Long attributeAgreementId;

    /**
     * Long id stored in ANALYSIS_MSA_ID. Nothing in this class checks that it refers to an
     * existing row, so keeping that link correct is up to the code that sets it.
     */
    @TableField(value = "ANALYSIS_MSA_ID")
    private Long analysisMsaId;

    /**
     * Stored as free text; no allowed values are enforced here, so any label the caller passes is
     * written to STANDARD_ATTRIBUTE unchanged.
     */
    @TableField(value = "STANDARD_ATTRIBUTE")
    private String standardAttribute;

    /**
     * Kept as a string rather than an enum, so an unexpected category value is not rejected when
     * it is set.
     */
    @TableField(value = "ATTRIBUTE_DATA_CATEGORY")
    private String attributeDataCategory;

    /**
     * Held as text, so a value such as 95 or 0.95 is not parsed or range-checked here; whoever
     * computes with it must parse it first.
     */
    @TableField(value = "CONFIDENCE_LEVEL")
    private String confidenceLevel;

    /**
     * Like the other result columns, the kappa setting or value is text, and an empty or null
     * string is accepted as it is.
     */
    @TableField(value = "COHEN_KAPPA")
    private String cohenKappa;

    @TableField(value = "ASSESSMENT_DISAGREEMENT")
    private String assessmentDisagreement;

    /**
     * Stored as a string like every other non-id field; any on/off meaning must be agreed between
     * the code that writes it and the code that reads it.
     */
    @TableField(value = "COMPARISON_RESULTS_SHOW")
    private String comparisonResultsShow;

    /**
     * The input columns (appraisers, test size, standard, test result, samples) are all single
     * strings, so any list or table of inputs has to be packed into one text value before it is
     * set.
     */
    @TableField(value = "APPRAISERS")
    private String appraisers;

    @TableField(value = "TEST_SIZE")
    private String testSize;

    @TableField(value = "STANDARD")
    private String standard;

    @TableField(value = "TEST_RESULT")
    private String testResult;

    @TableField(value = "SAMPLES")
    private String samples;

    /**
     * First of four parallel groups of result columns, prefixed WITHIN_, EACH_STD_, BETWEEN_ and
     * ALL_STD_. Each group holds a consistency value plus Fleiss, Cohen and Kendall columns as
     * text. A field added to a group also needs a real column named in its TableField, or mapped
     * queries fail.
     */
    @TableField(value = "WITHIN_CONSISTENCY")
    private String withinConsistency;

    @TableField(value = "WITHIN_FLEISS")
    private String withinFleiss;

    @TableField(value = "WITHIN_COHEN")
    private String withinCohen;

    /**
     * This group and the BETWEEN_ group end in a KENDALL_CON column, while the EACH_STD_ and
     * ALL_STD_ groups end in KENDALL_CORR. Code that treats the four groups alike must pick the
     * right getter for each.
     */
    @TableField(value = "WITHIN_KENDALL_CON")
    private String withinKendallCon;

    /**
     * The EACH_STD_ group is the only one with an extra DISAGREEMENT column next to its
     * consistency value.
     */
    @TableField(value = "EACH_STD_CONSISTENCY")
    private String eachStdConsistency;

    @TableField(value = "EACH_STD_DISAGREEMENT")
    private String eachStdDisagreement;

    @TableField(value = "EACH_STD_FLEISS")
    private String eachStdFleiss;

    @TableField(value = "EACH_STD_COHEN")
    private String eachStdCohen;

    @TableField(value = "EACH_STD_KENDALL_CORR")
    private String eachStdKendallCorr;

    /**
     * The BETWEEN_ group has the same four columns as the WITHIN_ group, and shares no state with
     * it. Each value is set and read on its own.
     */
    @TableField(value = "BETWEEN_CONSISTENCY")
    private String betweenConsistency;

    @TableField(value = "BETWEEN_FLEISS")
    private String betweenFleiss;

    @TableField(value = "BETWEEN_COHEN")
    private String betweenCohen;

    @TableField(value = "BETWEEN_KENDALL_CON")
    private String betweenKendallCon;

    /**
     * The ALL_STD_ group mirrors EACH_STD_ without the disagreement column. Nothing here checks
     * that the four group values were produced from the same data.
     */
    @TableField(value = "ALL_STD_CONSISTENCY")
    private String allStdConsistency;

    @TableField(value = "ALL_STD_FLEISS")
    private String allStdFleiss;

    @TableField(value = "ALL_STD_COHEN")
    private String allStdCohen;

    @TableField(value = "ALL_STD_KENDALL_CORR")
    private String allStdKendallCorr;

    /**
     * Single text column for the whole mismatch summary, so a multi-row summary must be packed
     * into one string before it is set.
     */
    @TableField(value = "STD_MISMATCH_SUMMARY")
    private String stdMismatchSummary;

    /**
     * Stored beside stdKendallCorr and withinKendallCon respectively, but nothing in this class
     * ties a type value to its statistic, so the two are set independently.
     */
    @TableField(value = "STD_KENDALL_CORR_TYPE")
    private String stdKendallCorrType;

    @TableField(value = "WITHIN_KENDALL_CON_TYPE")
    private String withinKendallConType;


    public Long getAttributeAgreementId() {
        return attributeAgreementId;
    }

    public void setAttributeAgreementId(Long attributeAgreementId) {
        this.attributeAgreementId = attributeAgreementId;
    }

    public Long getAnalysisMsaId() {
        return analysisMsaId;
    }

    public void setAnalysisMsaId(Long analysisMsaId) {
        this.analysisMsaId = analysisMsaId;
    }

    public String getStandardAttribute() {
        return standardAttribute;
    }

    public void setStandardAttribute(String standardAttribute) {
        this.standardAttribute = standardAttribute;
    }

    public String getAttributeDataCategory() {
        return attributeDataCategory;
    }

    public void setAttributeDataCategory(String attributeDataCategory) {
        this.attributeDataCategory = attributeDataCategory;
    }

    public String getConfidenceLevel() {
        return confidenceLevel;
    }

    public void setConfidenceLevel(String confidenceLevel) {
        this.confidenceLevel = confidenceLevel;
    }

    public String getCohenKappa() {
        return cohenKappa;
    }

    public void setCohenKappa(String cohenKappa) {
        this.cohenKappa = cohenKappa;
    }

    public String getAssessmentDisagreement() {
        return assessmentDisagreement;
    }

    public void setAssessmentDisagreement(String assessmentDisagreement) {
        this.assessmentDisagreement = assessmentDisagreement;
    }

    public String getComparisonResultsShow() {
        return comparisonResultsShow;
    }

    public void setComparisonResultsShow(String comparisonResultsShow) {
        this.comparisonResultsShow = comparisonResultsShow;
    }

    public String getWithinConsistency() {
        return withinConsistency;
    }

    public void setWithinConsistency(String withinConsistency) {
        this.withinConsistency = withinConsistency;
    }

    public String getWithinFleiss() {
        return withinFleiss;
    }

    public void setWithinFleiss(String withinFleiss) {
        this.withinFleiss = withinFleiss;
    }

    public String getWithinCohen() {
        return withinCohen;
    }

    public void setWithinCohen(String withinCohen) {
        this.withinCohen = withinCohen;
    }

    public String getWithinKendallCon() {
        return withinKendallCon;
    }

    public void setWithinKendallCon(String withinKendallCon) {
        this.withinKendallCon = withinKendallCon;
    }

    public String getEachStdConsistency() {
        return eachStdConsistency;
    }

    public void setEachStdConsistency(String eachStdConsistency) {
        this.eachStdConsistency = eachStdConsistency;
    }

    public String getEachStdDisagreement() {
        return eachStdDisagreement;
    }

    public void setEachStdDisagreement(String eachStdDisagreement) {
        this.eachStdDisagreement = eachStdDisagreement;
    }

    public String getEachStdFleiss() {
        return eachStdFleiss;
    }

    public void setEachStdFleiss(String eachStdFleiss) {
        this.eachStdFleiss = eachStdFleiss;
    }

    public String getEachStdCohen() {
        return eachStdCohen;
    }

    public void setEachStdCohen(String eachStdCohen) {
        this.eachStdCohen = eachStdCohen;
    }

    public String getEachStdKendallCorr() {
        return eachStdKendallCorr;
    }

    public void setEachStdKendallCorr(String eachStdKendallCorr) {
        this.eachStdKendallCorr = eachStdKendallCorr;
    }

    public String getBetweenConsistency() {
        return betweenConsistency;
    }

    public void setBetweenConsistency(String betweenConsistency) {
        this.betweenConsistency = betweenConsistency;
    }

    public String getBetweenFleiss() {
        return betweenFleiss;
    }

    public void setBetweenFleiss(String betweenFleiss) {
        this.betweenFleiss = betweenFleiss;
    }

    public String getBetweenCohen() {
        return betweenCohen;
    }

    public void setBetweenCohen(String betweenCohen) {
        this.betweenCohen = betweenCohen;
    }

    public String getBetweenKendallCon() {
        return betweenKendallCon;
    }

    public void setBetweenKendallCon(String betweenKendallCon) {
        this.betweenKendallCon = betweenKendallCon;
    }

    public String getAllStdConsistency() {
        return allStdConsistency;
    }

    public void setAllStdConsistency(String allStdConsistency) {
        this.allStdConsistency = allStdConsistency;
    }

    public String getAllStdFleiss() {
        return allStdFleiss;
    }

    public void setAllStdFleiss(String allStdFleiss) {
        this.allStdFleiss = allStdFleiss;
    }

    public String getAllStdCohen() {
        return allStdCohen;
    }

    public void setAllStdCohen(String allStdCohen) {
        this.allStdCohen = allStdCohen;
    }

    public String getAllStdKendallCorr() {
        return allStdKendallCorr;
    }

    public void setAllStdKendallCorr(String allStdKendallCorr) {
        this.allStdKendallCorr = allStdKendallCorr;
    }

    public String getStdMismatchSummary() {
        return stdMismatchSummary;
    }

    public void setStdMismatchSummary(String stdMismatchSummary) {
        this.stdMismatchSummary = stdMismatchSummary;
    }

    /**
     * Accessors from here on follow the same plain pattern as those above. They are listed in a
     * different order from the fields, which has no effect on the column mapping.
     */
    public String getAppraisers() {
        return appraisers;
    }

    public void setAppraisers(String appraisers) {
        this.appraisers = appraisers;
    }

    public String getTestSize() {
        return testSize;
    }

    public void setTestSize(String testSize) {
        this.testSize = testSize;
    }

    public String getSamples() {
        return samples;
    }

    public void setSamples(String samples) {
        this.samples = samples;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public String getTestResult() {
        return testResult;
    }

    public void setTestResult(String testResult) {
        this.testResult = testResult;
    }

    public String getStdKendallCorrType() {
        return stdKendallCorrType;
    }

    public void setStdKendallCorrType(String stdKendallCorrType) {
        this.stdKendallCorrType = stdKendallCorrType;
    }

    public String getWithinKendallConType() {
        return withinKendallConType;
    }

    public void setWithinKendallConType(String withinKendallConType) {
        this.withinKendallConType = withinKendallConType;
    }
}
