/*
 * Carries the filter criteria for listing analysis records; AnalysisInfoMapper.listAnalysisInfo
 * receives it as the parameter named dto, next to the page. Apart from the keyword, every
 * criterion is a list of strings, so multi-select filters of ids, stages, statuses and types all
 * have one shape. Ten numbered FieldBody slots and a FieldBody list carry further field
 * conditions. All methods are plain getters and setters that store and return references
 * unchanged, with no defaults, so an unset criterion is null.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.dto;

import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoVo;
import com.garnedor.spc.core.common.dto.QueryDto;
import com.garnedor.spc.core.dataPool.dto.FieldBody;

import java.util.List;

/**
 * <p> 分析管理 查询参数
 */
public class AnalysisInfoQueryDto extends QueryDto<AnalysisInfoVo> {
    /**
     * 查询关键字
     */
    private String keyword;
    /**
     * 分析阶段
     */
    private List<String> analysisStageList;
    /**
     * 图表类型
     */
    private List<String> chartTypeList;
    /**
     * 数据状态
     */
    private List<String> dataStatusList;
    /**
     * 分析状态
     */
    private List<String> analysisStatusList;
    /**
     * 数据类型
     */
    private List<String> dataTypeList;
    /**
     * 特征性
     */
    private List<String> featureTypeList;
    /**
     * 类型路径列表
     */
    private List<String> typeNamePathList;
    /**
     * 分组id
     */
    private List<String> groupIdList;
    /**
     * 负责人id
     */
    private List<String> chargePersonIdList;
    /**
     * 控制项目id
     */
    private List<String> controlProjectIdList;
    /**
     * 数据来源
     */
    private List<String> sourceTypeList;
    /**
     * 是否舍入
     */
    private List<String> isRoundList;
    /**
     * 舍入规则
     */
    private List<String> roundRuleList;

    /**
     * Slots field1 to field5 are independent FieldBody values; each is null until set.
     */
    private FieldBody field1;
    private FieldBody field2;
    private FieldBody field3;
    private FieldBody field4;
    private FieldBody field5;

    /**
     * Slots field6 to field10 follow the same pattern; nothing here links a slot number to a
     * position in fieldList.
     */
    private FieldBody field6;
    private FieldBody field7;
    private FieldBody field8;
    private FieldBody field9;
    private FieldBody field10;

    /**
     * Field conditions as a list, kept beside the numbered slots; the class never fills the list
     * from the slots or the slots from the list.
     */
    private List<FieldBody> fieldList;

    /**
     * The keyword is the only scalar criterion; all the others are lists.
     */
    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Stage values are stored as strings and are not checked against any set of allowed values
     * here.
     */
    public List<String> getAnalysisStageList() {
        return analysisStageList;
    }

    public void setAnalysisStageList(List<String> analysisStageList) {
        this.analysisStageList = analysisStageList;
    }

    public List<String> getChartTypeList() {
        return chartTypeList;
    }

    public void setChartTypeList(List<String> chartTypeList) {
        this.chartTypeList = chartTypeList;
    }

    public List<String> getDataStatusList() {
        return dataStatusList;
    }

    public void setDataStatusList(List<String> dataStatusList) {
        this.dataStatusList = dataStatusList;
    }

    public List<String> getAnalysisStatusList() {
        return analysisStatusList;
    }

    public void setAnalysisStatusList(List<String> analysisStatusList) {
        this.analysisStatusList = analysisStatusList;
    }

    public List<String> getDataTypeList() {
        return dataTypeList;
    }

    public void setDataTypeList(List<String> dataTypeList) {
        this.dataTypeList = dataTypeList;
    }

    public List<String> getFeatureTypeList() {
        return featureTypeList;
    }

    public void setFeatureTypeList(List<String> featureTypeList) {
        this.featureTypeList = featureTypeList;
    }

    public List<String> getTypeNamePathList() {
        return typeNamePathList;
    }

    public void setTypeNamePathList(List<String> typeNamePathList) {
        this.typeNamePathList = typeNamePathList;
    }

    /**
     * Group ids are strings here, unlike the Long ids used in AbnormalDataDto.
     */
    public List<String> getGroupIdList() {
        return groupIdList;
    }

    public void setGroupIdList(List<String> groupIdList) {
        this.groupIdList = groupIdList;
    }

    /**
     * Person ids travel as strings, whereas AbnormalDataDto holds handler ids as Long.
     */
    public List<String> getChargePersonIdList() {
        return chargePersonIdList;
    }

    public void setChargePersonIdList(List<String> chargePersonIdList) {
        this.chargePersonIdList = chargePersonIdList;
    }

    /**
     * Control project ids are strings, matching the String parameter of getControlProjectInfoById.
     */
    public List<String> getControlProjectIdList() {
        return controlProjectIdList;
    }

    public void setControlProjectIdList(List<String> controlProjectIdList) {
        this.controlProjectIdList = controlProjectIdList;
    }

    public List<String> getSourceTypeList() {
        return sourceTypeList;
    }

    public void setSourceTypeList(List<String> sourceTypeList) {
        this.sourceTypeList = sourceTypeList;
    }

    /**
     * Rounding flags are held as strings rather than booleans, so any text the caller sends is
     * kept.
     */
    public List<String> getIsRoundList() {
        return isRoundList;
    }

    public void setIsRoundList(List<String> isRoundList) {
        this.isRoundList = isRoundList;
    }

    public List<String> getRoundRuleList() {
        return roundRuleList;
    }

    public void setRoundRuleList(List<String> roundRuleList) {
        this.roundRuleList = roundRuleList;
    }

    /**
     * Returns the slot as stored, which may be null.
     */
    public FieldBody getField1() {
        return field1;
    }

    public void setField1(FieldBody field1) {
        this.field1 = field1;
    }

    public FieldBody getField2() {
        return field2;
    }

    public void setField2(FieldBody field2) {
        this.field2 = field2;
    }

    public FieldBody getField3() {
        return field3;
    }

    public void setField3(FieldBody field3) {
        this.field3 = field3;
    }

    public FieldBody getField4() {
        return field4;
    }

    public void setField4(FieldBody field4) {
        this.field4 = field4;
    }

    public FieldBody getField5() {
        return field5;
    }

    public void setField5(FieldBody field5) {
        this.field5 = field5;
    }

    public FieldBody getField6() {
        return field6;
    }

    public void setField6(FieldBody field6) {
        this.field6 = field6;
    }

    public FieldBody getField7() {
        return field7;
    }

    public void setField7(FieldBody field7) {
        this.field7 = field7;
    }

    public FieldBody getField8() {
        return field8;
    }

    public void setField8(FieldBody field8) {
        this.field8 = field8;
    }

    public FieldBody getField9() {
        return field9;
    }

    public void setField9(FieldBody field9) {
        this.field9 = field9;
    }

    public FieldBody getField10() {
        return field10;
    }

    /**
     * Last numbered slot; there is no field11, so anything beyond ten conditions has to go in
     * fieldList.
     */
    public void setField10(FieldBody field10) {
        this.field10 = field10;
    }

    public List<FieldBody> getFieldList() {
        return fieldList;
    }

    /**
     * Stores the caller's list reference without copying, so later changes to that list show
     * through this DTO.
     */
    public void setFieldList(List<FieldBody> fieldList) {
        this.fieldList = fieldList;
    }
}
