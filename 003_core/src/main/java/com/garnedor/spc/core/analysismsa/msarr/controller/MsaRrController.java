/*
 * Exposes HTTP endpoints under /spc/msaRr for crossed and nested gage R&R studies: running an
 * analysis from a JSON body, importing study data from an uploaded Excel file, and downloading an
 * import template. Each method passes its input straight to IMsaRrService and returns what the
 * service gives back, so validation, calculation and storage all sit behind that interface.
 * Crossed and nested analyses take the same MsaRrParamDto type, and only the URL decides which
 * service method runs.
 */
package com.garnedor.spc.core.analysismsa.msarr.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrParamDto;
import com.garnedor.spc.core.analysismsa.msarr.service.IMsaRrService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 量具R&R研究(交叉)管理 前端控制器
 * </p>
 *
 */
@RequestMapping("/spc/msaRr")
@RestController
@Api(tags = "量具R&R研究(交叉)管理")
public class MsaRrController {

    /**
     * The service is injected into the field by Spring, so an instance built with new has a null
     * service and fails on the first call.
     */
    @Autowired
    private IMsaRrService msaRrService;

    @ApiOperation(value = "量具R&R研究(交叉)", notes = "量具R&R研究(交叉)")
    @AuditLog(moduleName = "量具R&R研究(交叉)", eventDesc = "",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE
    )
    @PostMapping(value = "/analysisMsaRr")
    public ApiResponse<Long> analysisMsaRr(@RequestBody MsaRrParamDto MsaRrParamDto) {
        // @RequestBody is required by default, so Spring rejects a request with no body before
        // this line runs.
        return msaRrService.analysisMsaRr(MsaRrParamDto);
    }

    @ApiOperation(value = "下载量具R&R研究(交叉)导入模板", notes = "下载量具R&R研究(交叉)导入模板")
    @AuditLog(moduleName = "量具R&R研究(交叉)", eventDesc = "",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE
    )
    @RequestMapping(value = "/downLoadMsaRrTemplate")
    public void downLoadMsaRrTemplate(HttpServletResponse response) {
        // No HTTP method is set on this mapping, so any method reaches it. Because the method
        // returns void and takes the response, the download content is only what the service
        // writes into response.
        msaRrService.downLoadMsaRrTemplate(response);
    }

    @ApiOperation(value = "量具R&R研究(交叉)导入", notes = "量具R&R研究(交叉)导入")
    @AuditLog(moduleName = "量具R&R研究(交叉)", eventDesc = "",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE
    )
    //支持form-data格式
    @PostMapping(value = "/msaRrImportExcel")
    public ApiResponse<Long> msaRrImportExcel(@RequestPart("file") MultipartFile file) {
        // The upload must be multipart form data with a part named file; without that part Spring
        // rejects the request before the service is called.
        return msaRrService.msaRrImportExcel(file);
    }

    @ApiOperation(value = "量具R&R研究(嵌套)", notes = "量具R&R研究(嵌套)")
    @AuditLog(moduleName = "量具R&R研究(嵌套)", eventDesc = "",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE
    )
    @PostMapping(value = "/analysisMsaRrNested")
    public ApiResponse<Long> analysisMsaRrNested(@RequestBody MsaRrParamDto msaRrParamDto) {
        // Same body type as the crossed analysis; calling this path rather than /analysisMsaRr is
        // what routes the request to the service's nested method.
        return msaRrService.analysisMsaRrNested(msaRrParamDto);
    }

    @ApiOperation(value = "下载量具R&R研究(嵌套)导入模板", notes = "下载量具R&R研究(嵌套)导入模板")
    @AuditLog(moduleName = "量具R&R研究(嵌套)", eventDesc = "",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE
    )
    @RequestMapping(value = "/downLoadMsaRrNestedTemplate")
    public void downLoadMsaRrNestedTemplate(HttpServletResponse response) {
        // Like the crossed template download, this accepts any HTTP method, and the body is
        // whatever the service writes to response.
        msaRrService.downLoadMsaRrNestedTemplate(response);
    }

    @ApiOperation(value = "量具R&R研究(嵌套)导入", notes = "量具R&R研究(嵌套)导入")
    @AuditLog(moduleName = "量具R&R研究(嵌套)", eventDesc = "",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE
    )
    //支持form-data格式
    @PostMapping(value = "/msaRrNestedImportExcel")
    public ApiResponse<Long> msaRrNestedImportExcel(@RequestPart("file") MultipartFile file) {
        // Expects a multipart part named file, just as the crossed import does.
        return msaRrService.msaRrNestedImportExcel(file);
    }
}
