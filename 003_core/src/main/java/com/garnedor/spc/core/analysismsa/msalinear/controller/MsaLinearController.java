/*
 * Exposes three HTTP endpoints under /spc/msaLinear for the gauge linearity and bias study:
 * downloading an import template, uploading an Excel file, and running an analysis. Each handler
 * passes its input straight to the injected IMsaLinearService and does no validation itself. The
 * two POST handlers wrap the service's Long result in ApiResponse.success. Every handler carries
 * an AuditLog annotation, but only the analysis one uses the INSERT event type; the other two use
 * NULL_EVENT_TYPE.
 */
package com.garnedor.spc.core.analysismsa.msalinear.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.analysismsa.msalinear.dto.MsaLinearDto;
import com.garnedor.spc.core.analysismsa.msalinear.service.IMsaLinearService;

import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 量具线性研究 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/spc/msaLinear")
public class MsaLinearController {

    @Resource
    private IMsaLinearService msaLinearService;

    /**
     * 下载量具线性和偏倚研究导入模板
     *
     * @param response response
     */
    @ApiOperation(value = "下载量具线性和偏倚研究导入模板", notes = "下载量具线性和偏倚研究导入模板")
    @AuditLog(moduleName = "量具线性和偏倚研究", eventDesc = "下载量具线性和偏倚研究导入模板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @RequestMapping("/downLoadMsaLinearTemplate")
    public void downLoadMsaLinearTemplate(HttpServletResponse response) {
        // The service writes the template straight into the servlet response, so this handler
        // returns nothing. Because the @RequestMapping above names no HTTP method, this path
        // accepts any method, unlike the two POST-only endpoints.
        this.msaLinearService.downLoadMsaLinearTemplate(response);
    }

    /**
     * 量具线性和偏倚研究导入
     *
     * @param file file
     * @return Long
     */
    @ApiOperation(value = "量具线性和偏倚研究导入", notes = "量具线性和偏倚研究导入")
    @AuditLog(moduleName = "量具线性和偏倚研究", eventDesc = "量具线性和偏倚研究导入", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/msaLinearImportExcel")
    public ApiResponse<Long> msaLinearImportExcel(@RequestPart("file") MultipartFile file) {
        // The multipart part must be named file; @RequestPart is required by default, so Spring
        // rejects a request without that part before this line runs.
        return ApiResponse.success(this.msaLinearService.msaLinearImportExcel(file));
    }

    /**
     * 量具线性和偏倚研究分析
     *
     * @param msaLinearDto msaLinearDto
     * @return Long
     */
    @ApiOperation(value = "量具线性和偏倚研究分析", notes = "量具线性和偏倚研究分析")
    @AuditLog(moduleName = "量具线性和偏倚研究", eventDesc = "量具线性和偏倚研究分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    @PostMapping("/analysis")
    public ApiResponse<Long> analysis(@RequestBody MsaLinearDto msaLinearDto) {
        // Spring binds the JSON body into MsaLinearDto, where every field except fileId arrives as
        // text. The service's Long result is returned unchanged inside ApiResponse.success.
        return ApiResponse.success(this.msaLinearService.analysis(msaLinearDto));
    }
}
