/*
 * REST endpoints under /spc/scatterChart that hand each request to the ScatterChartService held in
 * hussarService, inherited from HussarBaseController. Analysis takes a JSON ScatterChartDTO, and
 * file import takes a multipart part named file; both wrap the service's Long in
 * ApiResponse.success. Template download returns nothing and passes the servlet response on to the
 * service. Every handler also carries its own audit log annotation with the module name and an
 * event description.
 */
package com.garnedor.spc.core.analysisInstrument.scatterchart.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.hussar.support.mp.base.controller.HussarBaseController;
import com.garnedor.spc.core.analysisInstrument.scatterchart.dto.ScatterChartDTO;
import com.garnedor.spc.core.analysisInstrument.scatterchart.model.ScatterChart;
import com.garnedor.spc.core.analysisInstrument.scatterchart.service.ScatterChartService;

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

@RestController("analysisInstrument.scatterchart.ScatterChartController")
@AuditLog(moduleName = "散点图")
@RequestMapping("/spc/scatterChart")
public class ScatterChartController extends HussarBaseController<ScatterChart, ScatterChartService> {
    private static final Logger logger = LoggerFactory.getLogger(ScatterChartController.class);

    /**
     * 散点图分析
     *
     * @param scatterChartDTO 散点图DTO
     * @return Long
     */
    @AuditLog(moduleName = "散点图", eventDesc = "散点图分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/analysis")
    public ApiResponse<Long> scatterChartAnalysis(@RequestBody ScatterChartDTO scatterChartDTO) {
        // The DTO goes to the service unchecked, and the service's Long is returned without
        // change; any exception from the service propagates out of this handler rather than
        // becoming a failure ApiResponse here.
        return ApiResponse.success(this.hussarService.scatterChartAnalysis(scatterChartDTO));
    }

    /**
     * 下载导入模板
     *
     * @param response response
     */
    @AuditLog(moduleName = "散点图", eventDesc = "下载导入模板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/downLoadTemplate")
    public void downLoadTemplate(HttpServletResponse response) {
        // With a void return and no body written here, whatever the client downloads must be
        // written to the response by the service.
        this.hussarService.downLoadTemplate(response);
    }

    /**
     * 文件导入
     *
     * @param file 导入文件
     * @return Long
     */
    @AuditLog(moduleName = "散点图", eventDesc = "文件导入", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/fileImport")
    public ApiResponse<Long> scatterChartFileImport(@RequestPart("file") MultipartFile file) {
        // The multipart part must be named file to match @RequestPart; if it is absent, Spring
        // fails the binding before the service is called.
        return ApiResponse.success(this.hussarService.scatterChartFileImport(file));
    }
}
