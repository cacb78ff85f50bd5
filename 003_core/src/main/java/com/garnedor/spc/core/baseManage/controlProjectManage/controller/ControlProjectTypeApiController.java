/*
 * Offers two endpoints under /spc/controlProjectType/api. A POST saves a batch of project
 * classifications, and a GET returns the classification tree. Each handler forwards its input to
 * one of two injected service interfaces and wraps the result in a success ApiResponse. The save
 * and the query use separate beans, so changing one does not touch the other. Both calls are audit
 * logged with a service log grade.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.api.controlProjectManage.dto.ControlProjectTypeApiDto;
import com.garnedor.spc.core.api.controlProjectManage.service.IControlProjectTypeApiService;
import com.garnedor.spc.core.api.controlProjectManage.service.IControlProjectTypeSelectApiService;
import com.garnedor.spc.core.api.controlProjectManage.vo.ProjectTypeTreeNodeApiVo;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 控制项目分类
 *
 */
@RestController
@RequestMapping("/spc/controlProjectType/api")
public class ControlProjectTypeApiController {

    /**
     * Resolved by name, then by type, and used only for the batch save.
     */
    @Resource
    private IControlProjectTypeApiService controlProjectTypeApiService;


    /**
     * Resolved the same way and used only by the tree query.
     */
    @Resource
    private IControlProjectTypeSelectApiService controlProjectTypeSelectApiService;

    /**
     * 批量新增控制项目分类
     *
     * @param controlProjectTypeDtoList 控制项目类型DtoList
     * @return ApiResponse<Boolean>
     */
    @ApiOperation(value = "批量新增控制项目分类", notes = "批量新增控制项目分类")
    @AuditLog(moduleName = "控制项目api", eventDesc = "批量新增控制项目分类", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/saveDataBatch")
    public ApiResponse<Boolean> saveDataBatch(@RequestBody List<ControlProjectTypeApiDto> controlProjectTypeDtoList) {
        // The Boolean from the service is wrapped in success even when it is false, so callers
        // must read the payload, not the status, to learn the outcome.
        return ApiResponse.success(controlProjectTypeApiService.saveDataBatch(controlProjectTypeDtoList));
    }

    /**
     * 控制项目分类树查询
     *
     * @param typeName 类型名称
     * @return ApiResponse<List < ProjectTypeTreeNodeApiVo>>
     */
    @GetMapping("/queryTree")
    @ApiOperation(value = "控制项目分类树查询", notes = "typeName为空返回完整树，有值时按路径模糊搜索返回扁平列表")
    @AuditLog(moduleName = "控制项目分类", eventDesc = "控制项目分类树查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<ProjectTypeTreeNodeApiVo>> queryTree(@RequestParam(required = false) String typeName) {
        // typeName is optional, so an omitted value reaches the service as null. That is the empty
        // case for which the operation notes describe a full tree instead of a flat path-matched
        // list.
        return ApiResponse.success(controlProjectTypeSelectApiService.queryTree(typeName));
    }

}
