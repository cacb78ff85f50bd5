/*
 * Serves the raw data pool through POST endpoints under /spc/dataPool: a paged query, an unpaged
 * list, an export, and a paged lookup of enum options for a field. Each handler passes its request
 * DTO to the shared data pool service. The two query handlers replace a null result with an empty
 * page or list, so their response data is never null. Export writes to the servlet response and
 * returns nothing. Each call carries the audit log annotation with its own event type.
 */
package com.garnedor.spc.core.dataPool.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.dataPool.dto.DataPoolDataDto;
import com.garnedor.spc.core.dataPool.dto.DataPoolFieldEnumOptionQueryDto;
import com.garnedor.spc.core.dataPool.service.IDataPoolDataService;
import com.garnedor.spc.core.dataPool.vo.DataPoolDataVo;
import com.garnedor.spc.core.dataPool.vo.FieldEnumOptionPageVo;

import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 原始数据控制类
 * </p>
 */
@RestController
@RequestMapping("/spc/dataPool")
public class DataPoolDataController {

    @Autowired
    private IDataPoolDataService dataPoolDataService;

    @PostMapping("/queryPage")
    @ApiOperation(value = "原始数据分页查询", notes = "原始数据分页查询")
    @AuditLog(moduleName = "原始数据", eventDesc = "原始数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE
            , evnetType = AuditEventType.QUERY)
    public ApiResponse<Page<DataPoolDataVo>> queryPage(@RequestBody DataPoolDataDto dto) {
        Page<DataPoolDataVo> result = dataPoolDataService.queryPage(dto);
        // A null page from the service becomes a new page with no records and a total of 0, so the
        // client does not receive null data.
        if (result != null) {
            return ApiResponse.success(result);
        } else {
            Page<DataPoolDataVo> page=new Page<DataPoolDataVo>();
            page.setRecords(new ArrayList<DataPoolDataVo>());
            page.setTotal(0);
            return ApiResponse.success(page);
        }
    }

    @PostMapping("/export")
    @ApiOperation(value = "原始数据导出", notes = "原始数据导出")
    @AuditLog(moduleName = "原始数据", eventDesc = "原始数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE
            , evnetType = AuditEventType.UPDATE)
    public void export(@RequestBody DataPoolDataDto dto, HttpServletResponse response) {
        // The handler returns void, so anything that reaches the client is written to the response
        // by the service.
        dataPoolDataService.export(dto,response);
    }

    @PostMapping("/queryList")
    @ApiOperation(value = "原始数据列表（不分页查询）", notes = "原始数据列表（不分页查询）")
    @AuditLog(moduleName = "原始数据", eventDesc = "原始数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE
            , evnetType = AuditEventType.QUERY)
    public ApiResponse<List<DataPoolDataVo>> queryList(@RequestBody DataPoolDataDto dto) {
        List<DataPoolDataVo> result = dataPoolDataService.queryList(dto);
        if (result != null) {
            return ApiResponse.success(result);
        } else {
            // A null list from the service is replaced with an empty list, the same as in
            // queryPage.
            return ApiResponse.success(new ArrayList<DataPoolDataVo>());
        }
    }

    @PostMapping("/fieldEnumOptions")
    @ApiOperation(value = "原始数据字段枚举选项分页查询", notes = "原始数据字段枚举选项分页查询")
    @AuditLog(moduleName = "原始数据", eventDesc = "原始数据", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE
            , evnetType = AuditEventType.QUERY)
    public ApiResponse<FieldEnumOptionPageVo> fieldEnumOptions(@RequestBody DataPoolFieldEnumOptionQueryDto dto) {
        // This result is wrapped without a null check, unlike the two queries above, so a null
        // from the service reaches the client as null data.
        return ApiResponse.success(dataPoolDataService.queryFieldEnumOptions(dto));
    }
}
