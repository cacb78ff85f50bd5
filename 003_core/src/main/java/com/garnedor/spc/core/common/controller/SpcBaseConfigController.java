/*
 * Exposes a GET endpoint at /spcBaseConfig/config that looks up one SPC run-parameter
 * configuration by its key, passes the lookup to the injected ISpcBaseConfigService and wraps the
 * result in ApiResponse.success. Each call is recorded as an audit event of the query type.
 */
package com.garnedor.spc.core.common.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * spc运行参数配置控制器
 * </p>
 */
@RestController
@RequestMapping("/spcBaseConfig")
@Api(tags = "运行参数配置")
public class SpcBaseConfigController {

    /**
     * spc运行参数配置服务实现类
     */
    @Resource
    private ISpcBaseConfigService spcBaseConfigService;


    /**
     * 获取spc配置项下的运行参数
     *
     * @param configKey 配置项key
     * @return 返回spc配置项下的运行参数
     */
    @ApiOperation(value = "获取SPC配置项下的运行参数", notes = "获取SPC配置项下的运行参数")
    @GetMapping("/config")
    @AuditLog(moduleName = "SPC运行参数配置", eventDesc = "获取SPC配置项下的运行参数", eventGrade = AuditEventGrade.SYSTEM_LOG_TYPE,
            evnetType = AuditEventType.QUERY)
    public ApiResponse<SpcBaseConfigVo> getSpcBaseConfigByKey(@ApiParam("配置项key") @RequestParam String configKey) {
        // With SpcBaseConfigServiceImpl, an empty or unknown key yields null, and that null is
        // passed to ApiResponse.success unchanged. A key already in the cache is answered without
        // a database query.
        return ApiResponse.success(spcBaseConfigService.getSpcBaseConfigByKey(configKey));
    }

}
