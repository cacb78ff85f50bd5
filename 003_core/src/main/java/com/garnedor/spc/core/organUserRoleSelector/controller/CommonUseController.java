/*
 * Exposes two endpoints for the selector's frequently-used entries under /selector/commonUse. Both
 * delegate to ICommonUseService and wrap the service results in ApiResponse objects.
 */
package com.garnedor.spc.core.organUserRoleSelector.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.organUserRoleSelector.dto.CommonUseDto;
import com.garnedor.spc.core.organUserRoleSelector.service.ICommonUseService;
import com.garnedor.spc.core.organUserRoleSelector.vo.CommonUseVo;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 选组织选人员常用
 *
 */
@RestController
@Api(tags = "常用")
@RequestMapping("/selector/commonUse")
public class CommonUseController {

    /**
     * Injected by the container. Both endpoints delegate to this service, and the controller holds
     * no state of its own.
     */
    @Resource
    private ICommonUseService commonUseService;

    /**
     * Takes the whole list as a JSON array body and records an INSERT audit event for the call.
     */
    @PostMapping(value = "/addCommonUse")
    @ApiOperation(value = "常用", notes = "新增常用")
    @AuditLog(moduleName = "常用", eventDesc = "新增常用", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    public ApiResponse<String> addCommonUse(@RequestBody @ApiParam("常用实体") List<CommonUseDto> commonUseList) {
        // The service returns a count, and any positive value is reported as success, not only one
        // equal to the list size.
        int isSuccess = commonUseService.addCommonUse(commonUseList);
        // 返回值不大于0 表示新增失败
        if (isSuccess > 0) {
            return ApiResponse.success("新增成功");
        }
        else {
            return ApiResponse.fail("新增失败");
        }
    }

    /**
     * Unlike the insert, this endpoint has no audit annotation. types is a required query
     * parameter that Spring binds from repeated or comma-separated values, and a request without
     * it is rejected before the service is called.
     */
    @GetMapping("/listCommonUseAndOrganAndRole")
    @ApiOperation(value = "常用", notes = "查询常用")
    public ApiResponse<List<CommonUseVo>> listCommonUseAndOrganAndRole(@RequestParam(name = "types") List<String> types) {
        List<CommonUseVo> commonUseList = commonUseService.listCommonUseAndOrganAndRole(types);
        return ApiResponse.success(commonUseList);
    }

}
