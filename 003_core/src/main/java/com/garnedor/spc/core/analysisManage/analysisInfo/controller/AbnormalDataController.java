/*
 * Exposes REST endpoints under /spc/abnormalData for the abnormal-data list: two paged queries, a
 * handle action, a snapshot lookup and a detail lookup. Each endpoint hands its input straight to
 * the injected AbnormalDataService and wraps the result in ApiResponse. The controller holds no
 * state beyond that service reference, and every endpoint carries the same audit annotation.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AbnormalDataDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.AbnormalDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AbnormalDataVo;

import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 异常清单 前端控制器
 * </p>
 *
 */

@RestController
@RequestMapping("/spc/abnormalData")
public class AbnormalDataController {

    /**
     * All five endpoints share this single service instance, injected by the container.
     */
    @Resource
    private AbnormalDataService abnormalDataService;

    /**
     * The DTO arrives as a JSON request body; filtering and paging are left entirely to the
     * service.
     */
    @PostMapping(value = "/queryPageByAnalysisId")
    @ApiOperation(value = "根据分析图id查询", notes = "根据分析图id查询")
    @AuditLog(moduleName = "异常清单",
            eventDesc = "异常清单",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.INSERT)
    public ApiResponse<Page<AbnormalDataVo>> queryPageByAnalysisId(@RequestBody AbnormalDataDto dto) {
        Page<AbnormalDataVo> page = abnormalDataService.queryPageByAnalysisId(dto);
        // The page is wrapped as success whatever its size, so an empty result is not an error.
        return ApiResponse.success(page);
    }

    /**
     * Takes the same DTO type as queryPageByAnalysisId but is routed to a different service
     * method, so the two queries can interpret the same fields differently.
     */
    @PostMapping(value = "/queryPage")
    @ApiOperation(value = "查询", notes = "查询")
    @AuditLog(moduleName = "异常清单",
            eventDesc = "异常清单",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.INSERT)
    public ApiResponse<Page<AbnormalDataVo>> queryPage(@RequestBody AbnormalDataDto dto) {
        Page<AbnormalDataVo> page = abnormalDataService.queryPage(dto);
        return ApiResponse.success(page);
    }

    @PostMapping(value = "/handle")
    @ApiOperation(value = "处理", notes = "处理")
    @AuditLog(moduleName = "异常清单",
            eventDesc = "异常清单",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.INSERT)
    public ApiResponse<String> handle(@RequestBody AbnormalDataDto dto) {
        // The service reports the outcome as a boolean rather than as data to return.
        boolean isSuccess = abnormalDataService.handle(dto);
        if (isSuccess) {
            return ApiResponse.success("处理成功");
        }
        // A false result becomes a fail response with a fixed message instead of an exception, so
        // callers must check the response status.
        return ApiResponse.fail("处理失败");
    }

    /**
     * abnormalDataId is a required query parameter by Spring's default, so a request without it,
     * or with a non-numeric value, is rejected before reaching the service.
     */
    @GetMapping("/getSnapshot")
    @ApiOperation(value = "查看快照", notes = "查看快照")
    @AuditLog(moduleName = "异常清单",
            eventDesc = "异常清单",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.INSERT)
    public ApiResponse<ControlData> getSnapshot(@RequestParam("abnormalDataId") Long abnormalDataId) {
        ControlData controlData = abnormalDataService.getSnapshot(abnormalDataId);
        return ApiResponse.success(controlData);
    }

    /**
     * Follows the same single-id query parameter pattern as getSnapshot, but returns the
     * list-style view object instead of chart data.
     */
    @GetMapping("/getAbnormalDataDetailById")
    @ApiOperation(value = "查看异常详情", notes = "查看异常详情")
    @AuditLog(moduleName = "异常清单",
            eventDesc = "异常清单",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.INSERT)
    public ApiResponse<AbnormalDataVo> getAbnormalDataDetailById(@RequestParam("abnormalDataId") Long abnormalDataId) {
        AbnormalDataVo abnormalDataVo = abnormalDataService.getAbnormalDataDetailById(abnormalDataId);
        return ApiResponse.success(abnormalDataVo);
    }
}
