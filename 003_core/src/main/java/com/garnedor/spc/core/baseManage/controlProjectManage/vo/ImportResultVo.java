/*
 * Carries the two totals reported after an import, the number of control projects and the number
 * of project types. Both are plain ints that read 0 until set.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.vo;

/**
 * 导入结果统计
 *
 */
public class ImportResultVo {
    /**
     * 导入的控制项目数
     */
    public int controlProjectNum;

    /**
     * 导入的控制项目分类数
     */
    public int controlProjectTypeNum;

    /**
     * The two counts are independent; neither is computed from the other.
     */
    public int getControlProjectNum() {
        return controlProjectNum;
    }

    public void setControlProjectNum(int controlProjectNum) {
        this.controlProjectNum = controlProjectNum;
    }

    public int getControlProjectTypeNum() {
        return controlProjectTypeNum;
    }

    public void setControlProjectTypeNum(int controlProjectTypeNum) {
        this.controlProjectTypeNum = controlProjectTypeNum;
    }
}
