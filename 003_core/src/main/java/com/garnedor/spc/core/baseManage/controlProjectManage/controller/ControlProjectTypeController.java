/*
 * Handles project classification maintenance under /spc/controlProjectType: save, delete, tree
 * query, list query, lookup by id and batch save from an external system. All of these go to
 * ControlProjectTypeService. Save, delete, tree and external save return the service's own
 * ApiResponse, so their status and messages are set there. The list and single lookups are wrapped
 * as success here. This tree query filters by typeId, while the api controller's tree query takes
 * typeName.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.baseManage.controlProjectManage.dto.ControlProjectTypeDto;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectTypeService;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ProjectTypeTreeNodeVo;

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
 * <p>
 * 项目分类 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/spc/controlProjectType")
public class ControlProjectTypeController {

    /**
     * The only service behind every handler here.
     */
    @Autowired
    private ControlProjectTypeService controlProjectTypeService;

    /**
     * 保存控制项目分类
     *
     * @param controlProjectTypeDto 控制项目分类Dto
     * @return ApiResponse<Long>
     */
    @PostMapping("/save")
    @ApiOperation(value = "保存控制项目分类", notes = "保存控制项目分类")
    @AuditLog(moduleName = "控制项目分类", eventDesc = "控制项目分类", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    public ApiResponse<Long> saveControlProjectType(@RequestBody @ApiParam(value = "项目分类dto") ControlProjectTypeDto controlProjectTypeDto){
        // The service builds the whole response, so this controller adds neither validation nor
        // wrapping.
        return controlProjectTypeService.saveControlProjectType(controlProjectTypeDto);
    }

    /**
     * 删除控制项目分类
     *
     * @param controlProjectTypeDto 控制项目类型Dto
     * @return ApiResponse
     */
    @PostMapping("/delete")
    @ApiOperation(value = "删除控制项目分类", notes = "删除控制项目分类")
    @AuditLog(moduleName = "控制项目分类", eventDesc = "控制项目分类", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.DELETE)
    public ApiResponse deleteControlProjectType(@RequestBody @ApiParam(value = "项目分类dto") ControlProjectTypeDto controlProjectTypeDto){
        // The response comes straight from the service, whether the delete succeeds or not.
        return controlProjectTypeService.deleteControlProjectType(controlProjectTypeDto);
    }

    /**
     * 控制项目分类树查询
     *
     * @return ApiResponse<List<ProjectTypeTreeNodeVo>>
     */
    @GetMapping("/queryTree")
    @ApiOperation(value = "控制项目分类树查询", notes = "控制项目分类树查询")
    @AuditLog(moduleName = "控制项目分类", eventDesc = "控制项目分类", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<ProjectTypeTreeNodeVo>> queryTree(@RequestParam(required = false) String typeId){

        // typeId is an optional String, unlike the Long key used for control project detail, and
        // reaches the service as null when omitted.
        return controlProjectTypeService.queryTree(typeId);
    }

    /**
     * 查询项目分类
     *
     * @param typeName 类型名称
     * @return ApiResponse<List<ControlProjectType>>
     */
    @GetMapping("/queryList")
    @ApiOperation(value = "查询项目分类", notes = "查询项目分类")
    @AuditLog(moduleName = "控制项目分类", eventDesc = "控制项目分类", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<ControlProjectType>> queryList(@RequestParam(required = false) String typeName){
        // typeName is optional, and the returned list is wrapped as success even when it is empty.
        return ApiResponse.success(controlProjectTypeService.queryList(typeName));
    }

    /**
     * 查询项目分类
     *
     * @param typeId 类型id
     * @return ApiResponse<ControlProjectType>
     */
    @GetMapping("/queryTypeByTypeId")
    @ApiOperation(value = "查询项目分类", notes = "查询项目分类")
    @AuditLog(moduleName = "控制项目分类", eventDesc = "控制项目分类", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<ControlProjectType> queryTypeByTypeId(@RequestParam(required = false) String typeId){
        // A missing typeId reaches the service as null, and whatever the service returns, null
        // included, is wrapped as success.
        return ApiResponse.success(controlProjectTypeService.queryTypeByTypeId(typeId));
    }

    /**
     * 从外部系统批量保存项目分类
     *
     * @param controlProjectTypeDtoList 控制项目类型dto列表
     * @return ApiResponse
     */
    @PostMapping("/saveFromExternal")
    @ApiOperation(value = "从外部系统批量保存项目分类", notes = "dataSource=1，自动计算路径，重复则更新，联动更新子孙节点")
    @AuditLog(moduleName = "控制项目分类", eventDesc = "从外部系统批量保存项目分类", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    public ApiResponse saveFromExternal(@RequestBody List<ControlProjectTypeDto> controlProjectTypeDtoList){
        // The dataSource value of 1 in the operation notes equals DATA_SOURCE_EXTERNAL in
        // ControlProjectConstant. Path calculation, updating duplicates and cascading to
        // descendants are left to the service, which also builds the returned response.
        return controlProjectTypeService.saveFromExternal(controlProjectTypeDtoList);
    }

}
