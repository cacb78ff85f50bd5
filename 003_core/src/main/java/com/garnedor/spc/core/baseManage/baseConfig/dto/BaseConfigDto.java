/*
 * Carries system-settings data from the HTTP layer to the service; BaseConfigController
 * deserializes it from JSON for save, filedList and analysisInfoFiledList. It inherits the fields
 * of HussarBaseEntity and adds plain properties with getters and setters, with no validation or
 * derived values. Numeric settings such as decimalNum and virtualSubGroupSize are kept as strings,
 * so parsing and range checks fall to the code that reads them. Several project attributes come as
 * Label and Key pairs that are linked only by their names.
 */
package com.garnedor.spc.core.baseManage.baseConfig.dto;

import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;
import com.garnedor.spc.core.baseManage.baseConfig.vo.ProcessVariableVo;
import com.garnedor.spc.core.baseManage.baseConfig.vo.UpdateCron;

import java.util.List;

/**
 * 系统设置Dto
 *
 */
public class BaseConfigDto extends HussarBaseEntity {

    /**
     * Left null when the JSON body omits it; the getter returns the stored list itself, so callers
     * share that list and can change it.
     */
    private List<ProcessVariableVo> processVariableList;

    /**
     * Independent of updateCron: setting one neither fills nor checks the other, and no code here
     * keeps the two in step.
     */
    private String updateCronStr;

    /**
     * Bound from the JSON body as a nested object; null when absent.
     */
    private UpdateCron updateCron;

    /**
     * 小数位数
     */
    private String decimalNum;

    /**
     * 可视化分析子组数量
     */
    private String virtualSubGroupSize;

    /**
     * 项目集id
     */
    private String controlProjectId;

    /**
     * 分类路径
     */
    private String typePath;

    /**
     * 分类名称
     */
    private String projectTypeNameLabel;

    /**
     * 项目集名称
     */
    private String controlProjectNameLabel;

    /**
     * 项目集id
     */
    private String controlProjectIdLabel;

    /**
     * 项目集id的key
     */
    private String controlProjectIdKey;

    /**
     * 项目集名称的key
     */
    private String controlProjectNameKey;

    /**
     * 分类名称的key
     */
    private String projectTypeNameKey;


    public List<ProcessVariableVo> getProcessVariableList() {
        return processVariableList;
    }

    public void setProcessVariableList(List<ProcessVariableVo> processVariableList) {
        this.processVariableList = processVariableList;
    }

    public String getUpdateCronStr() {
        return updateCronStr;
    }

    public void setUpdateCronStr(String updateCronStr) {
        this.updateCronStr = updateCronStr;
    }

    public UpdateCron getUpdateCron() {
        return updateCron;
    }

    public void setUpdateCron(UpdateCron updateCron) {
        this.updateCron = updateCron;
    }

    /**
     * Returned exactly as sent; for example, "2" stays the string "2", and a non-numeric value is
     * not rejected here.
     */
    public String getDecimalNum() {
        return decimalNum;
    }

    public void setDecimalNum(String decimalNum) {
        this.decimalNum = decimalNum;
    }

    /**
     * Same as decimalNum: a string with no numeric conversion or range check.
     */
    public String getVirtualSubGroupSize() {
        return virtualSubGroupSize;
    }

    public void setVirtualSubGroupSize(String virtualSubGroupSize) {
        this.virtualSubGroupSize = virtualSubGroupSize;
    }

    /**
     * Used as an identifier, separate from controlProjectIdLabel below even though both carry the
     * same field comment.
     */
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
        this.typePath = typePath;
    }

    public String getProjectTypeNameLabel() {
        return projectTypeNameLabel;
    }

    public void setProjectTypeNameLabel(String projectTypeNameLabel) {
        this.projectTypeNameLabel = projectTypeNameLabel;
    }

    public String getControlProjectNameLabel() {
        return controlProjectNameLabel;
    }

    public void setControlProjectNameLabel(String controlProjectNameLabel) {
        this.controlProjectNameLabel = controlProjectNameLabel;
    }

    /**
     * Stored apart from controlProjectId; no code here copies a value between the two.
     */
    public String getControlProjectIdLabel() {
        return controlProjectIdLabel;
    }

    public void setControlProjectIdLabel(String controlProjectIdLabel) {
        this.controlProjectIdLabel = controlProjectIdLabel;
    }

    /**
     * Each Key field pairs with a Label field by name only; nothing here links a key to its label
     * or checks that both are set.
     */
    public String getControlProjectIdKey() {
        return controlProjectIdKey;
    }

    public void setControlProjectIdKey(String controlProjectIdKey) {
        this.controlProjectIdKey = controlProjectIdKey;
    }

    public String getControlProjectNameKey() {
        return controlProjectNameKey;
    }

    public void setControlProjectNameKey(String controlProjectNameKey) {
        this.controlProjectNameKey = controlProjectNameKey;
    }

    public String getProjectTypeNameKey() {
        return projectTypeNameKey;
    }

    /**
     * Like every setter in this class, it accepts null and overwrites the previous value without
     * checks.
     */
    public void setProjectTypeNameKey(String projectTypeNameKey) {
        this.projectTypeNameKey = projectTypeNameKey;
    }
}
