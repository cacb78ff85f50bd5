/*
 * Exposes the single-value chart operations as four HTTP endpoints under /spc/singleChart. Each
 * one passes its input unchanged to the inherited hussarService, a SingleChartService, and does no
 * work of its own. Analysis, file import and reference-line setting return the service result
 * wrapped by ApiResponse.success, while the template download writes straight to the servlet
 * response. Every endpoint is recorded by AuditLog for the 单值图 module, and only setRefLines is
 * logged with the UPDATE event type.
 */
package com.garnedor.spc.core.analysisInstrument.singlechart.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.hussar.support.mp.base.controller.HussarBaseController;
import com.garnedor.spc.core.analysisInstrument.singlechart.dto.SingleChartDTO;
import com.garnedor.spc.core.analysisInstrument.singlechart.model.SingleChart;
import com.garnedor.spc.core.analysisInstrument.singlechart.service.SingleChartService;
import com.garnedor.spc.core.analysisInstrument.singlechart.vo.SingleChartImportVO;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 单值图 前端控制器
 *
 */
@RestController("analysisInstrument.singlechart.SingleChartController")
@AuditLog(moduleName = "单值图")
@RequestMapping("/spc/singleChart")
public class SingleChartController extends HussarBaseController<SingleChart, SingleChartService> {

    private static final Logger logger = LoggerFactory.getLogger(SingleChartController.class);

    /**
     * 单值图分析
     *
     * @param singleChartDTO 参数
     * @return ApiResponse<Long>
     */
    @AuditLog(moduleName = "单值图", eventDesc = "单值图分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/analysis")
    public ApiResponse<Long> singleChartAnalysis(@RequestBody SingleChartDTO singleChartDTO) {
        // The Long the service returns is wrapped as a success response; nothing here catches
        // exceptions, so a service failure leaves this method without building any ApiResponse.
        return ApiResponse.success(hussarService.singleChartAnalysis(singleChartDTO));
    }

    /**
     * 下载导入模板
     *
     * @param response 响应
     * @param controlProjectName 控制项目名称
     */
    @AuditLog(moduleName = "单值图", eventDesc = "下载导入模板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/downLoadTemplate")
    public void downLoadTemplate(HttpServletResponse response, @RequestParam("controlProjectName") String controlProjectName) {
        // Returns void because the service is handed the raw HttpServletResponse and writes the
        // template download itself; the controlProjectName query parameter is required by
        // @RequestParam and is passed through as given.
        hussarService.downLoadTemplate(response, controlProjectName);
    }

    /**
     * 文件导入
     *
     * @param file 文件
     * @return ApiResponse<SingleChartImportVO>
     */
    @AuditLog(moduleName = "单值图", eventDesc = "文件导入", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/fileImport")
    public ApiResponse<SingleChartImportVO> singleChartFileImport(@RequestPart("file") MultipartFile file) {
        // The multipart part must be named file; it goes to the service with no size or type check
        // at this layer.
        return ApiResponse.success(hussarService.singleChartFileImport(file));
    }

    /**
     * 设置参考线
     *
     * @param singleChartDTO 参数
     * @return ApiResponse<Boolean>
     */
    @AuditLog(moduleName = "单值图", eventDesc = "设置参考线", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/setRefLines")
    public ApiResponse<Boolean> setRefLines(@RequestBody SingleChartDTO singleChartDTO) {
        // Takes the same DTO type as the analysis endpoint; the service's Boolean is wrapped by
        // ApiResponse.success, so a false result is still returned through that success call.
        return ApiResponse.success(hussarService.setRefLines(singleChartDTO));
    }
}
