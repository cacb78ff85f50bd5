/*
 * Manages dashboard boards: paged listing filtered by what the current user may see, create, edit,
 * batch delete, style saving, and a full view that merges each chart with computed analysis
 * results. Create and edit write the board row first and then hand its id to savePermissions,
 * which stores visibility rows only for permission type "2". Edit clears all old permission rows
 * before writing the new ones, so a board always holds exactly the latest list. The view groups
 * charts by analysis id, asks the analysis service for results in one call, and copies those
 * results back onto every chart.
 */
package com.garnedor.spc.core.board.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.adapter.authorization.organ.service.impl.ISysStruServiceApiImpl;
import com.garnedor.spc.adapter.authorization.organ.vo.SysStruVo;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.board.dao.BoardChartMapper;
import com.garnedor.spc.core.board.dao.BoardMapper;
import com.garnedor.spc.core.board.dao.BoardPermissionMapper;
import com.garnedor.spc.core.board.dto.BoardPermissionDto;
import com.garnedor.spc.core.board.dto.BoardQueryDto;
import com.garnedor.spc.core.board.dto.BoardSaveDto;
import com.garnedor.spc.core.board.dto.BoardStyleDto;
import com.garnedor.spc.core.board.dto.BoardUpdateDto;
import com.garnedor.spc.core.board.model.Board;
import com.garnedor.spc.core.board.model.BoardChart;
import com.garnedor.spc.core.board.model.BoardPermission;
import com.garnedor.spc.core.board.service.IBoardPermissionService;
import com.garnedor.spc.core.board.service.IBoardService;
import com.garnedor.spc.core.board.vo.BoardChartResultVo;
import com.garnedor.spc.core.board.vo.BoardChartVo;
import com.garnedor.spc.core.board.vo.BoardDetailVo;
import com.garnedor.spc.core.board.vo.BoardListVo;
import com.garnedor.spc.core.board.vo.BoardPermissionVo;
import com.garnedor.spc.core.board.vo.BoardViewVo;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Board rows go through the inherited base mapper; permission, chart, organization, dictionary and
 * analysis data come from the injected collaborators below.
 */
@Service
public class BoardServiceImpl extends HussarServiceImpl<BoardMapper, Board> implements IBoardService {

    /**
     * Used only for the batch insert of permission rows in savePermissions.
     */
    @Resource
    private IBoardPermissionService boardPermissionService;

    /**
     * Used to look up permitted board ids, read permission rows for display, and delete permission
     * rows on edit and delete.
     */
    @Resource
    private BoardPermissionMapper boardPermissionMapper;

    /**
     * Reads a board's charts for the view and deletes charts when boards are deleted.
     */
    @Resource
    private BoardChartMapper boardChartMapper;

    /**
     * Resolves the user's department into its organization path, which queryPage turns into a list
     * of ancestor department ids.
     */
    @Resource
    private ISysStruServiceApiImpl sysStruServiceApi;

    /**
     * Supplies the "permission_type" dictionary used to turn a type value into its display label.
     */
    @Resource
    private IDictAPIService dictAPIService;

    /**
     * Computes analysis results for the charts shown in viewDetail and translates control-chart
     * data for display.
     */
    @Resource
    private IAnalysisInfoService analysisInfoService;

