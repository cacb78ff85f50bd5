/*
 * Carries only the dashboard label settings: the project type name, the project id and name bound
 * to the control chart, and a key string for each of those three values. Each field is an
 * independent String with a plain getter and setter. No field is derived from another, and any of
 * them may be null.
 */
package com.garnedor.spc.core.baseManage.baseConfig.vo;

public class ProjectLabelConfigVo {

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

    /**
     * The Key fields are set separately from their value fields, so updating a name or id does not
     * update its matching key.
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

    public void setProjectTypeNameKey(String projectTypeNameKey) {
        this.projectTypeNameKey = projectTypeNameKey;
    }
}
