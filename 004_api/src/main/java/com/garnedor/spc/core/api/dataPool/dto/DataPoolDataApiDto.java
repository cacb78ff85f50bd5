/*
 * Carries one sample record of a data pool across the API, pairing local Long ids (poolDataId,
 * controlProjectId) with sync-prefixed String ids and audit fields;
 * IDataPoolDataApiService.saveDataBatch accepts lists of it. It is a plain mutable bean with no
 * parent class, validation or defaults, so every field starts null. detectTime and syncTime are
 * LocalDateTime, but the sync create and last-edit times are plain strings, so they keep whatever
 * format the caller supplied. Ten generic text slots, field1 to field10, hold extra values whose
 * meaning the class does not fix.
 */
package com.garnedor.spc.core.api.dataPool.dto;

import java.time.LocalDateTime;

/**
 * 数据池数据类
 *
 */
public class DataPoolDataApiDto {

    /**
     * A Long key, while syncDataId beside it is a String, so the two cannot be compared or swapped
     * without conversion.
     */
    private Long poolDataId;

    private String syncDataId;

    /**
     * Long, matching ControlProjectApiDto.controlProjectId, whereas syncProjectId next to it is a
     * String.
     */
    private Long controlProjectId;

    private String syncProjectId;

    /**
     * LocalDateTime carries no zone or offset, so producer and consumer must agree on which time
     * zone the value means.
     */
    private LocalDateTime detectTime;

    /**
     * Set separately from detectorName; nothing here keeps the two consistent.
     */
    private String detector;

    private String detectorName;

    /**
     * Held as text, so numeric use needs parsing, and a blank or non-numeric string passes through
     * unchecked.
     */
    private String sampleValue;

    /**
     * Boxed Integer, so null is allowed, and sorting by it with a natural-order comparator throws
     * NullPointerException on a null value.
     */
    private Integer dataSort;

    /**
     * No accessor reaches these slots by index, so code filling field1 to field10 from a list must
     * call each setter by name.
     */
    private String field1;

    private String field2;

    private String field3;

    private String field4;

    private String field5;

    private String field6;

    private String field7;

    private String field8;

    private String field9;

    private String field10;

    /**
     * A String rather than a boolean; the class fixes no set of accepted values.
     */
    private String addFlagField;

    /**
     * 资源类型
     */
    private String resourceType;

    private LocalDateTime syncTime;

    private String syncCreator;

    private String syncCreatorName;

    /**
     * Unlike syncTime this is a String, so sorting such values as text matches time order only
     * when every value uses one fixed-width format.
     */
    private String syncCreateTime;

    private String syncLastEditor;

    private String syncLastEditorName;

    private String syncLastTime;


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

    public Long getControlProjectId() {
        return controlProjectId;
    }

    public void setControlProjectId(Long controlProjectId) {
        this.controlProjectId = controlProjectId;
    }

    public String getSyncProjectId() {
        return syncProjectId;
    }

    public void setSyncProjectId(String syncProjectId) {
        this.syncProjectId = syncProjectId;
    }

    public LocalDateTime getDetectTime() {
        return detectTime;
    }

    public void setDetectTime(LocalDateTime detectTime) {
        this.detectTime = detectTime;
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

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getField5() {
        return field5;
    }

    public void setField5(String field5) {
        this.field5 = field5;
    }

    public String getField4() {
        return field4;
    }

    public void setField4(String field4) {
        this.field4 = field4;
    }

    public String getField3() {
        return field3;
    }

    public void setField3(String field3) {
        this.field3 = field3;
    }

    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getDetector() {
        return detector;
    }

    public void setDetector(String detector) {
        this.detector = detector;
    }

    public String getField6() {
        return field6;
    }

    public void setField6(String field6) {
        this.field6 = field6;
    }

    public String getField7() {
        return field7;
    }

    public void setField7(String field7) {
        this.field7 = field7;
    }

    public String getField8() {
        return field8;
    }

    public void setField8(String field8) {
        this.field8 = field8;
    }

    public String getField9() {
        return field9;
    }

    public void setField9(String field9) {
        this.field9 = field9;
    }

    public String getField10() {
        return field10;
    }

    public void setField10(String field10) {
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

    public String getSyncCreator() {
        return syncCreator;
    }

    public void setSyncCreator(String syncCreator) {
        this.syncCreator = syncCreator;
    }

    public String getSyncLastTime() {
        return syncLastTime;
    }

    public void setSyncLastTime(String syncLastTime) {
        this.syncLastTime = syncLastTime;
    }
}
