/*
 * Maps one row of SPC_CONTROL_COEFFICIENT, which holds the control chart constants for a single
 * subgroup size; ControlCoefficientServiceImpl looks each row up by that size. Every constant, and
 * the subgroup size itself, is held as a String, so callers must parse the values before using
 * them in limit calculations and must handle null columns. Beyond its accessors, the class has
 * only a toString for logging.
 */
package com.garnedor.spc.core.baseManage.coefficient.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import org.apache.ibatis.type.Alias;

/**
 *@Description: 控制系数表
 */
@Alias("spc.setting.coefficient.SpcControlCoefficient")
@TableName("SPC_CONTROL_COEFFICIENT")
public class ControlCoefficient implements BaseEntity {

    /**
     * This value only matters when instances go through Java serialization. Keep it fixed, or
     * previously serialized instances will fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This is the primary key column. No id type is given here, so MyBatis-Plus applies its
     * configured default when a row is inserted with a null id.
     */
    @TableId("CONTROL_COEFFICIENT_ID")
    private Long controlCoefficientId;

    /**
     * 子组大小
     */
    @TableField("SUBGROUP_SIZE")
    private String subgroupSize;

    /**
     * 控制限A2
     */
    @TableField("CONTROL_LIMIT_A2")
    private String controlLimitA2;

    /**
     * 控制限A3
     */
    @TableField("CONTROL_LIMIT_A3")
    private String controlLimitA3;

    /**
     * 控制限B3
     */
    @TableField("CONTROL_LIMIT_B3")
    private String controlLimitB3;

    /**
     * 控制限B4
     */
    @TableField("CONTROL_LIMIT_B4")
    private String controlLimitB4;

    /**
     * 控制限D3
     */
    @TableField("CONTROL_LIMIT_D3")
    private String controlLimitD3;

    /**
     * 控制限D4
     */
    @TableField("CONTROL_LIMIT_D4")
    private String controlLimitD4;

    /**
     * 控制限E2
     */
    @TableField("CONTROL_LIMIT_E2")
    private String controlLimitE2;

    /**
     * 中心线C4
     */
    @TableField("CENTER_LINE_C4")
    private String centerLineC4;

    /**
     * 中心线D2
     */
    @TableField("CENTER_LINE_D2")
    private String centerLineD2;

    public Long getControlCoefficientId() {
        return controlCoefficientId;
    }

    public void setControlCoefficientId(Long controlCoefficientId) {
        this.controlCoefficientId = controlCoefficientId;
    }

    public String getSubgroupSize() {
        return subgroupSize;
    }

    public void setSubgroupSize(String subgroupSize) {
        this.subgroupSize = subgroupSize;
    }

    public String getControlLimitA2() {
        return controlLimitA2;
    }

    public void setControlLimitA2(String controlLimitA2) {
        this.controlLimitA2 = controlLimitA2;
    }

    public String getControlLimitA3() {
        return controlLimitA3;
    }

    public void setControlLimitA3(String controlLimitA3) {
        this.controlLimitA3 = controlLimitA3;
    }

    public String getControlLimitB3() {
        return controlLimitB3;
    }

    public void setControlLimitB3(String controlLimitB3) {
        this.controlLimitB3 = controlLimitB3;
    }

    public String getControlLimitB4() {
        return controlLimitB4;
    }

    public void setControlLimitB4(String controlLimitB4) {
        this.controlLimitB4 = controlLimitB4;
    }

    public String getControlLimitD3() {
        return controlLimitD3;
    }

    public void setControlLimitD3(String controlLimitD3) {
        this.controlLimitD3 = controlLimitD3;
    }

    public String getControlLimitD4() {
        return controlLimitD4;
    }

    public void setControlLimitD4(String controlLimitD4) {
        this.controlLimitD4 = controlLimitD4;
    }

    public String getCenterLineC4() {
        return centerLineC4;
    }

    public void setCenterLineC4(String centerLineC4) {
        this.centerLineC4 = centerLineC4;
    }

    public String getCenterLineD2() {
        return centerLineD2;
    }

    public void setCenterLineD2(String centerLineD2) {
        this.centerLineD2 = centerLineD2;
    }

    /**
     * The E2 accessors come after the centre-line accessors, out of field order, which has no
     * effect on mapping.
     */
    public String getControlLimitE2() {
        return controlLimitE2;
    }

    public void setControlLimitE2(String controlLimitE2) {
        this.controlLimitE2 = controlLimitE2;
    }

    @Override
    public String toString() {
        // Labels the output SpcControlCoefficient, the name used in the MyBatis alias rather than
        // the class name. String fields are quoted, and a null field prints as 'null' inside the
        // quotes, while the numeric id is not quoted.
        return "SpcControlCoefficient{" +
        "controlCoefficientId=" + controlCoefficientId +
        ", subgroupSize='" + subgroupSize + '\'' +
        ", controlLimitA2='" + controlLimitA2 + '\'' +
        ", controlLimitA3='" + controlLimitA3 + '\'' +
        ", controlLimitB3='" + controlLimitB3 + '\'' +
        ", controlLimitB4='" + controlLimitB4 + '\'' +
        ", controlLimitD3='" + controlLimitD3 + '\'' +
        ", controlLimitD4='" + controlLimitD4 + '\'' +
        ", controlLimitE2='" + controlLimitE2 + '\'' +
        ", centerLineC4='" + centerLineC4 + '\'' +
        ", centerLineD2='" + centerLineD2 + '\'' +
        '}';
    }
}
