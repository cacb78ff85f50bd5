/*
 * Describes one filter condition for a query. It holds the field's id, label, key, type,
 * dictionary type and table name, the available and current comparison types, the column type,
 * enum options and a FieldValue. It has only private fields with plain accessors, so no rule here
 * ties the current comparison to the offered list or the options to the value. A FilterFieldListVo
 * groups several of these.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.vo;

import com.garnedor.hussar.platform.core.base.entity.BaseEntity;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;

import java.util.List;

public class FilterFieldInfoVo implements BaseEntity {

    /**
     * Fixed version id: if instances go through Java serialization, adding or removing fields does
     * not by itself make older serialized data unreadable.
     */
    private static final long serialVersionUID = 1L;
    /** 过滤字段Id */
    private Long filterFieldId;

    /** 过滤字段名称 */
    private String filterFieldLabel;

    /** 过滤字段Key */
    private String filterFieldName;

    /** 增值类型 */
    private String filterFieldType;

    /** 字典类型名称 */
    private String dictTypeName;

    /** 比较类型列表 */
    private List<DictApiVo> compareTypeList;

    /** 当前比较类型 */
    private String filterFieldCompare;

    /** 列类型，like,in,eq */
    private String fieldType;

    /** 字段枚举选项列表 */
    private List<String> enumOptionList;

    /**
     * Kept separate from filterFieldLabel and not derived from it.
     */
    private String filterFieldLabelKey;

    /**
     * FieldValue has no import, so it resolves from this same package.
     */
    private FieldValue fieldValue;

    /** 表名称 */
    private String tableName;

    public Long getFilterFieldId() {
        return filterFieldId;
    }

    public void setFilterFieldId(Long filterFieldId) {
        this.filterFieldId = filterFieldId;
    }

    public String getFilterFieldLabel() {
        return filterFieldLabel;
    }

    public void setFilterFieldLabel(String filterFieldLabel) {
        this.filterFieldLabel = filterFieldLabel;
    }

    public String getFilterFieldName() {
        return filterFieldName;
    }

    public void setFilterFieldName(String filterFieldName) {
        this.filterFieldName = filterFieldName;
    }

    public String getFilterFieldType() {
        return filterFieldType;
    }

    public void setFilterFieldType(String filterFieldType) {
        this.filterFieldType = filterFieldType;
    }

    public String getDictTypeName() {
        return dictTypeName;
    }

    public void setDictTypeName(String dictTypeName) {
        this.dictTypeName = dictTypeName;
    }

    public List<DictApiVo> getCompareTypeList() {
        return compareTypeList;
    }

    public void setCompareTypeList(List<DictApiVo> compareTypeList) {
        this.compareTypeList = compareTypeList;
    }

    /**
     * Column type is a free String; the like, in and eq values named in the field note are not
     * enforced here.
     */
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Returns the stored options list itself, not a copy.
     */
    public List<String> getEnumOptionList() {
        return enumOptionList;
    }

    public void setEnumOptionList(List<String> enumOptionList) {
        this.enumOptionList = enumOptionList;
    }

    /**
     * Returns the chosen comparison as a String, while compareTypeList holds DictApiVo options;
     * nothing checks that the choice is among them.
     */
    public String getFilterFieldCompare() {
        return filterFieldCompare;
    }

    public void setFilterFieldCompare(String filterFieldCompare) {
        this.filterFieldCompare = filterFieldCompare;
    }

    public FieldValue getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(FieldValue fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFilterFieldLabelKey() {
        return filterFieldLabelKey;
    }

    public void setFilterFieldLabelKey(String filterFieldLabelKey) {
        this.filterFieldLabelKey = filterFieldLabelKey;
    }
}
