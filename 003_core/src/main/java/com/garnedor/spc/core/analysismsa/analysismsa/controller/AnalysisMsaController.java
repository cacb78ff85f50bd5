/*
 * REST endpoints under /spc/analysisMsa let clients list, delete and view MSA analyses. Each
 * handler passes its input straight to IAnalysisMsaService and wraps the return value in
 * ApiResponse.success. There is no branching, validation or state here beyond the injected
 * service. Each handler is also tagged with @AuditLog, so every call produces a service-level
 * audit entry. Listing and viewing are logged as QUERY events, and deletion as an UPDATE event.
 */
package com.garnedor.spc.core.analysismsa.analysismsa.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.analysismsa.analysismsa.dto.AnalysisMsaQueryDto;
import com.garnedor.spc.core.analysismsa.analysismsa.service.IAnalysisMsaService;
import com.garnedor.spc.core.analysismsa.analysismsa.vo.AnalysisMsaResultVo;
import com.garnedor.spc.core.analysismsa.analysismsa.vo.AnalysisMsaVo;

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
@RequestMapping("/spc/analysisMsa")
public class AnalysisMsaController {

    @Resource
    private IAnalysisMsaService analysisMsaService;

    @ApiOperation(value = "msa分析列表查询", notes = "msa分析列表查询")
    @AuditLog(moduleName = "msa列表", eventDesc = "msa分析列表查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @PostMapping("/queryPage")
    public ApiResponse<IPage<AnalysisMsaVo>> queryPage(@RequestBody AnalysisMsaQueryDto dto) {
        // The filter and paging criteria arrive as a JSON body, so this is a POST even though it
        // only reads.
        return ApiResponse.success(analysisMsaService.queryPage(dto));
    }

    @ApiOperation(value = "批量删除MSA", notes = "批量删除MSA")
    @AuditLog(moduleName = "msa列表", eventDesc = "批量删除MSA", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/delete")
    public ApiResponse<Boolean> delete(@RequestBody List<String> analysisMsaIds) {
        // The ids arrive as strings in a JSON array, while formQuery takes a numeric Long id. The
        // service's Boolean result is returned unchanged.
        return ApiResponse.success(analysisMsaService.delete(analysisMsaIds));
    }

    @ApiOperation(value = "msa结果查询", notes = "msa结果查询")
    @AuditLog(moduleName = "msa列表", eventDesc = "msa结果查询", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    @GetMapping("/formQuery")
    public ApiResponse<AnalysisMsaResultVo> formQuery(@RequestParam("analysisMsaId") Long analysisMsaId) {
        // By Spring's default, @RequestParam is required. A missing or non-numeric analysisMsaId
        // is rejected before the service is called.
        return ApiResponse.success(analysisMsaService.formQuery(analysisMsaId));
    }
}
