/*
 * Serves a single GET lookup of process-variable fields under /spc/processVariableField/api. It
 * passes the optional fieldName query parameter straight to IProcessVariableFieldSelectApiService
 * and wraps the returned list in ApiResponse.success. Any matching, and any handling of an empty
 * name, happens in that service, not here.
 */
package com.garnedor.spc.core.baseManage.baseConfig.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.api.processVariable.service.IProcessVariableFieldSelectApiService;
import com.garnedor.spc.core.api.processVariable.vo.ProcessVariableFieldApiVo;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 过程变量字段查询 API
 */
@RestController
@RequestMapping("/spc/processVariableField/api")
public class ProcessVariableFieldApiController {

    @Resource
    private IProcessVariableFieldSelectApiService processVariableFieldSelectApiService;

    /**
     * 按字段名模糊查询过程变量字段，字段名为空时返回全部
     */
    @GetMapping("/queryProcessVariableFieldList")
    @ApiOperation(value = "过程变量字段查询", notes = "fieldName为空返回完整数据，有值时按模糊搜索返回数据")
    @AuditLog(moduleName = "系统设置", eventDesc = "系统设置", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<ProcessVariableFieldApiVo>> queryProcessVariableFieldList(@RequestParam(required = false) String fieldName) {
        // With required = false, an absent fieldName reaches the service as null, while
        // ?fieldName= with no value arrives as an empty string.
        return ApiResponse.success(processVariableFieldSelectApiService.queryProcessVariableFieldList(fieldName));
    }
}
