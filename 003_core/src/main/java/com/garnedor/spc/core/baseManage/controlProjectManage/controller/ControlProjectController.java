/*
 * Serves control project maintenance under /spc/controlProject: save, detail, delete, paged and
 * plain list queries, template download, file import and a type update. Every handler delegates to
 * the single injected ControlProjectService and does no work of its own. Save, detail, queryPage
 * and queryList results are wrapped in a success ApiResponse here. Delete, updateType and import
 * return the ApiResponse the service builds, so their status and message come from the service.
 * Each handler is audit logged, and updateType is logged with the insert event type, the same as
 * save.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.controller;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.baseManage.controlProjectManage.dto.ControlProjectDto;
import com.garnedor.spc.core.baseManage.controlProjectManage.dto.ControlProjectPageDto;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectService;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ControlProjectVo;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ImportResultVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 项目 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/spc/controlProject")
public class ControlProjectController {

    /**
     * The one service behind every handler in this controller.
     */
    @Autowired
    private ControlProjectService controlProjectService;

    /**
     * 保存控制项目
     *
     * @param controlProjectDto 控制项目Dto
     * @return ApiResponse<Long>
     */
    @PostMapping("/save")
    @ApiOperation(value = "保存控制项目", notes = "保存控制项目")
    @AuditLog(moduleName = "控制项目", eventDesc = "控制项目", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    public ApiResponse<Long> saveControlProject(@RequestBody @ApiParam(value = "项目dto")ControlProjectDto controlProjectDto){
        // The Long the service returns for the saved DTO is wrapped in success without any check
        // of its value.
        return ApiResponse.success(controlProjectService.saveControlProject(controlProjectDto));
    }

    /**
     * 控制项目详情
     *
     * @param controlProjectPK 控制项目id
     * @return ApiResponse<ControlProject>
     */
    @GetMapping("/detail")
    @ApiOperation(value = "控制项目详情", notes = "控制项目详情")
    @AuditLog(moduleName = "控制项目", eventDesc = "控制项目", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<ControlProject> detail(@RequestParam(required = false) Long controlProjectPK){
        // controlProjectPK is optional, so a request that omits it reaches the service as null,
        // and the service decides what detail comes back.
        return ApiResponse.success(controlProjectService.detail(controlProjectPK));
    }

    /**
     * 删除控制项目
     *
     * @param controlProjectDto 控制项目Dto
     * @return ApiResponse
     */
    @PostMapping("/delete")
    @ApiOperation(value = "删除控制项目", notes = "删除控制项目")
    @AuditLog(moduleName = "控制项目", eventDesc = "控制项目", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.DELETE)
    public ApiResponse delete(@RequestBody @ApiParam(value = "项目dto")ControlProjectDto controlProjectDto){
        // Takes the same DTO as save and returns the service's ApiResponse unchanged, so success
        // or failure of the delete is set there.
        return controlProjectService.delete(controlProjectDto);
    }

    /**
     * 控制项目分页查询
     *
     * @param controlProjectPageDto 控制项目页面Dto
     * @return ApiResponse<Page<ControlProjectVo>>
     */
    @PostMapping("/queryPage")
    @ApiOperation(value = "控制项目分页查询", notes = "控制项目分页查询")
    @AuditLog(moduleName = "控制项目", eventDesc = "控制项目", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<Page<ControlProjectVo>> queryPage(@RequestBody ControlProjectPageDto controlProjectPageDto){
        // The page DTO carries both the filters and the paging input, and the Page built by the
        // service is wrapped as success.
        return ApiResponse.success(controlProjectService.queryPage(controlProjectPageDto));
    }

    /**
     * 保存控制项目
     *
     * @param controlProjectDto 控制项目Dto
     * @return ApiResponse
     */
    @PostMapping("/updateType")
    @ApiOperation(value = "保存控制项目", notes = "保存控制项目")
    @AuditLog(moduleName = "控制项目", eventDesc = "控制项目", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    public ApiResponse updateType(@RequestBody @ApiParam(value = "项目dto")ControlProjectDto controlProjectDto){
        // Also takes the full project DTO. The response, including any failure, is built by the
        // service and passed through.
        return controlProjectService.updateType(controlProjectDto);
    }

    /**
     * 下载导入模板
     *
     * @param response 响应
     */
    @ApiOperation(value = "下载导入模板", notes = "下载导入模板")
    @AuditLog(moduleName = "控制项目", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @RequestMapping("/downLoadTemplate")
    public void downLoadTemplate(HttpServletResponse response) {
        // @RequestMapping without a method accepts any HTTP method. The handler returns void, so
        // the template reaches the client only through what the service writes into the servlet
        // response.
        controlProjectService.downLoadTemplate(response);
    }

    /**
     * 导入控制项目
     *
     * @param file 文件
     * @return ApiResponse<ImportResultVo>
     */
    @ApiOperation(value = "导入", notes = "导入")
    @AuditLog(moduleName = "控制项目", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/import")
    public ApiResponse<ImportResultVo> importExcel(@RequestPart("file") MultipartFile file) {
        // The multipart part must be named file. @RequestPart is required by default, so a request
        // without it fails before the service is called.
        return controlProjectService.importExcel(file);
    }

    /**
     * 控制项目列表查询
     *
     * @param controlProjectPageDto 控制项目页面Dto
     * @return ApiResponse<List<ControlProjectVo>>
     */
    @PostMapping("/queryList")
    @ApiOperation(value = "控制项目列表查询", notes = "控制项目列表查询")
    @AuditLog(moduleName = "控制项目", eventDesc = "控制项目", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<ControlProjectVo>> queryList(@RequestBody ControlProjectPageDto controlProjectPageDto){
        // Uses the same DTO as queryPage, but the service returns a plain List instead of a Page,
        // and it is wrapped as success.
        return ApiResponse.success(controlProjectService.queryList(controlProjectPageDto));
    }
}
