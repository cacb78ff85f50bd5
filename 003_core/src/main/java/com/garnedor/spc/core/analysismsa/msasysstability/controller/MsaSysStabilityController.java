/*
 * Exposes system stability analysis over HTTP under /spc/msaSysStability. Each endpoint hands its
 * input straight to the service inherited from the base controller, and each is audited under the
 * same module name. Analysis and file import wrap the service's Long in a success response, while
 * the template download writes to the servlet response itself.
 */
package com.garnedor.spc.core.analysismsa.msasysstability.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.hussar.support.mp.base.controller.HussarBaseController;
import com.garnedor.spc.core.analysismsa.msasysstability.dto.MsaSysStabilityDTO;
import com.garnedor.spc.core.analysismsa.msasysstability.model.MsaSysStability;
import com.garnedor.spc.core.analysismsa.msasysstability.service.MsaSysStabilityService;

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
 * <p>
 * 系统稳定性表 前端控制器
 * </p>
 */
@RestController("analysisMsa.msasysstability.MsaSysStabilityController")
@AuditLog(moduleName = "系统稳定性")
@RequestMapping("/spc/msaSysStability")
public class MsaSysStabilityController extends HussarBaseController<MsaSysStability, MsaSysStabilityService> {
    private static final Logger logger = LoggerFactory.getLogger(MsaSysStabilityController.class);

    /**
     * 系统稳定性分析
     */
    @AuditLog(moduleName = "系统稳定性", eventDesc = "系统稳定性分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/analysis")
    public ApiResponse<Long> msaSysStabilityAnalysis(@RequestBody MsaSysStabilityDTO dto) {
        // The JSON body is bound to the DTO and passed on unchanged, and any exception from the
        // service propagates instead of being turned into a failure response here.
        return ApiResponse.success(hussarService.msaSysStabilityAnalysis(dto));
    }

    /**
     * 下载模板
     *
     * @param response
     */
    @AuditLog(moduleName = "系统稳定性", eventDesc = "下载导入模板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/downLoadTemplate")
    public void downLoadTemplate(HttpServletResponse response) {
        // Returns void because the service writes the template into the response, so this endpoint
        // produces no ApiResponse wrapper.
        hussarService.downLoadTemplate(response);
    }

    /**
     * 文件导入
     *
     * @param file
     * @return
     */
    @AuditLog(moduleName = "系统稳定性", eventDesc = "文件导入", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/fileImport")
    public ApiResponse<Long> msaSysStabilityFileImport(@RequestPart("file") MultipartFile file) {
        // Expects a multipart request whose part is named file; a request without that part is
        // rejected by Spring before the service runs.
        return ApiResponse.success(hussarService.msaSysStabilityFileImport(file));
    }
}
