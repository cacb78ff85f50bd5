/*
 * Exposes analysis-instrument records over HTTP under /spc/analysisInstrument with three
 * endpoints: a paged list query, bulk deletion and a single-record result lookup. Each handler
 * only forwards its input to IAnalysisInstrumentService and wraps the return value in
 * ApiResponse.success. Validation and error handling therefore happen in the service, and an
 * exception thrown there leaves the handler without producing a success wrapper. Every call is
 * also recorded through the AuditLog annotation.
 */
package com.garnedor.spc.core.analysisInstrument.analysisInstrument.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.dto.AnalysisInstrumentQueryDto;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.service.IAnalysisInstrumentService;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.vo.AnalysisInstrumentResultVo;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.vo.AnalysisInstrumentVo;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/spc/analysisInstrument")
public class AnalysisInstrumentController {

    @Resource
    private IAnalysisInstrumentService analysisInstrumentService;

    @ApiOperation(value = "分析工具列表查询", notes = "分析工具列表查询")
    @AuditLog(moduleName = "分析工具", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("/queryPage")
    public ApiResponse<IPage<AnalysisInstrumentVo>> queryPage(@RequestBody AnalysisInstrumentQueryDto dto) {
        return ApiResponse.success(analysisInstrumentService.queryPage(dto));
    }

    @ApiOperation(value = "删除分析工具", notes = "删除分析工具")
    @AuditLog(moduleName = "分析工具", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/delete")
    public ApiResponse<Boolean> delete(@RequestBody List<String> analysisInstrumentIds) {
        return ApiResponse.success(analysisInstrumentService.delete(analysisInstrumentIds));
    }

    @ApiOperation(value = "分析工具结果查询", notes = "分析工具结果查询")
    @AuditLog(moduleName = "分析工具", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @GetMapping("/formQuery")
    public ApiResponse<AnalysisInstrumentResultVo> formQuery(@RequestParam("analysisInstrumentId") Long analysisInstrumentId) {
        return ApiResponse.success(analysisInstrumentService.formQuery(analysisInstrumentId));
    }
}
