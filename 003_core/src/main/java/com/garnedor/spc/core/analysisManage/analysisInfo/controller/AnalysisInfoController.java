/*
 * Serves the analysis-chart REST API under /spc/analysisInfo. Each handler passes its request data
 * straight to the injected IAnalysisInfoService and wraps the result in an ApiResponse. The
 * handlers cover saving and updating analyses, downloading templates and importing measure or
 * count files, paged and list queries, deletion, several detail lookups, changing the charge
 * person, starting, pausing and resuming analysis, result queries, and boxplot and EWMA
 * re-analysis. The controller holds no state other than the service reference, and every handler
 * carries its own AuditLog annotation. The two template downloads return void because the service
 * writes the file straight into the servlet response.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisInfoDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisInfoQueryDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoCopyVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoCountVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisInfoVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.EwmaAnalysisResultVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldInfoVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.ImportVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 分析图表表标准信息
 *
 */
@RestController
@RequestMapping("/spc/analysisInfo")
@AuditLog(moduleName = "分析图基本信息")
public class AnalysisInfoController {
    @Resource
    private IAnalysisInfoService analysisInfoService;

    /**
     * The Long the service returns is passed through unchanged as the success payload.
     */
    @PostMapping("/save")
    @ApiOperation(value = "保存质控分析", notes = "保存质控分析")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "保存质控分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    public ApiResponse<Long> save(@RequestBody @ApiParam("质控分析基本信息dto") AnalysisInfoDto analysisInfoDto) {
        return ApiResponse.success(analysisInfoService.save(analysisInfoDto));
    }

    @PostMapping("/update")
    @ApiOperation(value = "修改质控分析", notes = "修改质控分析")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "修改质控分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    public ApiResponse<Boolean> update(@RequestBody @ApiParam("质控分析基本信息dto") AnalysisInfoDto analysisInfoDto) {
        return ApiResponse.success(analysisInfoService.update(analysisInfoDto));
    }

    @ApiOperation(value = "下载计量型导入模板", notes = "下载计量型导入模板")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "下载计量型导入模板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @RequestMapping("/downLoadMeasureTemplate")
    public void downLoadMeasureTemplate(HttpServletResponse response, @RequestParam(required = false) Integer subgroupSize) {
        analysisInfoService.downLoadMeasureTemplate(response, subgroupSize);
    }

    /**
     * Both query parameters are optional, so subgroupSize, countingType or both may reach the
     * service as null.
     */
    @ApiOperation(value = "下载计数型导入模板", notes = "下载计数型导入模板")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "下载计数型导入模板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @RequestMapping("/downLoadCountTemplate")
    public void downLoadCountTemplate(HttpServletResponse response, @RequestParam(required = false) Integer subgroupSize, @RequestParam(required = false) String countingType) {
        analysisInfoService.downLoadCountTemplate(response, subgroupSize, countingType);
    }

    /**
     * The file part and analysisType are required, so Spring rejects a request that lacks either
     * before the service runs. subgroupSize may be absent and arrive as null.
     */
    @ApiOperation(value = "上传计量型", notes = "上传计量型")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "上传计量型", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/importMeasure")
    public ApiResponse<Long> importMeasure(@RequestParam("file") MultipartFile file, @RequestParam(value = "subgroupSize", required = false) Integer subgroupSize, @RequestParam("analysisType") String analysisType) {
        return ApiResponse.success(analysisInfoService.importMeasure(file, subgroupSize, analysisType));
    }

    /**
     * Unlike the measure import, subgroupSize is required here. The result is an ImportVo rather
     * than a Long.
     */
    @ApiOperation(value = "上传计数型", notes = "上传计数型")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "上传计数型", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/importCount")
    public ApiResponse<ImportVo> importCount(@RequestParam("file") MultipartFile file, @RequestParam("subgroupSize") Integer subgroupSize, @RequestParam("analysisType") String analysisType) {
        return ApiResponse.success(analysisInfoService.importCount(file, subgroupSize, analysisType));
    }

    /**
     * The service reads the paging and filter values from the DTO. The MyBatis-Plus IPage it
     * returns goes back as the payload, together with its records and totals.
     */
    @ApiOperation(value = "分析图分页查询", notes = "分析图分页查询")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/queryPage")
    public ApiResponse<IPage<AnalysisInfoVo>> queryPage(@RequestBody AnalysisInfoQueryDto dto) {
        return ApiResponse.success(analysisInfoService.queryPage(dto));
    }

    /**
     * This takes the same query DTO as queryPage but returns the full matching list without
     * paging.
     */
    @ApiOperation(value = "分析图列表查询", notes = "分析图列表查询")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/queryList")
    public ApiResponse<List<AnalysisInfoVo>> queryList(@RequestBody AnalysisInfoQueryDto dto) {
        return ApiResponse.success(analysisInfoService.queryList(dto));
    }

    /**
     * The body must be a JSON array of string ids. The service's Boolean is returned as the
     * payload whether it is true or false, so an unsuccessful delete still arrives inside a
     * success response.
     */
    @ApiOperation(value = "删除分析图", notes = "删除分析图")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/delete")
    public ApiResponse<Boolean> delete(@RequestBody List<String> analysisIds) {
        return ApiResponse.success(analysisInfoService.delete(analysisIds));
    }

    /**
     * controlProjectId is a required query parameter, and the list is returned as the service
     * builds it.
     */
    @ApiOperation(value = "查询动态数据筛选字段", notes = "查询动态数据筛选字段")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/getFilterFieldList")
    public ApiResponse<List<FilterFieldInfoVo>> getFilterFieldList(@RequestParam("controlProjectId") String controlProjectId) {
        List<FilterFieldInfoVo> filterFieldInfoVoList = analysisInfoService.getFilterFieldList(controlProjectId);
        return ApiResponse.success(filterFieldInfoVoList);
    }

    /**
     * Both parameters are required. analysisId must parse as a Long or binding fails, while
     * historyAnalysisId is passed through as a raw String.
     */
    @ApiOperation(value = "查询图分析详情", notes = "查询图分析详情")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/formQuery")
    public ApiResponse<AnalysisInfoVo> formQuery(@RequestParam("analysisId") Long analysisId, @RequestParam("historyAnalysisId") String historyAnalysisId) {
        AnalysisInfoVo analysisInfoVo = analysisInfoService.formQuery(analysisId, historyAnalysisId);
        return ApiResponse.success(analysisInfoVo);
    }

    /**
     * This takes the same parameters as formQuery but delegates to the service's shorter variant.
     */
    @ApiOperation(value = "查询图分析简略信息", notes = "查询图分析简略信息")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/formQueryShort")
    public ApiResponse<AnalysisInfoVo> formQueryShort(@RequestParam("analysisId") Long analysisId, @RequestParam("historyAnalysisId") String historyAnalysisId) {
        AnalysisInfoVo analysisInfoVo = analysisInfoService.formQueryShort(analysisId, historyAnalysisId);
        return ApiResponse.success(analysisInfoVo);
    }

    /**
     * Only analysisId is needed here. The payload is the copy-specific AnalysisInfoCopyVo rather
     * than AnalysisInfoVo.
     */
    @ApiOperation(value = "复制并新增时查询图分析详情", notes = "复制并新增时查询图分析详情")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/formQueryCopy")
    public ApiResponse<AnalysisInfoCopyVo> formQueryCopy(@RequestParam("analysisId") Long analysisId) {
        AnalysisInfoCopyVo analysisInfoVo = analysisInfoService.formQueryCopy(analysisId);
        return ApiResponse.success(analysisInfoVo);
    }


    /**
     * This uses the two-argument success overload with an empty message, so the service's String
     * comes back as the data.
     */
    @ApiOperation(value = "查询图分析简略信息", notes = "查询图分析简略信息")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/analysis")
    public ApiResponse<String> detailAnalysis(@RequestParam("analysisId") Long analysisId) {
        return ApiResponse.success(analysisInfoService.detailAnalysis(analysisId), "");
    }

    /**
     * This is the only handler that can return fail. The service's boolean chooses between a
     * success carrying the change-succeeded text and a fail carrying the change-failed text.
     */
    @ApiOperation(value = "变更负责人", notes = "变更负责人")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/updateChargePerson")
    public ApiResponse<String> updateChargePerson(@RequestBody AnalysisInfoDto dto) {
        if (analysisInfoService.updateChargePerson(dto)) {
            return ApiResponse.success("变更成功");
        }
        return ApiResponse.fail("变更失败");
    }

    /**
     * This is audited as INSERT. The Long from the service's combined save-and-analyse step is
     * returned unchanged.
     */
    @ApiOperation(value = "新增并分析", notes = "新增并分析")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "新增并分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.INSERT)
    @PostMapping("/saveAndAnalysis")
    public ApiResponse<Long> saveAndAnalysis(@RequestBody AnalysisInfoDto analysisInfoDto) {
        return ApiResponse.success(analysisInfoService.saveAndAnalysis(analysisInfoDto));
    }

    /**
     * This is audited as UPDATE. The service's Boolean is returned as the payload without being
     * checked.
     */
    @ApiOperation(value = "修改并分析", notes = "修改并分析")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "修改并分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/updateAndAnalysis")
    public ApiResponse<Boolean> updateAndAnalysis(@RequestBody AnalysisInfoDto analysisInfoDto) {
        return ApiResponse.success(analysisInfoService.updateAndAnalysis(analysisInfoDto));
    }

    /**
     * The service call returns nothing checked here, so the response is always success(true) once
     * it completes. An exception from the service propagates instead of producing a false result.
     */
    @ApiOperation(value = "暂停分析", notes = "暂停分析")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "暂停分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/endAnalysis")
    public ApiResponse<Boolean> endAnalysis(@RequestBody AnalysisInfoDto analysisInfoDto) {
        analysisInfoService.endAnalysis(analysisInfoDto);
        return ApiResponse.success(true);
    }

    /**
     * Like detailAnalysis, this wraps the service's String with an empty message.
     */
    @ApiOperation(value = "继续分析", notes = "继续分析")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/recoverAnalysis")
    public ApiResponse<String> recoverAnalysis(@RequestBody AnalysisInfoDto analysisInfoDto) {
        return ApiResponse.success(analysisInfoService.recoverAnalysis(analysisInfoDto), "");
    }

    /**
     * All three query parameters are required. dataType and historyAnalysisId are passed through
     * as Strings.
     */
    @ApiOperation(value = "查询分析结果", notes = "查询分析结果")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @GetMapping("/analysisResult")
    public ApiResponse<AnalysisResultVO> analysisResult(@RequestParam("analysisId") Long analysisId, @RequestParam("dataType") String dataType, @RequestParam("historyAnalysisId") String historyAnalysisId) {
        return ApiResponse.success(analysisInfoService.analysisResult(analysisId, dataType, historyAnalysisId));
    }

    /**
     * The service's Boolean is returned directly as the payload.
     */
    @ApiOperation(value = "更新分析样式json", notes = "更新分析样式json")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/updateStyleJson")
    public ApiResponse<Boolean> updateStyleJson(@RequestBody AnalysisInfoDto dto) {
        return ApiResponse.success(analysisInfoService.updateStyleJson(dto));
    }

    /**
     * The service recomputes the boxplot data from the DTO, and the resulting list is returned.
     * This call is audited as UPDATE.
     */
    @ApiOperation(value = "箱线图修改组数重新刷新", notes = "箱线图修改组数重新刷新")
    @AuditLog(moduleName = "分析图基本信息", eventDesc = "箱线图修改组数重新刷新", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/boxplotAnalysis")
    public ApiResponse<List<Boxplot>> boxplotAnalysis(@RequestBody AnalysisInfoDto dto) {
        return ApiResponse.success(analysisInfoService.boxplotAnalysis(dto));
    }

    /**
     * Audit records for this endpoint carry the module name analysisInfo rather than the name used
     * by the class and the other handlers.
     */
    @ApiOperation(value = "修改EWMA权重重新分析", notes = "修改EWMA权重重新分析")
    @AuditLog(moduleName = "analysisInfo", eventDesc = "修改EWMA权重重新分析", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    @PostMapping("/ewmaAnalysis")
    public ApiResponse<EwmaAnalysisResultVo> ewmaAnalysis(@RequestBody AnalysisInfoDto dto) {
        return ApiResponse.success(analysisInfoService.ewmaAnalysis(dto));
    }

    /**
     * The Java method name differs from both the mapped path and the service method, so clients
     * reach it through /getAnalysisInfoCount. Both parameters are required.
     */
    @GetMapping("/getAnalysisInfoCount")
    @ApiOperation(value = "获取异常清单和变更记录数量", notes = "获取异常清单和变更记录数量")
    @AuditLog(moduleName = "异常清单", eventDesc = "异常清单", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.NULL_EVENT_TYPE)
    public ApiResponse<AnalysisInfoCountVo> getAbnormalAndRecordCount(@RequestParam("analysisId") Long analysisId, @RequestParam("historyAnalysisId") String historyAnalysisId) {
        AnalysisInfoCountVo vo = analysisInfoService.getAnalysisInfoCount(analysisId, historyAnalysisId);
        return ApiResponse.success(vo);
    }
}
