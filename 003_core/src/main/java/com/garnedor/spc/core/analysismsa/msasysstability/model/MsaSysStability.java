/*
 * Maps one row of SPC_MSA_SYS_STABILITY through MyBatis-Plus and links the result to its MSA tool
 * by analysisMsaId. It holds two sets of control limits with their chart data: UCL, CL and LCL
 * with the individuals data, and UCLR, CLR and LCLR with the moving-range data. All of these
 * values are stored as Strings, so callers turn numbers into text before saving and parse them
 * when reading. The service's calculation method receives an instance of this class along with the
 * measured values.
 */
package com.garnedor.spc.core.analysismsa.msasysstability.model;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import io.swagger.annotations.ApiModelProperty;

import org.apache.ibatis.type.Alias;

/**
 * <p>
 * 系统稳定性表
 * </p>
 */
@Alias("analysisMsa.msasysstability.MsaSysStability")
@TableName("SPC_MSA_SYS_STABILITY")
public class MsaSysStability implements BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Primary key column STABILITY_ID; the annotation sets no id type, so id generation follows
     * the MyBatis-Plus default configuration.
     */
    @ApiModelProperty(value = "主键")
    @TableId(value = "STABILITY_ID")
    private Long stabilityId;

    /**
     * A boxed Long column that ties this result to its MSA tool and stays null until it is set.
     */
    @ApiModelProperty(value = "MSA工具ID")
    @TableField(value = "ANALYSIS_MSA_ID")
    private Long analysisMsaId;

    @ApiModelProperty(value = "UCL")
    @TableField(value = "UCL")
    private String ucl;

    @ApiModelProperty(value = "CL")
    @TableField(value = "CL")
    private String cl;

    @ApiModelProperty(value = "LCL")
    @TableField(value = "LCL")
    private String lcl;

    /**
     * The chart data is a single String column, so whoever fills it has to serialize the point
     * series into text.
     */
    @ApiModelProperty(value = "单值图数据")
    @TableField(value = "INDIVIDUALS_DATA")
    private String individualsData;

    @ApiModelProperty(value = "UCLR")
    @TableField(value = "UCLR")
    private String uclR;

    @ApiModelProperty(value = "CLR")
    @TableField(value = "CLR")
    private String clR;

    @ApiModelProperty(value = "LCLR")
    @TableField(value = "LCLR")
    private String lclR;

    @ApiModelProperty(value = "移动极差图数据")
    @TableField(value = "MOVING_RANGES_DATA")
    private String movingRangesData;

    public Long getStabilityId() {
        return stabilityId;
    }

    public void setStabilityId(Long stabilityId) {
        this.stabilityId = stabilityId;
    }

    public Long getAnalysisMsaId() {
        return analysisMsaId;
    }

    public void setAnalysisMsaId(Long analysisMsaId) {
        this.analysisMsaId = analysisMsaId;
    }

    public String getUcl() {
        return ucl;
    }

    public void setUcl(String ucl) {
        this.ucl = ucl;
    }

    public String getCl() {
        return cl;
    }

    public void setCl(String cl) {
        this.cl = cl;
    }

    public String getLcl() {
        return lcl;
    }

    public void setLcl(String lcl) {
        this.lcl = lcl;
    }

    public String getIndividualsData() {
        return individualsData;
    }

    public void setIndividualsData(String individualsData) {
        this.individualsData = individualsData;
    }

    public String getUclR() {
        return uclR;
    }

    public void setUclR(String uclR) {
        this.uclR = uclR;
    }

    public String getClR() {
        return clR;
    }

    public void setClR(String clR) {
        this.clR = clR;
    }

    public String getLclR() {
        return lclR;
    }

    public void setLclR(String lclR) {
        this.lclR = lclR;
    }

    public String getMovingRangesData() {
        return movingRangesData;
    }

    public void setMovingRangesData(String movingRangesData) {
        this.movingRangesData = movingRangesData;
    }
}
