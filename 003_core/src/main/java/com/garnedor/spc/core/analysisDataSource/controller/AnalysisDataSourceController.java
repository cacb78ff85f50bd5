/*
 * Exposes three POST endpoints under /spc/analysisDataSource. Each reads a DataSourceDto from the
 * JSON body, passes it straight to the data source service and wraps the result in
 * ApiResponse.success. The two read endpoints return either a full filtered list or one page with
 * a total count. The third changes exclude flags and reruns the analysis. The audit annotation
 * records the first two as queries and the third as an update.
 */
package com.garnedor.spc.core.analysisDataSource.controller;

import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.analysisDataSource.dto.DataSourceDto;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.service.IAnalysisDataSourceService;
import com.garnedor.spc.core.analysisDataSource.vo.AnalysisDataSourcePageVo;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 分析数据源 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/spc/analysisDataSource")
@AuditLog(moduleName = "分析数据源")
public class AnalysisDataSourceController {

    /**
     * All logic lives in this injected service, and the controller does no validation of its own,
     * so null or missing body fields reach the service as they are.
     */
    @Resource
    private IAnalysisDataSourceService analysisDataSourceService;

    /**
    * @description 查询数据源列表
    * @param dto 查询参数
    */
    @PostMapping("/queryList")
    @ApiOperation(value = "分析图详情数据源tab分页", notes = "分析图详情数据源tab分页")
    @AuditLog(moduleName = "分析数据源", eventDesc = "分析图详情数据源tab分页",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<List<AnalysisDataSource>> queryList(@RequestBody DataSourceDto dto){
        // Returns every matching row, and on this path the exclude flags come back translated to
        // their yes_no dictionary labels.
        List<AnalysisDataSource> list = analysisDataSourceService.queryList(dto);
        return ApiResponse.success(list);
    }

    /**
     * @description 分页查询数据源
     * @param dto 查询参数
     */
    @PostMapping("/queryPage")
    @ApiOperation(value = "分析图详情数据源tab列表", notes = "分析图详情数据源tab列表")
    @AuditLog(moduleName = "分析数据源", eventDesc = "分析图详情数据源tab列表",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.QUERY)
    public ApiResponse<AnalysisDataSourcePageVo> queryPage(@RequestBody DataSourceDto dto) {
        // The service decides the paging from current and size in the body and also fills the
        // total count and a fixed code.
        AnalysisDataSourcePageVo page = analysisDataSourceService.queryPage(dto);
        return ApiResponse.success(page);
    }

    /**
     * @description 排除/不排除操作
     * @param dto 参数
     */
    @PostMapping("/excludeAnalysis")
    @ApiOperation(value = "排除/不排除重新分析", notes = "排除/不排除重新分析")
    @AuditLog(moduleName = "分析数据源", eventDesc = "排除/不排除重新分析",
            eventGrade = AuditEventGrade.SERVICE_LOG_TYPE, evnetType = AuditEventType.UPDATE)
    public ApiResponse<Boolean> excludeAnalysis(@RequestBody DataSourceDto dto) {
        // Responds with true once the service returns; failures inside the service propagate as
        // exceptions instead of producing false.
        return ApiResponse.success(analysisDataSourceService.excludeAnalysis(dto));
    }

}
