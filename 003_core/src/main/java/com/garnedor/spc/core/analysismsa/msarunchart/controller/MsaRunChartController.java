/*
 * Exposes the gauge run chart REST endpoints under /spc/msaRunChart, each a thin pass-through to
 * the MsaRunChartService held as hussarService, which is inherited from HussarBaseController.
 * Analysis takes a JSON MsaRunChartDTO and import takes a multipart part named file; both wrap the
 * service's returned Long analysis tool id in ApiResponse.success. The template download writes
 * through the servlet response instead of returning a body. Every endpoint carries an AuditLog
 * annotation recording a service-level event under this module name.
 */
package com.garnedor.spc.core.analysismsa.msarunchart.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.hussar.support.mp.base.controller.HussarBaseController;
import com.garnedor.spc.core.analysismsa.msarunchart.dto.MsaRunChartDTO;
import com.garnedor.spc.core.analysismsa.msarunchart.model.MsaRunChart;
import com.garnedor.spc.core.analysismsa.msarunchart.service.MsaRunChartService;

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
 * 量具运行图
 */
@RestController("analysisMsa.msarunchart.MsaRunChartController")
@AuditLog(moduleName = "量具运行图")
@RequestMapping("/spc/msaRunChart")
public class MsaRunChartController extends HussarBaseController<MsaRunChart, MsaRunChartService> {

    private static final Logger logger = LoggerFactory.getLogger(MsaRunChartController.class);

    /**
     * 量具运行图分析
     *
     * @param dto 实体
     * @return ApiResponse<Long>
     */
    @AuditLog(moduleName = "量具运行图", eventDesc = "量具运行图分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/analysis")
    public ApiResponse<Long> msaRunChartAnalysis(@RequestBody MsaRunChartDTO dto) {
        // Any exception thrown by the service propagates out of this method, so a success response
        // is built only after the analysis call returns.
        return ApiResponse.success(hussarService.msaRunChartAnalysis(dto));
    }

    /**
     * 下载导入模板
     *
     * @param response response
     */
    @AuditLog(moduleName = "量具运行图", eventDesc = "下载导入模板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/downLoadTemplate")
    public void downLoadTemplate(HttpServletResponse response) {
        // Returns nothing because the service is handed the response and produces the download
        // through it.
        hussarService.downLoadTemplate(response);
    }

    /**
     * 量具运行图导入
     *
     * @param file 文件
     * @return ApiResponse<Long>
     */
    @AuditLog(moduleName = "量具运行图", eventDesc = "文件导入", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/fileImport")
    public ApiResponse<Long> msaRunChartFileImport(@RequestPart("file") MultipartFile file) {
        // The part name file must match the multipart field the client sends; Spring rejects a
        // request without that part before the service is called.
        return ApiResponse.success(hussarService.msaRunChartFileImport(file));
    }
}
