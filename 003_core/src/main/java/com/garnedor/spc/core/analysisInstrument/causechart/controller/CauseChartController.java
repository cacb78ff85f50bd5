/*
 * Exposes three HTTP endpoints under /spc/causeChart: run an analysis from a JSON body, download
 * an import template, and import an uploaded file. Each handler passes its input straight to the
 * inherited hussarService with no checks of its own, and each carries an AuditLog annotation under
 * the same module name. The two POST handlers wrap the service's Long return value in
 * ApiResponse.success. The template download writes nothing itself and leaves the response content
 * to the service.
 */
package com.garnedor.spc.core.analysisInstrument.causechart.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.hussar.support.mp.base.controller.HussarBaseController;
import com.garnedor.spc.core.analysisInstrument.causechart.dto.CauseChartDTO;
import com.garnedor.spc.core.analysisInstrument.causechart.model.CauseChart;
import com.garnedor.spc.core.analysisInstrument.causechart.service.CauseChartService;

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
 * 鱼骨图 前端控制器
 * </p>
 *
 */
@RestController("analysisInstrument.causechart.CauseChartController")
@AuditLog(moduleName = "鱼骨图")
@RequestMapping("/spc/causeChart")
public class CauseChartController extends HussarBaseController<CauseChart, CauseChartService> {
    private static final Logger logger = LoggerFactory.getLogger(CauseChartController.class);

    /**
     * 鱼骨图分析
     *
     * @param dto 鱼骨图分析实体
     */
    @AuditLog(moduleName = "鱼骨图", eventDesc = "鱼骨图分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE
            , evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/analysis")
    public ApiResponse<Long> causeChartAnalysis(@RequestBody CauseChartDTO dto) {
        // Nothing here catches exceptions, so any failure in the service propagates out, and the
        // success wrapper is built only after a Long comes back.
        return ApiResponse.success(hussarService.causeChartAnalysis(dto));
    }

    /**
     * 下载导入模板
     *
     * @param response 响应
     */
    @AuditLog(moduleName = "鱼骨图", eventDesc = "下载导入模板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE
            , evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/downLoadTemplate")
    public void downLoadTemplate(HttpServletResponse response){
        // Returns void and hands over the raw servlet response, so the service must write the
        // headers and body itself; no ApiResponse envelope is produced here.
        hussarService.downLoadTemplate(response);
    }

    /**
     * 鱼骨图文件导入
     *
     * @param file 导入文件
     */
    @AuditLog(moduleName = "鱼骨图", eventDesc = "文件导入", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE
            , evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/fileImport")
    public ApiResponse<Long> causeChartFileImport(@RequestPart("file") MultipartFile file) {
        // Binds the multipart part named file; Spring rejects a request that lacks a part with
        // that name before this method runs.
        return ApiResponse.success(hussarService.causeChartFileImport(file));
    }

}
