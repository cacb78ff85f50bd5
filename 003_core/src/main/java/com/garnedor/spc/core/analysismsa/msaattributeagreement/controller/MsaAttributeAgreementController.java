/*
 * Exposes three HTTP endpoints under /spc/msaAttributeAgreement for attribute agreement analysis,
 * and each one hands its input straight to IMsaAttributeAgreementService. A client can fetch an
 * import template, upload a filled Excel file and submit analysis settings. The upload and
 * analysis calls return the service's Long wrapped by ApiResponse.success. The AuditLog annotation
 * records every call under the same module name.
 */
package com.garnedor.spc.core.analysismsa.msaattributeagreement.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.dto.MsaAttributeAgreementDto;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.service.IMsaAttributeAgreementService;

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
 * 属性一致性分析表 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/spc/msaAttributeAgreement")
public class MsaAttributeAgreementController {
    /**
     * The container injects the service; the controller holds no other state.
     */
    @Resource
    private IMsaAttributeAgreementService msaAttributeAgreementService;

    /**
     * Declared with RequestMapping and no method, so it answers any HTTP method. It returns
     * nothing because the service writes the template into the servlet response itself.
     */
    @ApiOperation(value = "下载属性一致性分析导入模板", notes = "下载属性一致性分析导入模板")
    @AuditLog(
            moduleName = "属性一致性分析",
            eventDesc = "下载属性一致性分析导入模板",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE
    )
    @RequestMapping("/downLoadMsaAttributeAgreementTemplate")
    public void downLoadMsaAttributeAgreementTemplate(HttpServletResponse response){
        msaAttributeAgreementService.downLoadMsaAttributeAgreementTemplate(response);
    }

    /**
     * Expects a multipart request with a part named file; if that part is missing, Spring rejects
     * the request before the service runs.
     */
    @ApiOperation(value = "属性一致性分析导入", notes = "属性一致性分析导入")
    @AuditLog(
            moduleName = "属性一致性分析",
            eventDesc = "属性一致性分析导入",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE
    )
    @PostMapping("/msaAttributeAgreementImportExcel")
    public ApiResponse<Long> msaAttributeAgreementImportExcel(@RequestPart(value = "file") MultipartFile file){
        return ApiResponse.success(msaAttributeAgreementService.msaAttributeAgreementImportExcel(file));
    }

    @ApiOperation(value = "属性一致性分析", notes = "属性一致性分析")
    @AuditLog(
            moduleName = "属性一致性分析",
            eventDesc = "属性一致性分析",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE
    )
    @PostMapping("/analysis")
    public ApiResponse<Long> analysisMsaAttributeAgreement(@RequestBody MsaAttributeAgreementDto dto){
        // The JSON body is bound into MsaAttributeAgreementDto, and fields the client leaves out
        // reach the service as null.
        return ApiResponse.success(msaAttributeAgreementService.analysisMsaAttributeAgreement(dto));
    }
}