    /**
     * 分页查询我的综合看板列表
     *
     * @param dto 查询参数
     * @return IPage（records 仅含操作者有权限的看板）
     */
    @Override
    public IPage<BoardListVo> queryPage(BoardQueryDto dto) {
        SecurityUser user = BaseSecurityUtil.getUser();
        // The current user id is stored on the query so the list mapper can use it.
        dto.setCurrentUserId(user.getUserId());

        // 获取部门ID列表
        List<Long> deptIds = new ArrayList<>();
        if (HussarUtils.isNotEmpty(user.getDeptId())) {
            SysStruVo sysStruVo = sysStruServiceApi.getById(user.getDeptId());
            // 解析部门结构，将组织路径转换为部门ID列表
            if (HussarUtils.isNotEmpty(sysStruVo) && HussarUtils.isNotBlank(sysStruVo.getStruFid())) {
                String struFid = sysStruVo.getStruFid();
                // The path is split on "/" and blank segments are dropped, so "/10/25/37/" becomes
                // [10, 25, 37]. The user's own department and all its ancestors then count toward
                // permission matching. A segment that is not a number makes parseLong throw.
                deptIds = Arrays.stream(struFid.split("/")).filter(HussarUtils::isNotBlank)
                        .map(Long::parseLong).collect(Collectors.toList());
            }
        }

        // 获取角色ID列表
        List<Long> roleIds = HussarUtils.isNotEmpty(user.getRolesList()) ? user.getRolesList() : Collections.emptyList();

        // The permitted ids are matched against the user id, the department ids and the role ids.
        // Empty department or role lists are passed as empty lists, never null.
        List<Long> permittedBoardIds = boardPermissionMapper.queryPermittedBoardIds(user.getUserId(), deptIds, roleIds);
        dto.setPermittedBoardIds(permittedBoardIds);

        // The Page object is passed into the list query so it can be paged, and the rows it
        // returns are then set back on this same page object.
        Page<BoardListVo> page = new Page<>(dto.getCurrent(), dto.getSize());
        List<BoardListVo> records = this.baseMapper.listBoard(page, dto);

        // 为每条记录填充 permissionObjectNames
        if (HussarUtils.isNotEmpty(records)) {
            List<Long> boardIds = records.stream().map(BoardListVo::getBoardId).collect(Collectors.toList());

            // All permission rows for the boards on this page are loaded in one query, not one
            // query per board. They are ordered by permission id, which fixes the order of the
            // joined names below.
            List<BoardPermission> permList = boardPermissionMapper.selectList(
                    new LambdaQueryWrapper<BoardPermission>()
                            .in(BoardPermission::getBoardId, boardIds)
                            .orderByAsc(BoardPermission::getBoardPermissionId));

            // Permission object names are grouped per board and joined with "、". For example, rows
            // named QA and Line1 give "QA、Line1".
            Map<Long, String> namesMap = permList.stream()
                    .collect(java.util.stream.Collectors.groupingBy(
                            BoardPermission::getBoardId,
                            java.util.stream.Collectors.mapping(
                                    BoardPermission::getPermissionObjectName,
                                    java.util.stream.Collectors.joining("、"))));

            // 获取字典表，将value转为label
            List<DictApiVo> permissionTypeList = dictAPIService.getDictList("permission_type");
            // The map goes from dictionary value to label, so a board's permission type can be
            // shown as text.
            Map<String, Object> permissionTypeMap = permissionTypeList.stream().collect(Collectors.toMap(o -> o.getValue(), o -> o.getLabel()));

            for (BoardListVo boardListVo : records) {
                // permission_type=1：permissionObjectNames取字典表中permissionType对应的label值
                if("1".equals(boardListVo.getPermissionType())){
                    // Type "1" boards show the dictionary label for their type instead of a list
                    // of names.
                    boardListVo.setPermissionObjectNames(permissionTypeMap.get(boardListVo.getPermissionType()).toString());
                }else{
                    // 其他类型：拼接该看板的权限对象名称
                    boardListVo.setPermissionObjectNames(namesMap.getOrDefault(boardListVo.getBoardId(), ""));
                }
            }
        }
        page.setRecords(records);
        return page;
    }

