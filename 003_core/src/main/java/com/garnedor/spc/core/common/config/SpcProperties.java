package com.garnedor.spc.core.common.config;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

import lombok.Data;

/**
 * <p>
 * spc 配置项（application.yml 中 spc.* ）
 * </p>
 */
@Data
@Component
@ConfigurationProperties(prefix = "spc")
public class SpcProperties {

    /**
     * 定时任务平台的应用id（动态分析任务所属应用）
     */
    private String jobId;

    /**
     * 异常告警消息的跳转地址模板，依次填入分析id和历史分析id
     */
    private String warningContentUrl;
}
