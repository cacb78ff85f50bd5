/*
 * Exposes histogram endpoints under /spc/histogramChart and hands each request to the
 * HistogramChartService that HussarBaseController holds as hussarService. A JSON body posted to
 * /analysis is analysed, and the service's Long result is wrapped in ApiResponse.success. GET
 * /downLoadTemplate lets the service write the template into the servlet response. A multipart
 * part named file, posted to /fileImport, is imported and its Long result is wrapped the same way.
 * Each handler carries an @AuditLog entry under the 直方图 module.
 */
package com.garnedor.spc.core.analysisInstrument.histogram.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.hussar.support.mp.base.controller.HussarBaseController;
import com.garnedor.spc.core.analysisInstrument.histogram.dto.HistogramChartDTO;
import com.garnedor.spc.core.analysisInstrument.histogram.model.HistogramChart;
import com.garnedor.spc.core.analysisInstrument.histogram.service.HistogramChartService;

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
 * @Description: 直方图 Controller
 */
@AuditLog(moduleName = "直方图")
@RestController("analysisInstrument.histogram.HistogramChartController")
@RequestMapping("/spc/histogramChart")
public class HistogramChartController extends HussarBaseController<HistogramChart, HistogramChartService> {
    private static final Logger logger = LoggerFactory.getLogger(HistogramChartController.class);


    /**
     * 直方图分析
     *
     * @param histogramChartDTO 直方图DTO对象
     * @return ApiResponse<Long>
     */
    @AuditLog(moduleName = "直方图", eventDesc = "直方图分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/analysis")
    public ApiResponse<Long> histogramChartAnalysis(@RequestBody HistogramChartDTO histogramChartDTO) {
        // The DTO reaches the service unchecked, and anything the service throws propagates
        // instead of producing a success response.
        return ApiResponse.success(hussarService.histogramChartAnalysis(histogramChartDTO));
    }

    /**
     * 下载导入模板
     *
     * @param response response
     */
    @AuditLog(moduleName = "直方图", eventDesc = "下载导入模板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/downLoadTemplate")
    public void downLoadTemplate(HttpServletResponse response) {
        // Returns void because the service writes into the response itself; this handler adds
        // nothing, so the service sets the headers and body.
        hussarService.downLoadTemplate(response);
    }

    /**
     * 文件导入
     *
     * @param file 文件
     * @return ApiResponse
     */
    @AuditLog(moduleName = "直方图", eventDesc = "文件导入", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/fileImport")
    public ApiResponse<Long> histogramChartFileImport(@RequestPart(value = "file") MultipartFile file) {
        // The Long the service returns is passed back inside ApiResponse.success.
        return ApiResponse.success(hussarService.histogramChartFileImport(file));
    }
}
