/*
 * Holds the filter, export and record fields for pool data requests, plus one behaviour method,
 * escapeFields. That method rewrites keyword, detectorName, typePath and the value of each
 * fieldList entry in place, so that the LIKE wildcards %, _, [ and ] match literally, with / as
 * the escape character. For fieldList entries it also builds a %value% pattern in likeValue. Run
 * it once, after the values are bound and before they reach a query, because a second call escapes
 * the inserted slashes again: "a%b" becomes "a/%b" and then "a///%b". After the call, the getters
 * return the escaped text.
 */
package com.garnedor.spc.core.dataPool.dto;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.common.dto.QueryDto;
import com.garnedor.spc.core.common.dto.TimeBody;
import com.garnedor.spc.core.dataPool.vo.DataPoolDataVo;

import java.time.LocalDateTime;
import java.util.List;

public class DataPoolDataDto extends QueryDto<DataPoolDataVo> {

    /**
     * Free-text search term that escapeFields overwrites with its escaped form, so what getKeyword
     * returns depends on whether that call has already run.
     */
    private String keyword;

    private Long poolDataId;

    private String syncDataId;

    private String controlProjectId;

    private String typePath;

    private String syncProjectId;

    private TimeBody detectTime;

    private String detector;

    private String detectorName;

    private String sampleValue;

    private Integer dataSort;

    /**
     * field1 to field10 are plain holders that escapeFields never touches; only fieldList entries
     * get escaping and a likeValue.
     */
    private FieldBody field1;

    private FieldBody field2;

    private FieldBody field3;

    private FieldBody field4;

    private FieldBody field5;

    private FieldBody field6;

    private FieldBody field7;

    private FieldBody field8;

    private FieldBody field9;

    private FieldBody field10;

    private String addFlagField;

    private String resourceType;

    /**
     * Held as LocalDateTime, whereas syncCreateTime and syncLastTime below are kept as plain
     * strings.
     */
    private LocalDateTime syncTime;

    private String syncCreator;

    private String syncCreatorName;

    private String syncCreateTime;

    private String syncLastEditor;

    private String syncLastEditorName;

    private String syncLastTime;

    /**
     * The setter stores the list reference it is given, so these entries are the supplier's own
     * objects, and escapeFields calls setValue and setLikeValue on them directly.
     */
    private List<FieldBody> fieldList;

    private List<Long> poolDataIdList;

    /**
     * 批量控制项目条件集合（keyword 搜索）
     */
    private List<String> keywordControlProjectIdList;

    /**
     * 批量控制项目条件集合（typePath 筛选）
     */
    private List<String> typePathControlProjectIdList;

    /**
     * 标记 typePath 筛选是否已应用
     */
    private Boolean typePathFilterApplied;

    private String selectFlag;

    /**
     * 导出文件名
     */
    private String exportFileName;

    /**
     * 导出字段key集合
     */
    private List<String> exportFieldList;

    /**
     * 字段转义（以 / 转义 LIKE 通配符）
     */
    public void escapeFields() {
        // Each string is escaped only when the guard passes, which keeps an unset keyword away
        // from replaceAll.
        if (HussarUtils.isNotEmpty(keyword)) {
            // The slash is doubled first so that the slashes added by the later replacements are
            // not doubled again; for example "5%_[a]/b" becomes "5/%/_/[a/]//b". replaceAll takes
            // a regex, hence "\\[" for the opening bracket, while a lone "]" is already literal.
            keyword=keyword.replaceAll("/","//").replaceAll("%","/%").replaceAll("_","/_").replaceAll("\\[","/[").replaceAll("]","/]");
        }
        if(HussarUtils.isNotEmpty(detectorName)){
            // Uses the same five replacements, in the same order, as keyword; all copies must
            // change together if the escape set changes.
            detectorName=detectorName.replaceAll("/","//").replaceAll("%","/%").replaceAll("_","/_").replaceAll("\\[","/[").replaceAll("]","/]");
        }
        if(HussarUtils.isNotEmpty(typePath)){
            // Escaping typePath too means that a path containing _ or % is compared literally
            // instead of acting as a wildcard.
            typePath=typePath.replaceAll("/","//").replaceAll("%","/%").replaceAll("_","/_").replaceAll("\\[","/[").replaceAll("]","/]");
        }
        // Entries are changed in place through their setters, and the list itself, its size and
        // its order stay as they were.
        if(HussarUtils.isNotEmpty(fieldList)) {
            fieldList.forEach(fieldBody -> {
                // This guard keeps null entries from reaching getValue.
                if(HussarUtils.isNotEmpty(fieldBody)){
                    // Entries without a value are skipped, so they get no likeValue here.
                    if(HussarUtils.isNotEmpty(fieldBody.getValue())){
                        fieldBody.setValue(fieldBody.getValue().replaceAll("/","//").replaceAll("%","/%").replaceAll("_","/_").replaceAll("\\[","/[").replaceAll("]","/]"));
                        // The pattern is built from the value after escaping, so "5_0" leaves
                        // value as "5/_0" and likeValue as "%5/_0%"; anything that later reads the
                        // value itself also sees the slashes.
                        fieldBody.setLikeValue("%"+fieldBody.getValue()+"%");
                    }
                }
            });
        }
    }
    public Long getPoolDataId() {
        return poolDataId;
    }

