/*
 * Carries the filters for the paged analysis-instrument list, extending the shared QueryDto for
 * AnalysisInstrument with one keyword and four lists of strings. The mapper receives this object
 * under the name dto, so its SQL reads these fields through their getters.
 */
package com.garnedor.spc.core.analysisInstrument.analysisInstrument.dto;

import com.garnedor.spc.core.analysisInstrument.analysisInstrument.model.AnalysisInstrument;
import com.garnedor.spc.core.common.dto.QueryDto;

import java.util.List;

public class AnalysisInstrumentQueryDto extends QueryDto<AnalysisInstrument> {

    /**
     * A single free-text value, unlike the other filters, which are lists.
     */
    private String keyword;

    /**
     * Each list stays null unless the JSON body sets it; how a null or empty list is treated is up
     * to the mapper's SQL.
     */
    private List<String> analysisToolTypeList;

    private List<String> typeNamePathList;

    private List<String> controlProjectIdList;

    private List<String> analysisPersonIdList;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<String> getTypeNamePathList() {
        return typeNamePathList;
    }

    public void setTypeNamePathList(List<String> typeNamePathList) {
        this.typeNamePathList = typeNamePathList;
    }

    public List<String> getControlProjectIdList() {
        return controlProjectIdList;
    }

    public void setControlProjectIdList(List<String> controlProjectIdList) {
        this.controlProjectIdList = controlProjectIdList;
    }

    public List<String> getAnalysisPersonIdList() {
        return analysisPersonIdList;
    }

    public void setAnalysisPersonIdList(List<String> analysisPersonIdList) {
        this.analysisPersonIdList = analysisPersonIdList;
    }

    public List<String> getAnalysisToolTypeList() {
        return analysisToolTypeList;
    }

    public void setAnalysisToolTypeList(List<String> analysisToolTypeList) {
        this.analysisToolTypeList = analysisToolTypeList;
    }
}
