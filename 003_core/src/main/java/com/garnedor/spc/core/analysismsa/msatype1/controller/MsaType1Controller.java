/*
 * Exposes the type 1 gauge study under /spc/msaType1 as thin pass-throughs to the inherited
 * hussarService, typed as MsaType1Service, which does all the work. Analysis and import wrap the
 * service's Long in ApiResponse.success; the template download hands the raw servlet response to
 * the service. AuditLog on the class and on each method records every call, and the method-level
 * ones add an event description.
 */
package com.garnedor.spc.core.analysismsa.msatype1.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.hussar.support.mp.base.controller.HussarBaseController;
import com.garnedor.spc.core.analysismsa.msatype1.dto.MsaType1DTO;
import com.garnedor.spc.core.analysismsa.msatype1.model.MsaType1;
import com.garnedor.spc.core.analysismsa.msatype1.service.MsaType1Service;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * The explicit bean name replaces Spring's default, which is the decapitalized simple class name.
 */
@RestController("analysisMsa.msatype1.MsaType1Controller")
@AuditLog(moduleName = "类型1量具研究")
@RequestMapping("/spc/msaType1")
public class MsaType1Controller extends HussarBaseController<MsaType1, MsaType1Service> {
    private static final Logger logger = LoggerFactory.getLogger(MsaType1Controller.class);

    /**
     * 方法说明：类型1量具研究分析
     */
    @AuditLog(moduleName = "类型1量具研究", eventDesc = "类型1量具研究分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/analysis")
    public ApiResponse<Long> msaType1Analysis(@RequestBody MsaType1DTO dto) {
        // The JSON body is bound into MsaType1DTO, and the Long the service returns is passed back
        // without change.
        return ApiResponse.success(hussarService.msaType1Analysis(dto));
    }

    /**
     * 方法说明：下载导入模板
     */
    @AuditLog(moduleName = "类型1量具研究", eventDesc = "下载导入模板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/downLoadTemplate")
    public void downLoadTemplate(HttpServletResponse response) {
        // Nothing is returned, so the service writes the file bytes and headers straight into the
        // response.
        hussarService.downLoadTemplate(response);
    }

    /**
     * 方法说明：文件导入
     */
    @AuditLog(moduleName = "类型1量具研究", eventDesc = "文件导入", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/fileImport")
    public ApiResponse<Long> msaType1FileImport(@RequestPart("file") MultipartFile file) {
        // The request must be multipart with a part named file, or Spring rejects it before the
        // service runs.
        return ApiResponse.success(hussarService.msaType1FileImport(file));
    }
}
