/*
 * Exposes the T-test REST endpoints under /spc/tInspection. One endpoint runs an analysis from a
 * JSON parameter body, two write the one-sample and two-sample import templates, and two accept an
 * uploaded file for each sample type. Every handler passes its input to TInspectionService and
 * returns that service's result unchanged. Each handler also carries @AuditLog so the audit module
 * records the call.
 */
package com.garnedor.spc.core.analysisInstrument.tInspection.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.analysisInstrument.common.vo.AnalysisInstrumentResultVO;
import com.garnedor.spc.core.analysisInstrument.tInspection.dto.TInspectionParamDto;
import com.garnedor.spc.core.analysisInstrument.tInspection.service.TInspectionService;

import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/spc/tInspection")
public class TInspectionController {
    /**
     * The field has the same name as the service type, so TInspectionService.x(...) in the
     * handlers calls this injected instance, not a static method. Java prefers a variable over a
     * type when a simple name could mean both.
     */
    @Resource
    private TInspectionService TInspectionService;

    /**
     * T检验分析
     */
    @ApiOperation(value = "T检验分析", notes = "T检验分析")
    @AuditLog(moduleName = "T检验", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/analysisTInspection")
    public ApiResponse<AnalysisInstrumentResultVO> analysisTInspection(@RequestBody TInspectionParamDto tInspectionParamDto){
        // Jackson binds the request body into TInspectionParamDto, and nothing here checks any
        // field before passing it to the service.
        return TInspectionService.analysisTInspection(tInspectionParamDto);
    }

    /**
     * 下载单样本T检验导入模板
     */
    @ApiOperation(value = "下载单样本T检验导入模板", notes = "下载单样本T检验导入模板")
    @AuditLog(moduleName = "单样本T检验", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @RequestMapping("/downLoadOneSampleTInspectionTemplate")
    public void downLoadOneSampleTInspectionTemplate(HttpServletResponse response){
        // It is mapped with @RequestMapping and no method, so any HTTP method reaches it. Because
        // it returns void and takes the response as a parameter, Spring leaves writing the file
        // body to the service.
        TInspectionService.downLoadOneSampleTInspectionTemplate(response);
    }

    /**
     * 下载双样本T检验导入模板
     */
    @ApiOperation(value = "下载双样本T检验导入模板", notes = "下载双样本T检验导入模板")
    @AuditLog(moduleName = "双样本T检验", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @RequestMapping("/downLoadTwoSampleTInspectionTemplate")
    public void downLoadTwoSampleTInspectionTemplate(HttpServletResponse response){
        // Same pattern as the one-sample template: any HTTP method matches, and the service writes
        // directly to the response.
        TInspectionService.downLoadTwoSampleTInspectionTemplate(response);
    }

    /**
     * 单样本T检验导入
     */
    @ApiOperation(value = "单样本T检验导入", notes = "单样本T检验导入")
    @AuditLog(moduleName = "单样本T检验", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/oneSampleTInspectionImportExcel")
    public ApiResponse<Long> oneSampleTInspectionImportExcel(@RequestPart("file") MultipartFile file){
        // Expects a multipart part named file. The Long in the response comes from the service
        // unchanged.
        return TInspectionService.oneSampleTInspectionImportExcel(file);
    }

    /**
     * 双样本T检验导入
     */
    @ApiOperation(value = "双样本T检验导入", notes = "双样本T检验导入")
    @AuditLog(moduleName = "双样本T检验", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/twoSampleTInspectionImportExcel")
    public ApiResponse<Long> twoSampleTInspectionImportExcel(@RequestPart("file") MultipartFile file){
        // Mirrors the one-sample import: it needs a multipart part named file and returns the
        // service's ApiResponse as is.
        return TInspectionService.twoSampleTInspectionImportExcel(file);
    }
}
