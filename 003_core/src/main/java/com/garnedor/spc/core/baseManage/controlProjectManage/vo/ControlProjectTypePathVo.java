/*
 * Holds one row of a control-type lookup: the type's id and name, two path strings for its
 * position in the type hierarchy, and a control project's id and name, all exposed through plain
 * getters and setters.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.vo;

/**
 * <p>控制项目类型查询数据返回结构</p>
 *
 */
public class ControlProjectTypePathVo {

    private String controlTypeId;

    private String controlTypeName;

    /**
     * typePath and typeNamePath are set independently; nothing here keeps the path of ids and the
     * path of names in step.
     */
    private String typePath;

    private String typeNamePath;

    /**
     * The project fields can be left null when a row describes only a type.
     */
    private String controlProjectId;

    private String controlProjectName;

    public String getControlTypeId() {
        return controlTypeId;
    }

    public void setControlTypeId(String controlTypeId) {
        this.controlTypeId = controlTypeId;
    }

    public String getTypePath() {
        return typePath;
    }

    public void setTypePath(String typePath) {
        this.typePath = typePath;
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

    public String getControlTypeName() {
        return controlTypeName;
    }

    public void setControlTypeName(String controlTypeName) {
        this.controlTypeName = controlTypeName;
    }
}
