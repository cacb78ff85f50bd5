/*
 * Holds what a variance Excel import hands back to the caller: a file id, a categoricalVariable
 * string and an unUsedNumber value. All three are boxed types that stay null until set.
 */
package com.garnedor.spc.core.analysisInstrument.analysisForVariance.vo;

public class VarianceImportVo {

    private Long fileId;
    private String categoricalVariable;
    private Integer unUsedNumber;

    public Long getFileId() {
        return fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getCategoricalVariable() {
        return categoricalVariable;
    }

    public void setCategoricalVariable(String categoricalVariable) {
        this.categoricalVariable = categoricalVariable;
    }

    public Integer getUnUsedNumber() {
        return unUsedNumber;
    }

    public void setUnUsedNumber(Integer unUsedNumber) {
        this.unUsedNumber = unUsedNumber;
    }
}
