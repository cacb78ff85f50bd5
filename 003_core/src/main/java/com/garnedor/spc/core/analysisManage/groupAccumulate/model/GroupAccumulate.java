package com.garnedor.spc.core.analysisManage.groupAccumulate.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import java.time.LocalDateTime;

import lombok.Getter;
import lombok.Setter;

/**
 * <p>
 * 分组累积数据实体类
 * </p>
 * 
 */
@Getter
@Setter
@TableName("SPC_ANALYSIS_GROUP_ACCUMULATE")
public class GroupAccumulate implements BaseEntity {

    /**
     * ID - 主键，雪花算法生成
     */
    @TableId(value = "ACCUMULATE_ID", type = IdType.ASSIGN_ID)
    private Long accumulateId;

    /**
     * 关联 SPC_ANALYSIS
     */
    @TableField("ANALYSIS_ID")
    private Long analysisId;

    /**
     * 分组维度标识
     * subgroupSize(子组容量)、detectTime(检测时间)、detectorName(检测人员)、
     * field前缀的自定义字段
     */
    @TableField("GROUP_DIMENSION")
    private String groupDimension;

    /**
     * 分组值
     * 实际的分组值,如:
     * - subgroupSize: "2"、"3"、"4"
     * - detectTime: "2023-10-10 09:00"
     * - field1: 某个自定义字段的值
     */
    @TableField("GROUP_VALUE")
    private String groupValue;

    /**
     * 已累积个数
     */
    @TableField("ACCUMULATED_COUNT")
    private Integer accumulatedCount;

    /**
     * 是否已形成流水号
     * Y-已形成 N-未形成
     */
    @TableField("IS_FORMED")
    private String isFormed;

    /**
     * 累积的点索引,如0、1、2、3等
     */
    @TableField("POINT_INDEX")
    private Integer pointIndex;

    /**
     * 源数据起始行号
     */
    @TableField("START_DATA_SORT")
    private Integer startDataSort;

    /**
     * 源数据结束行号
     */
    @TableField("END_DATA_SORT")
    private Integer endDataSort;

    /**
     * 累积的池ID列表(逗号分隔),如 "456,457,458,459"
     */
    @TableField("POOL_ID_LIST")
    private String poolIdList;

    /**
     * 创建时间
     */
    @TableField("CREATE_TIME")
    private LocalDateTime createTime;

    /**
     * 最近修改时间
     */
    @TableField("LAST_TIME")
    private LocalDateTime lastTime;

}
