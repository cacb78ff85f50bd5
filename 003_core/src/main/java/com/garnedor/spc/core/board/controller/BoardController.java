/*
 * REST endpoints under /spc/board for custom boards: paging, create, edit, delete, edit-form
 * detail, saving the layout style and the display view, all delegated to IBoardService, plus one
 * endpoint that passes chart results to IAnalysisInfoService. Each handler returns the service
 * result wrapped by ApiResponse.success. Writes are audited as INSERT, UPDATE or DELETE and
 * lookups as NULL_EVENT_TYPE. The two GET endpoints read boardId from the query string; the POST
 * endpoints take a JSON body.
 */
package com.garnedor.spc.core.board.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.support.audit.core.annotations.AuditLog;
import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.board.dto.BoardQueryDto;
import com.garnedor.spc.core.board.dto.BoardSaveDto;
import com.garnedor.spc.core.board.dto.BoardStyleDto;
import com.garnedor.spc.core.board.dto.BoardUpdateDto;
import com.garnedor.spc.core.board.service.IBoardService;
import com.garnedor.spc.core.board.vo.BoardChartResultVo;
import com.garnedor.spc.core.board.vo.BoardChartVo;
import com.garnedor.spc.core.board.vo.BoardDetailVo;
import com.garnedor.spc.core.board.vo.BoardListVo;
import com.garnedor.spc.core.board.vo.BoardViewVo;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 自定义看板
 */
@RestController
@RequestMapping("/spc/board")
@AuditLog(moduleName = "自定义看板")
public class BoardController {

    @Resource
    private IBoardService boardService;

    /**
     * The only dependency outside IBoardService, used solely by boardAnalysisResult.
     */
    @Resource
    private IAnalysisInfoService analysisInfoService;

    @PostMapping("/queryPage")
    @ApiOperation(value = "分页查询看板列表", notes = "分页查询看板列表（含权限过滤）")
    @AuditLog(moduleName = "自定义看板", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE)
    public ApiResponse<IPage<BoardListVo>> queryPage(@RequestBody @ApiParam("查询参数") BoardQueryDto dto) {
        // Per the operation notes, the service filters the page by the caller's permissions, so
        // different users can see different totals.
        return ApiResponse.success(boardService.queryPage(dto));
    }

    @PostMapping("/save")
    @ApiOperation(value = "新增看板", notes = "新增看板（含权限配置）")
    @AuditLog(moduleName = "自定义看板", eventDesc = "新增看板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.INSERT)
    public ApiResponse<Long> save(@RequestBody @ApiParam("看板保存参数") BoardSaveDto dto) {
        // Returns the new board's id; per the notes, the permission configuration in the dto is
        // saved together with the board.
        return ApiResponse.success(boardService.save(dto));
    }

    @PostMapping("/update")
    @ApiOperation(value = "编辑看板", notes = "编辑看板（含权限整体覆盖）")
    @AuditLog(moduleName = "自定义看板", eventDesc = "编辑看板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.UPDATE)
    public ApiResponse<Boolean> update(@RequestBody @ApiParam("看板更新参数") BoardUpdateDto dto) {
        // Per the notes, permissions are overwritten as a whole, so the dto's permission
        // configuration replaces the stored one rather than being merged with it.
        return ApiResponse.success(boardService.update(dto));
    }

    @PostMapping("/delete")
    @ApiOperation(value = "删除看板", notes = "删除看板（级联删权限和图表绑定）")
    @AuditLog(moduleName = "自定义看板", eventDesc = "删除看板", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.DELETE)
    public ApiResponse<Boolean> delete(@RequestBody @ApiParam("看板ID列表") List<Long> boardIds) {
        // Per the notes, deleting a board also removes its permission rows and chart bindings; the
        // body is a JSON array of board ids such as [1, 2].
        return ApiResponse.success(boardService.delete(boardIds));
    }

    @GetMapping("/detail")
    @ApiOperation(value = "查询看板编辑回显", notes = "查询看板基础信息及权限配置（编辑回显使用）")
    @AuditLog(moduleName = "自定义看板", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE)
    public ApiResponse<BoardDetailVo> detail(@RequestParam("boardId") Long boardId) {
        // boardId is required by @RequestParam, so a request without it is rejected by Spring with
        // a 400 before the service runs.
        return ApiResponse.success(boardService.detail(boardId));
    }

    @PostMapping("/updateStyle")
    @ApiOperation(value = "更新看板样式JSON", notes = "保存看板拖拽布局后的样式JSON")
    @AuditLog(moduleName = "自定义看板", eventDesc = "更新看板样式", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.UPDATE)
    public ApiResponse<Boolean> updateStyle(@RequestBody @ApiParam("样式更新参数") BoardStyleDto dto) {
        // Saves the layout JSON produced by drag-and-drop editing; viewDetail later returns it
        // alongside the chart bindings.
        return ApiResponse.success(boardService.updateStyle(dto));
    }

    @GetMapping("/viewDetail")
    @ApiOperation(value = "查询看板展示详情", notes = "查询看板基础信息、styleJson及图表绑定列表（含刷新配置）")
    @AuditLog(moduleName = "自定义看板", eventDesc = "", eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE)
    public ApiResponse<BoardViewVo> viewDetail(@RequestParam("boardId") Long boardId) {
        // Unlike detail, which feeds the edit form, this returns what rendering needs: base info,
        // styleJson and chart bindings with their refresh settings.
        return ApiResponse.success(boardService.viewDetail(boardId));
    }

    @ApiOperation(value = "看板查询图表分析结果",notes = "看板查询图表分析结果")
    @AuditLog(moduleName = "自定义看板", eventDesc = "",  eventGrade = AuditEventGrade.SERVICE_LOG_TYPE,
            evnetType = AuditEventType.NULL_EVENT_TYPE)
    @PostMapping("/boardAnalysisResult")
    public ApiResponse<List<BoardChartVo>> boardAnalysisResult(@RequestBody List<BoardChartResultVo> resultVoList){
        // Results come from the analysis service rather than IBoardService: a list of
        // BoardChartResultVo items goes in and a list of BoardChartVo comes back.
        return ApiResponse.success(analysisInfoService.boardAnalysisResult(resultVoList));
    }

}
