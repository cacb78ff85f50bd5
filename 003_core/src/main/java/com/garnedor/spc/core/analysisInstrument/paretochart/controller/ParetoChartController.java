/*
 * Exposes the Pareto chart operations as REST endpoints under /spc/paretoChart, each one handing
 * its input straight to the ParetoChartService held in the inherited hussarService field. Analysis
 * takes a JSON ParetoChartDTO, and file import takes a multipart file plus a paretoType string;
 * both return a Long id wrapped in ApiResponse.success. Template download returns nothing and
 * leaves the service to write into the servlet response. Every call is recorded by the audit
 * annotation under the Pareto module, with its own event description.
 */
package com.garnedor.spc.core.analysisInstrument.paretochart.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.hussar.support.mp.base.controller.HussarBaseController;
import com.garnedor.spc.core.analysisInstrument.paretochart.dto.ParetoChartDTO;
import com.garnedor.spc.core.analysisInstrument.paretochart.model.ParetoChart;
import com.garnedor.spc.core.analysisInstrument.paretochart.service.ParetoChartService;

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
 * @desc 帕累托图控制类
 */

@RestController("analysisInstrument.paretochart.ParetoChartController")
@AuditLog(moduleName = "Pareto图")
@RequestMapping("/spc/paretoChart")
public class ParetoChartController extends HussarBaseController<ParetoChart, ParetoChartService> {
    private static final Logger logger = LoggerFactory.getLogger(ParetoChartController.class);

    /**
     * 分析Pareto图的数据。
     *
     * @param dto 用于返回分析结果的DTO对象,在ParetoChartDTO的paretoType中指定哪个类型的Pareto图，value=0返回全部、value=1返回不合格品、value=2返回缺陷、value=3返回不良品缺陷
     * @return 分析结果的ID
     */
    @AuditLog(moduleName = "Pareto图", eventDesc = "Pareto图分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/analysis")
    public ApiResponse<Long> paretoChartAnalysis(@RequestBody ParetoChartDTO dto){
        // There is no try block here, so any exception from the service leaves this method instead
        // of becoming a failure ApiResponse.
        return ApiResponse.success(this.hussarService.paretoChartAnalysis(dto));
    }

    /**
     * 下载导入模板。
     *
     * @param paretoType 指定哪个类型的Pareto图，value=0返回全部、value=1返回不合格品、value=2返回缺陷、value=3返回不良品缺陷
     * @param response    响应对象
     */
    @AuditLog(moduleName = "Pareto图", eventDesc = "下载导入模板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/downLoadTemplate")
    public void downLoadTemplate(@RequestParam("paretoType") String paretoType, HttpServletResponse response){
        // The method is void and never touches the response itself, so the service must set the
        // headers and write the file body, or the client receives an empty reply.
        this.hussarService.downLoadTemplate(paretoType,response);
    }

    /**
     * 文件导入
     *
     * @param file 上传的文件
     * @param paretoType 指定哪个类型的Pareto图，value=0返回全部、value=1返回不合格品、value=2返回缺陷、value=3返回不良品缺陷
     * @return 分析工具id
     */
    @AuditLog(moduleName = "Pareto图", eventDesc = "文件导入", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/fileImport")
    public ApiResponse<Long> paretoChartFileImport(@RequestPart("file")MultipartFile file, @RequestParam("paretoType")String paretoType){
        // paretoType is passed on unchanged as a String, so checking that it is one of 0 to 3
        // falls to the service.
        return ApiResponse.success(this.hussarService.paretoChartFileImport(file,paretoType));
    }
}
