/*
 * Exposes three HTTP endpoints under /spc/analysisVariance for one-way analysis of variance: run
 * an analysis from a JSON body, download an import template, and import an Excel file. Each
 * handler passes its input straight to the injected service and returns the service's result
 * unchanged, so any validation and computation happen there. The controller holds no state beyond
 * the service reference. Every handler is audited under the same module name with an empty event
 * description.
 */
package com.garnedor.spc.core.analysisInstrument.analysisForVariance.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.dto.VarianceParamDto;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.service.IAnalysisVarianceService;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.vo.VarianceImportVo;
import com.garnedor.spc.core.analysisInstrument.common.vo.AnalysisInstrumentResultVO;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/spc/analysisVariance")
public class AnalysisVarianceController {

    /**
     * Filled by Spring field injection, and the handlers assume it is set, so the class only works
     * when the container creates it.
     */
    @Autowired
    private IAnalysisVarianceService analysisVarianceService;


    /**
     * 单因子方差检验分析
     */
    @ApiOperation(value = "T检验分析", notes = "T检验分析")
    @AuditLog(
            moduleName = "单因子方差检验",
            eventDesc = "",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE
    )
    @PostMapping("/analysisVariance")
    public ApiResponse<AnalysisInstrumentResultVO> analysisVariance(@RequestBody VarianceParamDto varianceParamDto) {
        // The body is bound from JSON into VarianceParamDto and forwarded as is; fields the client
        // omits arrive as null, or as 0 for the primitive decimalNum.
        return analysisVarianceService.analysisVariance(varianceParamDto);
    }

    /**
     * 下载单因子方差检验导入模板
     */
    @ApiOperation(value = "下载单因子方差检验导入模板", notes = "下载单因子方差检验导入模板")
    @AuditLog(
            moduleName = "单因子方差检验",
            eventDesc = "",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE
    )
    @RequestMapping("/downLoadVarianceTemplate")
    public void downLoadVarianceTemplate(HttpServletResponse response) {
        // The service writes the template straight to the servlet response, so nothing is returned
        // here. @RequestMapping names no HTTP method, so any verb reaches this handler.
        analysisVarianceService.downLoadVarianceTemplate(response);
    }

    /**
     * 单因子方差检验Excel导入
     */
    @ApiOperation(value = "单因子方差检验导入", notes = "单因子方差检验导入")
    @AuditLog(
            moduleName = "单因子方差检验",
            eventDesc = "",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE
    )
    @PostMapping("/varianceImportExcel")
    public ApiResponse<VarianceImportVo> varianceImportExcel(@RequestPart("file") MultipartFile file) {
        // The multipart part must be named "file", and @RequestPart makes it required by default,
        // so Spring rejects a request without it before this line runs.
        return analysisVarianceService.varianceImportExcel(file);
    }


}
