/*
 * Exposes the system-settings HTTP endpoints under /spc/baseConfig. Each handler is a thin
 * pass-through to IBaseConfigService that wraps the service result in ApiResponse.success. Apart
 * from the injected service, no state is held here, and no handler requires another to be called
 * first. Each handler is tagged with @AuditLog: the reads as QUERY events and the save as an
 * UPDATE event. save is the only endpoint that turns the service result into either a success or a
 * fail response; the others pass whatever the service returns straight through.
 */
package com.garnedor.spc.core.baseManage.baseConfig.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.baseManage.baseConfig.dto.BaseConfigDto;
import com.garnedor.spc.core.baseManage.baseConfig.service.IBaseConfigService;
import com.garnedor.spc.core.baseManage.baseConfig.vo.BaseConfigVo;
import com.garnedor.spc.core.baseManage.baseConfig.vo.ProcessVariableVo;
import com.garnedor.spc.core.baseManage.baseConfig.vo.ProjectLabelConfigVo;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 系统设置Controller
 *
 */
@RestController
@RequestMapping("/spc/baseConfig")
@AuditLog(moduleName = "系统设置")
public class BaseConfigController {

    /**
     * Injected by Spring; every handler delegates to this one service instance.
     */
    @Autowired
    private IBaseConfigService baseConfigService;

    /**
     * 系统设置表单数据
     */
    @RequestMapping("/formQuery")
    @ApiOperation(value = "查询系统设置", notes = "查询系统设置")
    @AuditLog(moduleName = "系统设置", eventDesc = "系统设置", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<BaseConfigVo> formQuery() {
        // Takes no parameters, so any request body or query string is ignored. @RequestMapping
        // without a method lets any HTTP verb reach this handler.
        BaseConfigVo baseConfigVo = baseConfigService.formQuery();
        return ApiResponse.success(baseConfigVo);
    }

    /**
     * 更新系统设置表单
     */
    @RequestMapping("/save")
    @ApiOperation(value = "保存系统设置", notes = "保存系统设置")
    @AuditLog(moduleName = "系统设置", eventDesc = "系统设置", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    public ApiResponse<String> save(@RequestBody BaseConfigDto baseConfigDto) {
        // The DTO is deserialized from the JSON body. The returned flag picks the reply: true
        // gives a success carrying the text 更新成功.
        Boolean isSuccess = baseConfigService.save(baseConfigDto);
        if (isSuccess) {
            return ApiResponse.success("更新成功");
        }
        // Reached when the service reports false; the failure is returned as a normal response
        // rather than thrown.
        return ApiResponse.fail("更新失败");
    }


    /**
     * 查询过程变量列表-有下拉选项
     */
    @PostMapping("/filedList")
    @ApiOperation(value = "查询过程变量列表", notes = "查询过程变量列表")
    @AuditLog(moduleName = "系统设置", eventDesc = "系统设置", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<ProcessVariableVo>> filedList(@RequestBody BaseConfigDto baseConfigDto) {
        // Reuses the same DTO type as save as the filter carrier; which of its fields take effect
        // is decided in the service.
        List<ProcessVariableVo> processVariableVoList = baseConfigService.filedList(baseConfigDto);
        return ApiResponse.success(processVariableVoList);
    }

    /**
     * 查询过程变量列表-有下拉选项-质控分析展示
     */
    @PostMapping("/analysisInfoFiledList")
    @ApiOperation(value = "查询过程变量列表（质控分析展示）", notes = "查询过程变量列表（质控分析展示）")
    @AuditLog(moduleName = "系统设置", eventDesc = "系统设置", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<ProcessVariableVo>> analysisInfoFiledList(@RequestBody BaseConfigDto baseConfigDto) {
        // Same request shape as filedList but routed to a separate service method, so the two
        // lists can differ for the same body.
        List<ProcessVariableVo> processVariableVoList = baseConfigService.analysisInfoFiledList(baseConfigDto);
        return ApiResponse.success(processVariableVoList);
    }

    /**
     * 查询过程变量列表-无下拉选项
     */
    @GetMapping("/filedShortList")
    @ApiOperation(value = "查询过程变量列表-无下拉选项", notes = "查询过程变量列表-无下拉选项")
    @AuditLog(moduleName = "系统设置", eventDesc = "系统设置", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<ProcessVariableVo>> filedShortList() {
        // Takes no input, so it is a GET, while the filtered lists above are POSTs with a JSON
        // body.
        List<ProcessVariableVo> processVariableVoList = baseConfigService.filedShortList();
        return ApiResponse.success(processVariableVoList);
    }


    /**
     * 查询项目字段的中文名
     */
    @GetMapping("/getProjectLabelConfig")
    @ApiOperation(value = "查询项目字段的中文名", notes = "查询项目字段的中文名")
    @AuditLog(moduleName = "系统设置", eventDesc = "系统设置", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<ProjectLabelConfigVo> getProjectLabelConfig() {
        // Returns the service's label config as is; no filtering or mapping happens in this layer.
        ProjectLabelConfigVo projectLabelConfig = baseConfigService.getProjectLabelConfig();
        return ApiResponse.success(projectLabelConfig);
    }


}
