/*
 * REST endpoints under /spc/boardChart for finding analyses and binding their charts to a board.
 * Every handler takes a JSON body, delegates to IBoardChartService and wraps the return value in
 * ApiResponse.success, so validation and errors come from the service. The class-level AuditLog
 * names the module, and each method adds its own grade and event type: the two queries are logged
 * as NULL_EVENT_TYPE, save as INSERT and delete as DELETE.
 */
package com.garnedor.spc.core.board.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.board.dto.AnalysisListQueryDto;
import com.garnedor.spc.core.board.dto.BoardChartAddDto;
import com.garnedor.spc.core.board.dto.BoardChartQueryDto;
import com.garnedor.spc.core.board.service.IBoardChartService;
import com.garnedor.spc.core.board.vo.AnalysisListItemVo;
import com.garnedor.spc.core.board.vo.SelectableChartResultVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/spc/boardChart")
@AuditLog(moduleName = "看板图表管理")
public class BoardChartController {

    @Resource
    private IBoardChartService boardChartService;

    @PostMapping("/querySelectableChartList")
    @ApiOperation(value = "查询可添加图表列表", notes = "按分析编码（支持多选）查询可添加图表（过滤已绑定）")
    @AuditLog(moduleName = "看板图表管理", eventDesc = "",  eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE)
    public ApiResponse<SelectableChartResultVo> querySelectableChartList(@RequestBody @ApiParam("查询参数") BoardChartQueryDto dto) {
        // Per the operation notes, the service accepts several analysis codes in the dto and
        // leaves out charts already bound to the board.
        return ApiResponse.success(boardChartService.querySelectableChartList(dto));
    }

    @PostMapping("/queryAnalysisList")
    @ApiOperation(value = "分页模糊查询分析图列表",
            notes = "支持下拉选分页加载和模糊搜索")
    @AuditLog(moduleName = "看板图表管理", eventDesc = "",  eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE)
    public ApiResponse<IPage<AnalysisListItemVo>> queryAnalysisList(@RequestBody @ApiParam("查询参数")
                                                                     AnalysisListQueryDto dto) {
        // Returns a MyBatis-Plus page, so the dto carries paging and a fuzzy search term for a
        // dropdown that loads page by page.
        return ApiResponse.success(boardChartService.queryAnalysisList(dto));
    }

    @PostMapping("/save")
    @ApiOperation(value = "添加图表到看板", notes = "添加图表绑定（含总数≤10、动态图≤5 校验）")
    @AuditLog(moduleName = "看板图表管理", eventDesc = "添加图表到看板",  eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.INSERT)
    public ApiResponse<Long> save(@RequestBody @ApiParam("图表添加参数") BoardChartAddDto dto) {
        // Returns the new binding's id; per the notes the service rejects a board past 10 charts
        // or 5 dynamic charts, the values of BoardConstant.MAX_CHART_TOTAL and MAX_DYNAMIC_CHART.
        return ApiResponse.success(boardChartService.save(dto));
    }

    @PostMapping("/delete")
    @ApiOperation(value = "删除看板图表绑定", notes = "删除看板内某张图表的绑定关系")
    @AuditLog(moduleName = "看板图表管理", eventDesc = "删除看板图表",  eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.DELETE)
    public ApiResponse<Boolean> delete(@RequestBody List<Long> boardChartId) {
        // The body is a bare JSON array of binding ids such as [101, 102], not an object, so
        // several bindings go in one call.
        return ApiResponse.success(boardChartService.delete(boardChartId));
    }

}
