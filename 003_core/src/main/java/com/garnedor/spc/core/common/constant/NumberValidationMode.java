package com.garnedor.spc.core.common.constant;

/**
 * 数字校验模式
 *
 */
public enum NumberValidationMode {
    /**
     * 非负数（≥0）
     */
    NON_NEGATIVE,

    /**
     * 任意数字（含负数/0，但需是有效数值）
     */
    ANY_NUMBER,

    /**
     * 仅正数（>0，不含0和负数）
     */
    POSITIVE_ONLY,

    /**
     * 仅正整数（>0，不含0和负数，不含小数）
     */
    POSITIVE_INTEGER_ONLY
}
