/*
 * Carries a file id, one continuous variable name and a list of categorical variable names through
 * plain getters and setters, with no validation.
 */
package com.garnedor.spc.core.analysisInstrument.singlechart.vo;

import java.util.ArrayList;
import java.util.List;

public class SingleChartImportVO {
    /**
     * 文件id
     */
    private Long fileId;
    /**
     * 连续变量
     */
    private String continuousVariable;
    /**
     * 分类变量
     */
    private List<String> categoricalVariableList = new ArrayList<>();

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getContinuousVariable() {
        return continuousVariable;
    }

    public void setContinuousVariable(String continuousVariable) {
        this.continuousVariable = continuousVariable;
    }

    /**
     * Returns the held list itself, not a copy. It starts empty, but the setter accepts any list,
     * including null.
     */
    public List<String> getCategoricalVariableList() {
        return categoricalVariableList;
    }

    public void setCategoricalVariableList(List<String> categoricalVariableList) {
        this.categoricalVariableList = categoricalVariableList;
    }
}
