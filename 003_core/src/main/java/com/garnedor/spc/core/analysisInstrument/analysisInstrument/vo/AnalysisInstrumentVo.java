/*
 * Describes a saved instrument analysis record: its identity, classification, project, tool-type
 * and source-type fields, plus audit data on who created and last edited it and when, and a
 * deletion flag. Every member is a plain getter or setter over a private field, with no logic. Its
 * first ten fields match AnalysisInstrumentResultVo by name and type, so values can be copied
 * between the two field by field, but neither class converts to the other.
 */
package com.garnedor.spc.core.analysisInstrument.analysisInstrument.vo;

import java.time.LocalDateTime;

/**
 * <p>
 * 仪器系统测量计算
 * </p>
 *
 */
public class AnalysisInstrumentVo {

    /**
     * No field is given a default, so a freshly built instance has every property null until a
     * setter runs.
     */
    private Long analysisInstrumentId;

    private String analysisInstrumentName;

    private String controlTypeId;

    private String typeNamePath;

    private String controlProjectId;

    private String controlProjectName;

    private String analysisToolType;

    private String analysisToolTypeLabel;

    private String sourceType;

    private String sourceTypeLabel;

    /**
     * Creator and last editor are stored as Long ids, with their display names in separate String
     * fields; nothing here keeps an id and its name consistent.
     */
    private Long creator;

    private String creatorName;

    /**
     * LocalDateTime carries no time zone or offset, so the creation and last-edit times compare
     * correctly only if every writer uses the same zone.
     */
    private LocalDateTime createTime;

    private Long lastEditor;

    private String lastEditorName;

    private LocalDateTime lastTime;

    /**
     * The deletion flag is a String rather than a boolean, and the class neither defines nor
     * validates its values.
     */
    private String delFlag;


    public Long getAnalysisInstrumentId() {
        return analysisInstrumentId;
    }

    public void setAnalysisInstrumentId(Long analysisInstrumentId) {
        this.analysisInstrumentId = analysisInstrumentId;
    }

    public String getAnalysisInstrumentName() {
        return analysisInstrumentName;
    }

    public void setAnalysisInstrumentName(String analysisInstrumentName) {
        this.analysisInstrumentName = analysisInstrumentName;
    }

    public String getControlTypeId() {
        return controlTypeId;
    }

    public void setControlTypeId(String controlTypeId) {
        this.controlTypeId = controlTypeId;
    }

    public String getTypeNamePath() {
        return typeNamePath;
    }

    public void setTypeNamePath(String typeNamePath) {
        this.typeNamePath = typeNamePath;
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

    public String getAnalysisToolType() {
        return analysisToolType;
    }

    public void setAnalysisToolType(String analysisToolType) {
        this.analysisToolType = analysisToolType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    public Long getLastEditor() {
        return lastEditor;
    }

    public void setLastEditor(Long lastEditor) {
        this.lastEditor = lastEditor;
    }

    public String getLastEditorName() {
        return lastEditorName;
    }

    public void setLastEditorName(String lastEditorName) {
        this.lastEditorName = lastEditorName;
    }

    public LocalDateTime getLastTime() {
        return lastTime;
    }

    public void setLastTime(LocalDateTime lastTime) {
        this.lastTime = lastTime;
    }

    public String getDelFlag() {
        return delFlag;
    }

    public void setDelFlag(String delFlag) {
        this.delFlag = delFlag;
    }

    public String getAnalysisToolTypeLabel() {
        return analysisToolTypeLabel;
    }

    public void setAnalysisToolTypeLabel(String analysisToolTypeLabel) {
        this.analysisToolTypeLabel = analysisToolTypeLabel;
    }

    public String getSourceTypeLabel() {
        return sourceTypeLabel;
    }

    public void setSourceTypeLabel(String sourceTypeLabel) {
        this.sourceTypeLabel = sourceTypeLabel;
    }
}
