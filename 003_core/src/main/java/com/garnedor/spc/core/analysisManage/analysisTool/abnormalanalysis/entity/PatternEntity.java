package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.entity;

import java.util.List;

import lombok.Data;

/**
 * 判异模式：模式名称（pattern + 判异规则编号）及其参数
 */
@Data
public class PatternEntity {

    /**
     * 模式名称，如 pattern1
     */
    private String name;

    /**
     * 模式参数（kValue、lValue、mValue）
     */
    private List<PatternParam> params;
}
