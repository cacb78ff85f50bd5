/*
 * Serves the organisation, user and role selector under /selector/organAndUserAndRole, offering
 * lazy organisation and role trees plus a keyword search. Each endpoint passes its parameters to
 * IOrganUserService, wraps the returned list in a successful ApiResponse, and is recorded as a
 * QUERY audit event. The two organisation endpoints call the same service method and differ only
 * in the result-type constant they pass.
 */
package com.garnedor.spc.core.organUserRoleSelector.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.adapter.organUser.vo.OrganUserTreeApiVo;
import com.garnedor.spc.core.organUserRoleSelector.constant.OrganUserConstant;
import com.garnedor.spc.core.organUserRoleSelector.service.IOrganUserService;
import com.garnedor.spc.core.organUserRoleSelector.vo.RoleTreeVo;
import com.garnedor.spc.core.organUserRoleSelector.vo.SearchOrganUserRoleVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 选组织选人员组件
 *
 */
@RestController
@Api(tags = "选组织选人员组件")
@RequestMapping("/selector/organAndUserAndRole")
public class OrganUserRoleController {

    /**
     * This service is the controller's only dependency, and the controller keeps no state of its
     * own.
     */
    @Resource
    private IOrganUserService organUserService;

    /**
     * Loads one level under departmentId, passing RESULT_TYPE_ORGAN (0) as the result type.
     */
    @GetMapping("/lazyOrganUserTree")
    @ApiOperation(value = "懒加载组织结构树", notes = "懒加载组织结构树")
    @AuditLog(moduleName = "选组织选人员组件", eventDesc = "懒加载组织结构树", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<OrganUserTreeApiVo>> lazyOrganUserTree(@RequestParam("departmentId") @ApiParam("上级id") Long departmentId) {
        List<OrganUserTreeApiVo> organUserTreeVoList = organUserService.lazyOrganUserTree(departmentId, OrganUserConstant.RESULT_TYPE_ORGAN);
        return ApiResponse.success(organUserTreeVoList);
    }

    /**
     * Makes the same service call as lazyOrganUserTree but passes RESULT_TYPE_ORGAN_USER (2),
     * which requests both organisations and users under the department.
     */
    @GetMapping("/getUsersByOrganUser")
    @ApiOperation(value = "根据组织获取用户列表", notes = "根据组织获取用户列表")
    @AuditLog(moduleName = "选组织选人员组件", eventDesc = "根据组织获取用户列表", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<OrganUserTreeApiVo>> getUsersByOrganUser(@RequestParam("departmentId") @ApiParam("上级id") Long departmentId) {
        List<OrganUserTreeApiVo> organUserTreeVoList = organUserService.lazyOrganUserTree(departmentId, OrganUserConstant.RESULT_TYPE_ORGAN_USER);
        return ApiResponse.success(organUserTreeVoList);
    }

    /**
     * keyword, struFid and types are all required query parameters. Spring rejects a request that
     * lacks any of them before the service runs, while an empty keyword string is still passed
     * through.
     */
    @GetMapping("/searchOrganAndUserAndRole")
    @ApiOperation(value = "模糊搜索组织、人和角色", notes = "模糊搜索组织、人和角色")
    @AuditLog(moduleName = "选组织选人员组件", eventDesc = "模糊搜索组织、人和角色", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<SearchOrganUserRoleVo>> searchOrganAndUserAndRole(@RequestParam("keyword") @ApiParam("关键字") String keyword,
                                                                              @RequestParam(name = "struFid") @ApiParam("全主键ID") String struFid,
                                                                              @RequestParam(name = "types") List<String> types) {
        List<SearchOrganUserRoleVo> organUserTreeVoList = organUserService.searchOrganAndUserAndRole(keyword, struFid, types);


        return ApiResponse.success(organUserTreeVoList);
    }

    /**
     * id is optional, so a request without it passes null to lazyRoleGroup, and how null is
     * handled is left to the service.
     */
    @GetMapping("/lazyRoleTree")
    @ApiOperation(value = "懒加载角色树", notes = "懒加载角色树")
    @AuditLog(moduleName = "选组织选人员组件", eventDesc = "懒加载角色树", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<RoleTreeVo>> lazyRoleTree(@RequestParam(name = "id",required = false) @ApiParam("id") Long id){
        List<RoleTreeVo> roleTreeList = organUserService.lazyRoleGroup(id);
        return ApiResponse.success(roleTreeList);
    }

}
