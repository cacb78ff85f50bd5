/*
 * Exposes endpoints under /spc/judgmentRuleGroup to save, delete, list and copy rule groups and to
 * change their default flag, each making one call to JudgmentRuleGroupService. Every write
 * endpoint takes the whole JudgmentRuleGroup as a JSON body and carries an audit annotation: save
 * and copy are logged as inserts, delete as a delete and updateDefault as an update. Save and
 * updateDefault return the service's own ApiResponse, while delete, copy and list wrap a plain
 * service value in ApiResponse.success.
 */
package com.garnedor.spc.core.baseManage.judgmentRuleManage.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.model.JudgmentRuleGroup;
import com.garnedor.spc.core.baseManage.judgmentRuleManage.service.JudgmentRuleGroupService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 判异规则组表控制器
 *
 */
@RestController
@RequestMapping("/spc/judgmentRuleGroup")
public class JudgmentRuleGroupController {

    @Autowired
    private JudgmentRuleGroupService judgmentRuleGroupService;

    @ApiOperation(value = "保存判异规则组", notes = "保存判异规则组")
    @PostMapping("/save")
    @AuditLog(moduleName = "判异规则组", eventDesc = "判异规则组", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    public ApiResponse saveRuleGroup(@RequestBody @ApiParam("项目dto") JudgmentRuleGroup judgmentRuleGroup) {
        // The service decides the response status, so its result is returned without a success
        // wrapper.
        return judgmentRuleGroupService.saveRuleGroup(judgmentRuleGroup);
    }

    @ApiOperation(value = "删除判异规则组", notes = "删除判异规则组")
    @PostMapping("/delete")
    @AuditLog(moduleName = "判异规则组", eventDesc = "判异规则组", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.DELETE)
    public ApiResponse<Boolean> deleteRuleGroup(@RequestBody @ApiParam("项目dto") JudgmentRuleGroup judgmentRuleGroup) {
        // The service's Boolean is wrapped in success, so a false result still arrives inside a
        // success response; callers must read the payload.
        return ApiResponse.success(judgmentRuleGroupService.deleteRuleGroup(judgmentRuleGroup));
    }

    @ApiOperation(value = "查询判异规则组", notes = "查询判异规则组")
    @GetMapping("/queryList")
    public ApiResponse<List<JudgmentRuleGroup>> queryList(){
        // Takes no filter; the service alone decides which groups are listed.
        return ApiResponse.success(judgmentRuleGroupService.queryList());
    }

    @ApiOperation(value = "复制判异规则组", notes = "复制判异规则组")
    @PostMapping("/copy")
    @AuditLog(moduleName = "判异规则组", eventDesc = "判异规则组", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    public ApiResponse<Long> copyRuleGroup(@RequestBody @ApiParam("项目dto") JudgmentRuleGroup judgmentRuleGroup){
        // The whole group from the body is passed, not just its id, and the service's Long comes
        // back as the payload.
        return ApiResponse.success(judgmentRuleGroupService.copyRuleGroup(judgmentRuleGroup));
    }

    @ApiOperation(value = "修改默认状态", notes = "修改默认状态")
    @PostMapping("/updateDefault")
    @AuditLog(moduleName = "判异规则组", eventDesc = "判异规则组", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    public ApiResponse updateDefault(@RequestBody @ApiParam("项目dto") JudgmentRuleGroup judgmentRuleGroup){
        // As with save, the service's response goes back unchanged.
        return judgmentRuleGroupService.updateDefault(judgmentRuleGroup);
    }

}
