package com.garnedor.spc.core.dataPool.vo;

import java.util.List;

import lombok.Data;

/**
 * <p>
 * 字段枚举选项分页结果
 * </p>
 *
 */
@Data
public class FieldEnumOptionPageVo {

    /**
     * 是否还有下一页
     */
    private Boolean hasMore;

    /**
     * 当前页选项
     */
    private List<FieldEnumOptionVo> records;
}