    /**
     * 保存综合看板（基本类+权限设置，无图形生成）
     *
     * @param dto 保存参数（含基本类 + permissionType + permissionList）
     * @return 新生成的 boardId
     */
    @Override
    @Transactional
    public Long save(BoardSaveDto dto) {

        // 空值校验，boardName和permissionType不能为空
        if (HussarUtils.isBlank(dto.getBoardName())) {
            // Both checks run before anything is written, so a missing name or type inserts no
            // row.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.BOARD_NAME_CANT_BE_EMPTY));
        }
        if (HussarUtils.isBlank(dto.getPermissionType())) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.PERMISSION_TYPE_CANT_BE_EMPTY));
        }

        SecurityUser user = BaseSecurityUtil.getUser();

        Board board = new Board();
        // The name is trimmed on create; update stores the name exactly as sent.
        board.setBoardName(dto.getBoardName().trim());
        board.setBoardExplanation(dto.getBoardExplanation());
        board.setPermissionType(dto.getPermissionType());
        board.setCreatorName(user.getUserName());
        board.setLastEditorName(user.getUserName());
        // The inherited insert fills the generated boardId on the entity, and the next line
        // depends on that id.
        save(board);

        // This runs inside the same transaction as the insert, so the board row and its permission
        // rows are written together.
        savePermissions(board.getBoardId(), dto.getPermissionList(), dto.getPermissionType());

        return board.getBoardId();
    }

    /**
     * 修改综合看板信息（基本类+权限设置，无图形生成）
     *
     * @param dto 修改参数
     * @return 是否成功
     */
    @Override
    @Transactional
    public Boolean update(BoardUpdateDto dto) {
        // 空值校验，当boardId为空时
        if (HussarUtils.isEmpty(dto.getBoardId())) {
            // Only the id is checked here; name and type are not validated on update.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.BOARD_ID_CANT_BE_EMPTY));
        }
        SecurityUser user = BaseSecurityUtil.getUser();
        LocalDateTime now = LocalDateTime.now();

        // A fresh entity is built instead of loading the stored row, so only the fields set here
        // are passed to updateById.
        Board board = new Board();
        board.setBoardId(dto.getBoardId());
        board.setBoardName(dto.getBoardName());
        board.setBoardExplanation(dto.getBoardExplanation());
        board.setPermissionType(dto.getPermissionType());
        board.setLastEditor(user.getUserId());
        board.setLastEditorName(user.getUserName());
        board.setLastTime(now);
        updateById(board);

        // 删除旧权限，重新保存
        boardPermissionMapper.delete(
                new LambdaQueryWrapper<BoardPermission>()
                        .eq(BoardPermission::getBoardId, dto.getBoardId())
        );
        // Old rows are deleted before new ones are saved; doing it the other way round would leave
        // both old and new rows. When the type is not "2", savePermissions returns at once, so the
        // board is left with no permission rows.
        savePermissions(dto.getBoardId(), dto.getPermissionList(), dto.getPermissionType());

        return true;
    }

    /**
     * 批量逻辑删除综合看板（同时删除关联权限和图形）
     *
     * @param boardIds boardId列表
     * @return 是否成功
     */
    @Override
    @Transactional
    public Boolean delete(List<Long> boardIds) {
        if (HussarUtils.isEmpty(boardIds)) {
            // An empty or null id list changes nothing and returns false.
            return false;
        }

        // 逻辑删除board表的数据
        LambdaUpdateWrapper<Board> updateWrapper = new LambdaUpdateWrapper<>();
        // Boards are only flagged with delFlag "1", while their permission and chart rows are
        // removed through their own mappers below.
        updateWrapper.in(Board::getBoardId, boardIds)
                .set(Board::getDelFlag, "1");
        this.update(updateWrapper);

        // 删除board_permission表/board_chart表的数据
        boardPermissionMapper.delete(
                new LambdaQueryWrapper<BoardPermission>()
                        .in(BoardPermission::getBoardId, boardIds)
        );
        boardChartMapper.delete(
                new LambdaQueryWrapper<BoardChart>()
                        .in(BoardChart::getBoardId, boardIds)
        );

        // Returns true whether or not any row matched the given ids.
        return true;
    }

    /**
     * 反显综合看板基本类和权限设置（无预览图信息）
     *
     * @param boardId 综合看板ID
     * @return 反显信息
     */
    @Override
    public BoardDetailVo detail(Long boardId) {
        Board board = this.getById(boardId);

        // 当board为空时，抛出异常
        if(HussarUtils.isEmpty(board)){
            // A missing id makes the lookup return null, and that null raises the not-exists
            // error.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.BOARD_NOT_EXISTS));
        }

        BoardDetailVo vo = new BoardDetailVo();
        vo.setBoardId(board.getBoardId());
        vo.setBoardName(board.getBoardName());
        vo.setBoardExplanation(board.getBoardExplanation());
        vo.setPermissionType(board.getPermissionType());

        // The permission list is filled only for type "2"; for other types it stays unset on the
        // result.
        if ("2".equals(board.getPermissionType())) {
            List<BoardPermission> permissions = boardPermissionMapper.selectList(
                    new LambdaQueryWrapper<BoardPermission>()
                            .eq(BoardPermission::getBoardId, boardId)
            );
            List<BoardPermissionVo> permVos = permissions.stream().map(p -> {
                BoardPermissionVo pvo = new BoardPermissionVo();
                pvo.setBoardPermissionId(p.getBoardPermissionId());
                pvo.setPermissionObjectType(p.getPermissionObjectType());
                pvo.setPermissionObjectId(p.getPermissionObjectId());
                pvo.setPermissionObjectName(p.getPermissionObjectName());
                return pvo;
            }).collect(Collectors.toList());
            vo.setPermissionList(permVos);
        }
        return vo;
    }

    /**
     * 保存综合看板样式json数据
     *
     * @param dto 综合看板样式参数
     * @return 保存结果
     */
    @Override
    public Boolean updateStyle(BoardStyleDto dto) {
        // 空值校验，当BoardStyleDto的boardId为空
        if (HussarUtils.isEmpty(dto.getBoardId())) {
            // The style is written with one conditional update, so no separate read of the board
            // is needed.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.BOARD_ID_CANT_BE_EMPTY));
        }
        SecurityUser user = BaseSecurityUtil.getUser();
        LambdaUpdateWrapper<Board> wrapper = new LambdaUpdateWrapper<>();
        wrapper.eq(Board::getBoardId, dto.getBoardId())
                .set(Board::getStyleJson, dto.getStyleJson())
                .set(Board::getLastEditor, user.getUserId())
                .set(Board::getLastEditorName, user.getUserName())
                .set(Board::getLastTime, LocalDateTime.now());
        // Returns the result of the update, which is false when no board row matched the id.
        return this.update(wrapper);
    }

    /**
     * 根据综合看板ID反显综合看板设置和所有图形信息
     *
     * @param boardId 综合看板ID
     * @return 综合看板设置和所有图形信息
     */
    @Override
    public BoardViewVo viewDetail(Long boardId) {

        // 查询board数据并判断为空则抛出异常
        Board board = this.getById(boardId);
        if(HussarUtils.isEmpty(board)){
            // Same not-exists check as in detail, so both reads fail the same way.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.BOARD_NOT_EXISTS));
        }

        BoardViewVo vo = new BoardViewVo();
        vo.setBoardId(board.getBoardId());
        vo.setBoardName(board.getBoardName());
        vo.setBoardExplanation(board.getBoardExplanation());
        vo.setPermissionType(board.getPermissionType());
        vo.setStyleJson(board.getStyleJson());

        // 根据boardId调用boardChartMapper.listChartByBoardId获取所有图形，填充到chartList
        List<BoardChartVo> chartList = boardChartMapper.listChartByBoardId(boardId);
        // Charts that share an analysis id are grouped so each analysis is requested only once,
        // with every chart type it needs. For example, two charts of types "1" and "12" on
        // analysis 5 become one request: analysis 5 with types [1, 12].
        Map<Long, List<BoardChartVo>> chartGroup = chartList.stream().collect(Collectors.groupingBy(BoardChartVo::getAnalysisId));
        List<BoardChartResultVo> resultVoList = new ArrayList<>();
        for (Map.Entry<Long, List<BoardChartVo>> entry : chartGroup.entrySet()) {
            BoardChartResultVo resultVo = new BoardChartResultVo();
            resultVo.setAnalysisId(entry.getKey());
            List<BoardChartVo> boardChartVoList = entry.getValue();
            resultVo.setBoardChartTypeList(boardChartVoList.stream().map(BoardChartVo::getBoardChartType).collect(Collectors.toList()));
            resultVoList.add(resultVo);
        }
        // The analysis service returns one result per analysis. Each chart then takes the first
        // result whose analysis id matches its own.
        List<BoardChartVo> boardChartVoList = analysisInfoService.boardAnalysisResult(resultVoList);
        for (BoardChartVo boardChartVo : chartList) {
            // 按analysisId匹配分析结果并填充
            BoardChartVo chartVo = boardChartVoList.stream().filter(s -> s.getAnalysisId().equals(boardChartVo.getAnalysisId())).findFirst().orElse(null);
            // A chart with no matching result keeps only the fields it got from its own query.
            if(chartVo != null){
                // These header fields and the spec and control limits are copied onto every
                // matched chart, whatever its type.
                boardChartVo.setAnalysisCode(chartVo.getAnalysisCode());
                boardChartVo.setControlProjectName(chartVo.getControlProjectName());
                boardChartVo.setSourceType(chartVo.getSourceType());
                boardChartVo.setIntervalType(chartVo.getIntervalType());
                boardChartVo.setRefreshInterval(chartVo.getRefreshInterval());
                boardChartVo.setAnalysisType(chartVo.getAnalysisType());
                boardChartVo.setDataType(chartVo.getDataType());
                boardChartVo.setSubgroupSize(chartVo.getSubgroupSize());
                boardChartVo.setHistoryAnalysisId(chartVo.getHistoryAnalysisId());
                boardChartVo.setUcl(chartVo.getUcl());
                boardChartVo.setCl(chartVo.getCl());
                boardChartVo.setLcl(chartVo.getLcl());
                boardChartVo.setUsl(chartVo.getUsl());
                boardChartVo.setSl(chartVo.getSl());
                boardChartVo.setLsl(chartVo.getLsl());

                // 按boardChartType填充对应的图形数据
                switch (boardChartVo.getBoardChartType()){
                    case "1":case "2":case "3":case "4":case "5":case "6":case "7":case "8":case "9":case "10":
                    case "11":case "18":
                        // 填充图形展示信息：controlData，过滤出和boardChartType一致的数据
                        List<ControlData> controlData = chartVo.getControlData().stream().filter(c -> c.getChartType().equals(boardChartVo.getBoardChartType())).collect(Collectors.toList());
                        if(HussarUtils.isNotEmpty(controlData)){
                            // Translation runs only when something is left after the filter, but
                            // the filtered list is set on the chart even when it is empty.
                            analysisInfoService.translateControlData(controlData);
                        }
                        boardChartVo.setControlData(controlData);
                        break;
                    // 过程能力
                    case "12":case "15":case "16":
                        boardChartVo.setProcessCapability(chartVo.getProcessCapability());
                        break;
                    // 正态性
                    case "13":
                        boardChartVo.setNormalTest(chartVo.getNormalTest());
                        break;
                    // 箱图
                    case "14":
                        boardChartVo.setBoxplotList(chartVo.getBoxplotList());
                        break;
                    // 二项分布
                    case "17":
                        boardChartVo.setBinomialProbability(chartVo.getBinomialProbability());
                        break;
                    default:
                        break;
                }
            }
        }
        // A board with no charts returns an empty list, not null.
        vo.setChartList(HussarUtils.isNotEmpty(chartList) ? chartList : new ArrayList<>());
        return vo;
    }

    // ==================== 私有方法 ====================

    private void savePermissions(Long boardId, List<BoardPermissionDto> permissionList, String permissionType) {
        // permission_type=2时，才需要填充board_permission相关信息
        if (!"2".equals(permissionType)) {
            // Types other than "2" need no rows, so any list passed in is ignored.
            return;
        }

        // 若选择permission_type为2，则自定义可见范围必须填写，不允许不填写/为空
        if (HussarUtils.isEmpty(permissionList)) {
            // Type "2" with a null or empty list is rejected, so a custom-visibility board always
            // has at least one target.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.CUSTOM_PERMISSION_TARGET_REQUIRED));
        }

        // 当PermissionObjectType和PermissionObjectId任一为空时，提示自定义可见范围未填写完整
        for (BoardPermissionDto dto : permissionList) {
            // Every entry is checked before anything is inserted, so a single incomplete entry
            // stops the whole save and writes no permission rows. The object name is not required.
            if (HussarUtils.isEmpty(dto) || HussarUtils.isBlank(dto.getPermissionObjectType()) || HussarUtils.isEmpty(dto.getPermissionObjectId())) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.CUSTOM_PERMISSION_UNFILLED));
            }
        }

        List<BoardPermission> entities = permissionList.stream().map(dto -> {
            BoardPermission p = new BoardPermission();
            p.setBoardId(boardId);
            p.setPermissionObjectType(dto.getPermissionObjectType());
            p.setPermissionObjectId(dto.getPermissionObjectId());
            p.setPermissionObjectName(dto.getPermissionObjectName());
            return p;
        }).collect(Collectors.toList());
        // All rows are inserted in one batch call through the permission service.
        boardPermissionService.saveBatch(entities);
    }
}
