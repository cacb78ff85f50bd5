/*
 * Carries the settings of one attribute agreement analysis request.
 * MsaAttributeAgreementController binds it from the JSON body of its analysis endpoint and passes
 * it unchanged to the service. The class only stores values through getters and setters:
 * identifiers, names, source and file references, option strings and display flags. No field has a
 * default or a check, so anything the client omits arrives as null.
 */
package com.garnedor.spc.core.analysismsa.msaattributeagreement.dto;

public class MsaAttributeAgreementDto {

    /**
     * Kept as a String, while the MsaDataSource entity stores analysisMsaId as a Long, so a
     * non-numeric value is not caught here.
     */
    private String analysisMsaId;

    private String analysisMsaName;

    /**
     * The project id and name, like the analysis id and name, travel as separate strings and are
     * never checked against each other here.
     */
    private String controlProjectId;

    private String measuringToolName;

    private String controlProjectName;

    private String analysisType;

    private String sourceType;

    /**
     * This is the only numeric field, so a non-numeric value fails when the request body is bound,
     * unlike the String ids, which accept any text.
     */
    private Long fileId;

    private String changeAnalysisDataSource;

    private String standardAttribute;

    private String attributeDataCategory;

    /**
     * Held as text, so a value such as 95 or 0.95 passes through unparsed, and its form is left to
     * the service.
     */
    private String confidenceLevel;

    private String cohenKappa;

    private String assessmentDisagreement;

    private String comparisonResultsShow;

    /**
     * The four flags use Boolean rather than boolean, so each has three states: true, false, or
     * null when the client leaves it out. Code that reads them must handle null before unboxing.
     */
    private Boolean showWithin;

    private Boolean showBetween;

    private Boolean showStandard;

    private Boolean allRatingsIdentical;

    /**
     * Free text with no fixed set of values in this class.
     */
    private String overAll;

    public String getAnalysisMsaId() {
        return analysisMsaId;
    }

    public void setAnalysisMsaId(String analysisMsaId) {
        this.analysisMsaId = analysisMsaId;
    }

    public String getAnalysisMsaName() {
        return analysisMsaName;
    }

    public void setAnalysisMsaName(String analysisMsaName) {
        this.analysisMsaName = analysisMsaName;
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

    public String getAnalysisType() {
        return analysisType;
    }

    public void setAnalysisType(String analysisType) {
        this.analysisType = analysisType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getChangeAnalysisDataSource() {
        return changeAnalysisDataSource;
    }

    public void setChangeAnalysisDataSource(String changeAnalysisDataSource) {
        this.changeAnalysisDataSource = changeAnalysisDataSource;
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

    public String getMeasuringToolName() {
        return measuringToolName;
    }

    public void setMeasuringToolName(String measuringToolName) {
        this.measuringToolName = measuringToolName;
    }

    public Boolean getShowWithin() {
        return showWithin;
    }

    public void setShowWithin(Boolean showWithin) {
        this.showWithin = showWithin;
    }

    public Boolean getShowBetween() {
        return showBetween;
    }

    public void setShowBetween(Boolean showBetween) {
        this.showBetween = showBetween;
    }

    public Boolean getShowStandard() {
        return showStandard;
    }

    public void setShowStandard(Boolean showStandard) {
        this.showStandard = showStandard;
    }

    /**
     * Returns the wrapper as it is; if the value is null and is unboxed into a boolean, a
     * NullPointerException is thrown.
     */
    public Boolean getAllRatingsIdentical() {
        return allRatingsIdentical;
    }

    public void setAllRatingsIdentical(Boolean allRatingsIdentical) {
        this.allRatingsIdentical = allRatingsIdentical;
    }

    public String getOverAll() {
        return overAll;
    }

    public void setOverAll(String overAll) {
        this.overAll = overAll;
    }
}
