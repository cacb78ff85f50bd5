package com.garnedor.spc.core.baseManage.baseConfig.vo;

import lombok.Data;

/**
 * 控制图生成频率配置，以 JSON 存于 update_cron 配置项
 *
 */
@Data
public class UpdateCron {

    /**
     * 频率数值
     */
    private Integer num;
}
