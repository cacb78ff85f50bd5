package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.entity;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 判异模式参数
 */
@Data
@AllArgsConstructor
public class PatternParam {

    /**
     * 参数名称，如 kValue
     */
    private String name;

    /**
     * 参数值
     */
    private String value;
}
