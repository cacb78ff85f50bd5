/*
 * Exposes two POST endpoints under /spc/controlProject/api. The first saves a batch of control
 * projects. The second returns the tree nodes offered when choosing a data source while adding or
 * editing a control project. Each handler passes the request body straight to one injected service
 * and wraps the result in a success ApiResponse, with no checks or state of its own. Both calls
 * carry an audit log annotation with a service log grade and no event type.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.api.controlProjectManage.dto.ControlProjectApiDto;
import com.garnedor.spc.core.api.controlProjectManage.dto.ControlProjectTreeApiDto;
import com.garnedor.spc.core.api.controlProjectManage.service.IControlProjectApiService;
import com.garnedor.spc.core.api.controlProjectManage.service.IControlProjectSelectApiService;
import com.garnedor.spc.core.api.controlProjectManage.vo.ControlProjectTreeNodeVo;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 控制项目api
 *
 */
@RestController
@RequestMapping("/spc/controlProject/api")
public class ControlProjectApiController {


    /**
     * Injected by type and used only for the batch save.
     */
    @Autowired
    private IControlProjectApiService controlProjectApiService;

    @Resource
    private IControlProjectSelectApiService controlProjectSelectApiService;


    /**
     * 批量新增控制项目
     *
     * @param controlProjectDtoList 控制项目DtoList
     * @return ApiResponse<Boolean>
     */
    @ApiOperation(value = "批量新增控制项目", notes = "批量新增控制项目")
    @AuditLog(moduleName = "控制项目api", eventDesc = "批量新增控制项目", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/saveDataBatch")
    public ApiResponse<Boolean> saveDataBatch(@RequestBody List<ControlProjectApiDto> controlProjectDtoList) {
        // The service's Boolean is wrapped in success whatever its value, so a false result still
        // reaches the caller as a successful response.
        return ApiResponse.success(controlProjectApiService.saveDataBatch(controlProjectDtoList));
    }


    /**
     * 新增/编辑控制项目选择数据源接口
     *
     * @param controlProjectTreeApiDto
     * @return {@link ApiResponse}<{@link List}<{@link ControlProjectTreeNodeVo}>>
     */

    @ApiOperation(value = "新增/编辑控制项目选择数据源接口", notes = "新增/编辑控制项目选择数据源接口")
    @AuditLog(moduleName = "控制项目api", eventDesc = "新增/编辑控制项目选择数据源接口", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/selectControlProject")
    public ApiResponse<List<ControlProjectTreeNodeVo>> selectControlProject(@RequestBody ControlProjectTreeApiDto controlProjectTreeApiDto) {
        // Whatever list the service builds is returned, and an empty list is also wrapped as
        // success.
        return ApiResponse.success(controlProjectSelectApiService.selectControlProject(controlProjectTreeApiDto));
    }

}
