/*
 * Exposes three HTTP endpoints under /spc/instrumentBoxplot for the comparison boxplot: template
 * download, Excel import and analysis. Each method only forwards its request data to
 * IInstrumentBoxplotService, so all work and state live in the service. Each method also carries
 * the same AuditLog settings. Import and analysis wrap the service result in ApiResponse.success.
 * The download endpoint returns nothing, because the service writes to the servlet response
 * itself.
 */
package com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.dto.InstrumentBoxplotDto;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.service.IInstrumentBoxplotService;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.vo.InstrumentBoxplotImportVo;

import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 比对箱线图控制器
 */
@RestController
@RequestMapping("/spc/instrumentBoxplot")
public class InstrumentBoxplotController {

    @Resource
    private IInstrumentBoxplotService iInstrumentBoxplotService;

    /**
     * 下载比对箱线图导入模板
     */
    @ApiOperation(value = "下载比对箱线图导入模板", notes = "下载比对箱线图导入模板")
    @AuditLog(moduleName = "比对箱线图", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @RequestMapping(value = "/downLoadInstrumentBoxplotTemplate")
    public void downLoadInstrumentBoxplotTemplate(HttpServletResponse response, @RequestParam(required = false) String controlProjectName) {
        // The method is void because output goes straight into the passed HttpServletResponse;
        // controlProjectName is optional, so it reaches the service as null when the client leaves
        // it out.
        iInstrumentBoxplotService.downLoadInstrumentBoxplotTemplate(response, controlProjectName);
    }

    /**
     * 比对箱线图导入
     */
    @ApiOperation(value = "比对箱线图导入", notes = "比对箱线图导入")
    @AuditLog(moduleName = "比对箱线图", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping(value = "/instrumentBoxplotImportExcel")
    public ApiResponse<InstrumentBoxplotImportVo> instrumentBoxplotImportExcel(@RequestPart(value = "file") MultipartFile file) {
        // The multipart part must be named "file"; without it Spring rejects the request during
        // binding and the service is never called.
        return ApiResponse.success(iInstrumentBoxplotService.instrumentBoxplotImportExcel(file));
    }

    /**
     * 比对箱线图分析
     */
    @ApiOperation(value = "比对箱线图分析", notes = "比对箱线图分析")
    @AuditLog(moduleName = "比对箱线图", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping(value = "/analysis")
    public ApiResponse<Long> analysis(@RequestBody InstrumentBoxplotDto dto) {
        // The Long returned by the service is wrapped unchanged, with no check here for null or
        // failure.
        return ApiResponse.success(iInstrumentBoxplotService.analysis(dto));
    }

}
