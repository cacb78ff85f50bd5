package com.garnedor.spc.core.operatelog.common.constant;

/**
 * 业务类型常量
 */
public interface BusinessTypeConstant {

    /**
     * 分析信息
     */
    String ANALYSIS_INFO = "1";

}