    public void setPoolDataId(Long poolDataId) {
        this.poolDataId = poolDataId;
    }

    public String getSyncDataId() {
        return syncDataId;
    }

    public void setSyncDataId(String syncDataId) {
        this.syncDataId = syncDataId;
    }

    public String getControlProjectId() {
        return controlProjectId;
    }

    public void setControlProjectId(String controlProjectId) {
        this.controlProjectId = controlProjectId;
    }

    public String getTypePath() {
        return typePath;
    }

    public void setTypePath(String typePath) {
        // This setter, like setKeyword and setDetectorName, stores the raw value; escaping happens
        // only inside escapeFields, so a value set after that call stays unescaped.
        this.typePath = typePath;
    }

    public String getSyncProjectId() {
        return syncProjectId;
    }

    public void setSyncProjectId(String syncProjectId) {
        this.syncProjectId = syncProjectId;
    }

    public TimeBody getDetectTime() {
        return detectTime;
    }

    public void setDetectTime(TimeBody detectTime) {
        this.detectTime = detectTime;
    }

    public String getDetector() {
        return detector;
    }

    public void setDetector(String detector) {
        this.detector = detector;
    }

    public String getDetectorName() {
        return detectorName;
    }

    public void setDetectorName(String detectorName) {
        this.detectorName = detectorName;
    }

    public String getSampleValue() {
        return sampleValue;
    }

    public void setSampleValue(String sampleValue) {
        this.sampleValue = sampleValue;
    }

    public Integer getDataSort() {
        return dataSort;
    }

    public void setDataSort(Integer dataSort) {
        this.dataSort = dataSort;
    }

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

    public void setField10(FieldBody field10) {
        this.field10 = field10;
    }

    public String getAddFlagField() {
        return addFlagField;
    }

    public void setAddFlagField(String addFlagField) {
        this.addFlagField = addFlagField;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public LocalDateTime getSyncTime() {
        return syncTime;
    }

    public void setSyncTime(LocalDateTime syncTime) {
        this.syncTime = syncTime;
    }

    public String getSyncCreator() {
        return syncCreator;
    }

    public void setSyncCreator(String syncCreator) {
        this.syncCreator = syncCreator;
    }

    public String getSyncCreatorName() {
        return syncCreatorName;
    }

    public void setSyncCreatorName(String syncCreatorName) {
        this.syncCreatorName = syncCreatorName;
    }

    public String getSyncCreateTime() {
        return syncCreateTime;
    }

    public void setSyncCreateTime(String syncCreateTime) {
        this.syncCreateTime = syncCreateTime;
    }

    public String getSyncLastEditor() {
        return syncLastEditor;
    }

    public void setSyncLastEditor(String syncLastEditor) {
        this.syncLastEditor = syncLastEditor;
    }

    public String getSyncLastEditorName() {
        return syncLastEditorName;
    }

    public void setSyncLastEditorName(String syncLastEditorName) {
        this.syncLastEditorName = syncLastEditorName;
    }

    public String getSyncLastTime() {
        return syncLastTime;
    }

    public void setSyncLastTime(String syncLastTime) {
        this.syncLastTime = syncLastTime;
    }

    public List<FieldBody> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<FieldBody> fieldList) {
        // A list set after escapeFields has run keeps its raw values and has no likeValue on its
        // entries until escapeFields is called for it.
        this.fieldList = fieldList;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<Long> getPoolDataIdList() {
        return poolDataIdList;
    }

    public void setPoolDataIdList(List<Long> poolDataIdList) {
        this.poolDataIdList = poolDataIdList;
    }

    public List<String> getKeywordControlProjectIdList() {
        return keywordControlProjectIdList;
    }

    public void setKeywordControlProjectIdList(List<String> keywordControlProjectIdList) {
        this.keywordControlProjectIdList = keywordControlProjectIdList;
    }

    public List<String> getTypePathControlProjectIdList() {
        return typePathControlProjectIdList;
    }

    public void setTypePathControlProjectIdList(List<String> typePathControlProjectIdList) {
        this.typePathControlProjectIdList = typePathControlProjectIdList;
    }

    public Boolean getTypePathFilterApplied() {
        // Because the type is boxed, the value is null until it is set, and using it directly in a
        // boolean condition then throws NullPointerException.
        return typePathFilterApplied;
    }

    public void setTypePathFilterApplied(Boolean typePathFilterApplied) {
        this.typePathFilterApplied = typePathFilterApplied;
    }

    public String getSelectFlag() {
        return selectFlag;
    }

    public void setSelectFlag(String selectFlag) {
        this.selectFlag = selectFlag;
    }

    public String getExportFileName() {
        return exportFileName;
    }

    public void setExportFileName(String exportFileName) {
        this.exportFileName = exportFileName;
    }

    public List<String> getExportFieldList() {
        return exportFieldList;
    }

    public void setExportFieldList(List<String> exportFieldList) {
        this.exportFieldList = exportFieldList;
    }
}
