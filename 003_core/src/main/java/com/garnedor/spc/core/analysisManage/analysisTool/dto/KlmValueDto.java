package com.garnedor.spc.core.analysisManage.analysisTool.dto;

import lombok.Data;

/**
 * 判异规则的K、L、M参数值
 */
@Data
public class KlmValueDto {

    /**
     * K值
     */
    private String k;

    /**
     * L值
     */
    private String l;

    /**
     * M值
     */
    private String m;
}
