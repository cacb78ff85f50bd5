/*
 * Holds the base configuration for SPC control charts as a plain mutable bean: a list of process
 * variables, the chart generation schedule in two forms, the calculation decimal places, the
 * virtual subgroup setting, and the dashboard's project and project-type labels with their keys.
 * It has no logic: each getter returns the field as stored and each setter overwrites it, with no
 * validation or conversion. The last six fields match those of ProjectLabelConfigVo, and nothing
 * here copies values between the two classes.
 */
package com.garnedor.spc.core.baseManage.baseConfig.vo;

import java.util.List;

public class BaseConfigVo {

    /**
     * 变量集
     */
    private List<ProcessVariableVo> processVariableVoList;

    /**
     * 控制图生成频率
     */
    private String updateCronStr;

    /**
     * 生成频率配置
     */
    private UpdateCron updateCron;

    /**
     * 计算小数位
     */
    private String decimalNum;

    /**
     * 虚拟组设置
     */
    private String virtualSubGroupSize;

    /**
     * 项目类型名称
     */
    private String projectTypeName;

    /**
     * 看板页面 控制图绑定的项目id
     */
    private String controlProjectId;
    /**
     * 看板页面 控制图绑定的项目名称
     */
    private String controlProjectName;
    /**
     * 看板页面 控制图绑定的项目id Key
     */
    private String controlProjectIdKey;
    /**
     * 看板页面 控制图绑定的项目名称 Key
     */
    private String controlProjectNameKey;
    /*
     * 项目类型名称 Key
     */
    private String projectTypeNameKey;

    /**
     * Returns the same list instance that the setter stored, or null if none was set, so a caller
     * that changes the list changes this object's contents too.
     */
    public List<ProcessVariableVo> getProcessVariableVoList() {
        return processVariableVoList;
    }

    public void setProcessVariableVoList(List<ProcessVariableVo> processVariableVoList) {
        this.processVariableVoList = processVariableVoList;
    }

    /**
     * The text form and the UpdateCron form of the schedule are separate fields, and setting one
     * leaves the other unchanged. A caller that changes the schedule must update both if both are
     * read later.
     */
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
     * Decimal places and virtual subgroup size are kept as text. Number parsing, and the handling
     * of null or non-numeric values, is left to the callers.
     */
    public String getDecimalNum() {
        return decimalNum;
    }

    public void setDecimalNum(String decimalNum) {
        this.decimalNum = decimalNum;
    }

    public String getVirtualSubGroupSize() {
        return virtualSubGroupSize;
    }

    public void setVirtualSubGroupSize(String virtualSubGroupSize) {
        this.virtualSubGroupSize = virtualSubGroupSize;
    }

    public String getProjectTypeName() {
        return projectTypeName;
    }

    public void setProjectTypeName(String projectTypeName) {
        this.projectTypeName = projectTypeName;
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

    public void setProjectTypeNameKey(String projectTypeNameKey) {
        this.projectTypeNameKey = projectTypeNameKey;
    }
}
