/*
 * Bundles related rule views, rule lists grouped by a string chart-type key, warning-object
 * entities and analysis data sources. It only stores and returns references, without copying,
 * validation or derivation, so the flat rule list and the map stay consistent only if whoever
 * fills them keeps them so.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.dto;

import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RelationRuleVO;
import com.garnedor.spc.core.analysisManage.relationWarnObject.model.RelationWarnObjectEntity;

import java.util.List;
import java.util.Map;

public class AnalysisBaseDto {

    /**
     * Flat list of rule views; chartTypeRuleMap is a separate field and is never built from this
     * list here.
     */
    private List<RelationRuleVO> relationRuleVOList;

    /**
     * Keyed by chart type string; a chart type with no entry makes get return null, not an empty
     * list.
     */
    private Map<String ,List<RelationRuleVO>> chartTypeRuleMap;

    /**
     * Warning objects are held as model entities rather than view objects.
     */
    private List<RelationWarnObjectEntity> relationWarnObjectEntityList;

    private List<AnalysisDataSource> analysisDataSourceList;

    public List<RelationRuleVO> getRelationRuleVOList() {
        return relationRuleVOList;
    }

    public void setRelationRuleVOList(List<RelationRuleVO> relationRuleVOList) {
        this.relationRuleVOList = relationRuleVOList;
    }

    public Map<String, List<RelationRuleVO>> getChartTypeRuleMap() {
        return chartTypeRuleMap;
    }

    /**
     * Stores the given map reference as is, so later edits to that map show through this DTO.
     */
    public void setChartTypeRuleMap(Map<String, List<RelationRuleVO>> chartTypeRuleMap) {
        this.chartTypeRuleMap = chartTypeRuleMap;
    }

    public List<AnalysisDataSource> getAnalysisDataSourceList() {
        return analysisDataSourceList;
    }

    public void setAnalysisDataSourceList(List<AnalysisDataSource> analysisDataSourceList) {
        // Data sources list stored by reference; null is accepted.
        this.analysisDataSourceList = analysisDataSourceList;
    }

    public List<RelationWarnObjectEntity> getRelationWarnObjectEntityList() {
        return relationWarnObjectEntityList;
    }

    public void setRelationWarnObjectEntityList(List<RelationWarnObjectEntity> relationWarnObjectEntityList) {
        this.relationWarnObjectEntityList = relationWarnObjectEntityList;
    }
}
