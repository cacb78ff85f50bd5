/*
 * Filter criteria for the paged MSA list query. The base class is QueryDto typed on AnalysisMsa.
 * It adds a name keyword and four string lists: analysis types, category name paths, control
 * project ids and analysis person ids. The object goes into AnalysisMsaMapper.queryAnalysisMsaList
 * under the parameter name "dto". None of the fields has a default, so each may be null and the
 * query must cope with that.
 */
package com.garnedor.spc.core.analysismsa.analysismsa.dto;

import com.garnedor.spc.core.analysismsa.analysismsa.model.AnalysisMsa;
import com.garnedor.spc.core.common.dto.QueryDto;

import java.util.List;

public class AnalysisMsaQueryDto extends QueryDto<AnalysisMsa> {

    /**
     * 名称查询
     */
    private String keyword;

    /**
     * 分析方式 msa编码
     */
    private List<String> analysisTypeList;

    /**
     * 分类名称路径
     */
    private List<String> typeNamePathList;

    /**
     * 控制项目id
     */
    private List<String> controlProjectIdList;

    /**
     * 分析人
     */
    private List<String> analysisPersonIdList;

    /**
     * A free-text keyword for name matching. It may be null or empty.
     */
    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * The list holds string codes for analysis methods. It may be null.
     */
    public List<String> getAnalysisTypeList() {
        return analysisTypeList;
    }

    public void setAnalysisTypeList(List<String> analysisTypeList) {
        this.analysisTypeList = analysisTypeList;
    }

    /**
     * Category name paths, kept as strings rather than ids.
     */
    public List<String> getTypeNamePathList() {
        return typeNamePathList;
    }

    public void setTypeNamePathList(List<String> typeNamePathList) {
        this.typeNamePathList = typeNamePathList;
    }

    /**
     * Project ids are strings here, in line with AnalysisMsa.controlProjectId.
     */
    public List<String> getControlProjectIdList() {
        return controlProjectIdList;
    }

    public void setControlProjectIdList(List<String> controlProjectIdList) {
        this.controlProjectIdList = controlProjectIdList;
    }

    /**
     * The list of analysis person ids. Like the other lists it may be null.
     */
    public List<String> getAnalysisPersonIdList() {
        return analysisPersonIdList;
    }

    public void setAnalysisPersonIdList(List<String> analysisPersonIdList) {
        this.analysisPersonIdList = analysisPersonIdList;
    }
}
