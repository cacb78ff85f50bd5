/*
 * Exposes HTTP endpoints under /spc/changeAnalysisRecord for reading change analysis records: a
 * paged query taking a JSON body and a detail lookup by record ID. Each handler passes its input
 * straight to the injected IChangeAnalysisRecordService and wraps the result in
 * ApiResponse.success, so the controller itself does no checking, filtering or paging. Both
 * handlers carry an audit log annotation with the module name and the service log grade.
 */
package com.garnedor.spc.core.changeAnalysisRecord.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.changeAnalysisRecord.dto.ChangeAnalysisRecordQueryDto;
import com.garnedor.spc.core.changeAnalysisRecord.service.IChangeAnalysisRecordService;
import com.garnedor.spc.core.changeAnalysisRecord.vo.ChangeAnalysisRecordDetailVo;
import com.garnedor.spc.core.changeAnalysisRecord.vo.ChangeAnalysisRecordVo;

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
 * 变更分析记录表 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/spc/changeAnalysisRecord")
@AuditLog(moduleName = "变更分析记录")
public class ChangeAnalysisRecordController {
    @Resource
    private IChangeAnalysisRecordService changeAnalysisRecordService;

    @ApiOperation(value = "变更分析记录查询", notes = "变更分析记录查询")
    @AuditLog(moduleName = "变更分析记录", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/queryPage")
    public ApiResponse<IPage<ChangeAnalysisRecordVo>> queryPage(@RequestBody ChangeAnalysisRecordQueryDto queryDto) {
        // The query DTO comes from the body of a POST, and the page returned by the service is
        // sent back as is.
        return ApiResponse.success(changeAnalysisRecordService.queryPage(queryDto));
    }

    @ApiOperation(value = "变更分析记录详情", notes = "变更分析记录详情")
    @AuditLog(moduleName = "变更分析记录", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/detail")
    public ApiResponse<ChangeAnalysisRecordDetailVo> detail(@RequestParam Long recordId) {
        // recordId is a required request parameter, so Spring rejects a request without it before
        // this method runs.
        return ApiResponse.success(changeAnalysisRecordService.detail(recordId));
    }
}
