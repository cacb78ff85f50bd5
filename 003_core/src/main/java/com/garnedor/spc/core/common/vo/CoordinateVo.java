package com.garnedor.spc.core.common.vo;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <p>
 * 坐标点：x 为名称，y 为数值
 * </p>
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CoordinateVo {

    /**
     * 横坐标（名称）
     */
    private String x;

    /**
     * 纵坐标（数值）
     */
    private String y;
}
