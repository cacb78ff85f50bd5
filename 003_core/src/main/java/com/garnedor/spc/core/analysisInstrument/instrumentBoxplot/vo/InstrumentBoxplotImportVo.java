/*
 * Holds what a boxplot import asks for: the uploaded file's id, one continuous variable, and any
 * number of categorical variables to group by, all as plain mutable fields.
 */
package com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.vo;

import java.util.List;

/**
 * @ClassName InstrumentBoxplotImportVo
 * @Description 导入箱形图的vo
 */
public class InstrumentBoxplotImportVo {
    /**
     * 连续型变量
     */
    private String continuousVariable;

    /**
     * 文件id
     */
    private Long fileId;

    /**
     * 分类变量
     */
    private List<String> categoricalVariableList;

    public String getContinuousVariable() {
        return continuousVariable;
    }

    public void setContinuousVariable(String continuousVariable) {
        this.continuousVariable = continuousVariable;
    }

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public List<String> getCategoricalVariableList() {
        return categoricalVariableList;
    }

    /**
     * The list is stored by reference, not copied, so later changes the caller makes to its own
     * list show through here.
     */
    public void setCategoricalVariableList(List<String> categoricalVariableList) {
        this.categoricalVariableList = categoricalVariableList;
    }
}
