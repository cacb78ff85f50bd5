package com.garnedor.spc.core.operatelog.dto;

import com.garnedor.spc.core.common.dto.QueryDto;
import com.garnedor.spc.core.operatelog.vo.OperateLogVO;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 操作日志查询DTO
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class OperateLogDTO extends QueryDto<OperateLogVO> {

    /**
     * 业务类型（必填）
     */
    private String businessType;

    /**
     * 业务ID
     */
    private Long businessId;
}
