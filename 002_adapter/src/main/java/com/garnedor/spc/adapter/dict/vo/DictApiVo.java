/*
 * Holds one dictionary entry for adapter callers: the stored value, its display label, an enable
 * flag and a key for translating the label. Each field is read and written through a plain getter
 * and setter with no checks.
 */
package com.garnedor.spc.adapter.dict.vo;

import io.swagger.annotations.ApiModelProperty;

public class DictApiVo {

    @ApiModelProperty(value = "字典名")
    private String label;

    @ApiModelProperty(value = "字典值")
    private String value;

    /**
     * 启用状态，1启用，0禁用
     */
    @ApiModelProperty(value = "启用状态，1启用，0禁用")
    private String ifUse;

    /**
     * 字典名翻译
     */
    @ApiModelProperty(value = "字典名翻译")
    private String labelLangKey;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIfUse() {
        return ifUse;
    }

    public void setIfUse(String ifUse) {
        this.ifUse = ifUse;
    }

    public String getLabelLangKey() {
        return labelLangKey;
    }

    public void setLabelLangKey(String labelLangKey) {
        this.labelLangKey = labelLangKey;
    }
}
