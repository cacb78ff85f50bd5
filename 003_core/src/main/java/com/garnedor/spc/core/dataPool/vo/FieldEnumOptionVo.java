package com.garnedor.spc.core.dataPool.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 字段枚举选项
 * </p>
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FieldEnumOptionVo {

    /**
     * 显示名称
     */
    private String label;

    /**
     * 值
     */
    private String value;
}
