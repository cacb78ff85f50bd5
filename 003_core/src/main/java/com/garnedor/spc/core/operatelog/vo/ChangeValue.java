package com.garnedor.spc.core.operatelog.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 变更前后的值
 * </p>
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChangeValue {

    /**
     * 变更前
     */
    private String beforeValue;

    /**
     * 变更后
     */
    private String afterValue;
}
