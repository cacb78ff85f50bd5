/*
 * Exposes HTTP endpoints under /spc/judgmentRule that pass each request straight to
 * JudgmentRuleService and return what it yields. The save endpoint returns the service's own
 * ApiResponse and is recorded by the audit annotation as an insert. The two read endpoints wrap
 * the service's list in ApiResponse.success and carry no audit annotation. Nothing here validates
 * or reshapes the data.
 */
package com.garnedor.spc.core.baseManage.judgmentRuleManage.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.dto.JudgmentRuleDto;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRule;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.service.JudgmentRuleService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 判异规则表控制器
 *
 */
@RestController
@RequestMapping("/spc/judgmentRule")
public class JudgmentRuleController {

    @Autowired
    private JudgmentRuleService judgmentRuleService;

    @ApiOperation(value = "保存判异规则", notes = "保存判异规则")
    @PostMapping("/save")
    @AuditLog(moduleName = "判异规则", eventDesc = "判异规则", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    public ApiResponse saveRule(@RequestBody @ApiParam(value = "判异规则", required = true) JudgmentRuleDto judgmentRule) {
        // The service builds the whole response, so any failure status it reports reaches the
        // client as is; no success wrapper is added here.
        return judgmentRuleService.saveRule(judgmentRule);
    }

    @ApiOperation(value = "获取判异规则", notes = "获取判异规则")
    @GetMapping("/queryList")
    public ApiResponse<List<JudgmentRule>> queryList(@RequestParam(required = false) Long groupId){
        // groupId is optional; when the caller omits it, null is passed to the service unchanged.
        return ApiResponse.success(judgmentRuleService.queryList(groupId));
    }

    @ApiOperation(value = "获取规则默认设置", notes = "获取规则默认设置")
    @GetMapping("/queryDefaultList")
    public ApiResponse<List<JudgmentRule>> queryDefaultList(@RequestParam(required = false) Long groupId){
        // Works like queryList but reads the default rule settings; a missing groupId also reaches
        // the service as null.
        return ApiResponse.success(judgmentRuleService.queryDefaultList(groupId));
    }

}
