/*
 * Lists which charts can still be added to a board, pages the analyses a user can pick from, and
 * creates or deletes board charts. querySelectableChartList maps each requested analysis to chart
 * types through BoardChartTypeMappingConstant, skips analysis-and-type pairs already on the board,
 * and merges the rest by chart type. save checks those same pairs again, enforces the total and
 * dynamic chart limits, and batch-inserts BoardChart rows, pairing them when the left-right
 * display is requested. Both methods build the key analysisId + "_" + chartType, so the two
 * formats must stay identical.
 */
package com.garnedor.spc.core.board.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectService;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectTypeService;
import com.garnedor.spc.core.board.constant.BoardChartTypeMappingConstant;
import com.garnedor.spc.core.board.dao.BoardChartMapper;
import com.garnedor.spc.core.board.dao.BoardMapper;
import com.garnedor.spc.core.board.dto.AnalysisListQueryDto;
import com.garnedor.spc.core.board.dto.BoardChartAddDto;
import com.garnedor.spc.core.board.dto.BoardChartAddItemDto;
import com.garnedor.spc.core.board.dto.BoardChartQueryDto;
import com.garnedor.spc.core.board.model.Board;
import com.garnedor.spc.core.board.model.BoardChart;
import com.garnedor.spc.core.board.service.IBoardChartService;
import com.garnedor.spc.core.board.vo.AnalysisListItemVo;
import com.garnedor.spc.core.board.vo.SelectableChartResultVo;
import com.garnedor.spc.core.board.vo.SelectableChartVo;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 图表服务实现类
 *
 */
@Service
public class BoardChartServiceImpl extends HussarServiceImpl<BoardChartMapper, BoardChart> implements IBoardChartService {

    /**
     * 分析信息Service
     */
    @Resource
    private IAnalysisInfoService analysisInfoService;

    /**
     * 字典数据服务
     */
    @Resource
    private IDictAPIService dictAPIService;

    /**
     * 看板Mapper
     */
    @Resource
    private BoardMapper boardMapper;

    /**
     * 控制项目Service
     */
    @Resource
    private ControlProjectService controlProjectService;

    /**
     * 控制项目类型Service
     */
    @Resource
    private ControlProjectTypeService controlProjectTypeService;

    /**
     * {@inheritDoc}
     *
     * @param dto 查询条件
     * @return 可选分析列表结果
     * @throws HussarException 当存在分析中的分析或所有可选图表均已添加时
     */
    @Override
    public SelectableChartResultVo querySelectableChartList(BoardChartQueryDto dto) {
        // 参数校验
        if (HussarUtils.isEmpty(dto.getBoardId())
                || (HussarUtils.isEmpty(dto.getAnalysisCode()) && HussarUtils.isEmpty(dto.getAnalysisIds()))) {
            // A missing board ID, or missing both analysis codes and analysis IDs, returns an empty list instead of an error.
            SelectableChartResultVo resultVo = new SelectableChartResultVo();
            // An empty list with no controlProjectName is the caller's signal that nothing was
            // requested, as opposed to the exceptions thrown further down.
            resultVo.setChartList(new ArrayList<>());
            return resultVo;
        }

        // 查询所有有效的分析信息（兼容analysisCode与analysisIds两种模式）
        List<AnalysisInfoEntity> allAnalysisList;
        // Stays null in code mode; it is used only to build the IN query, so result order follows
        // the database list rather than the request.
        List<Long> orderedAnalysisIds = null;
        // IDs take priority: when both IDs and codes are supplied, the codes are ignored.
        if (HussarUtils.isNotEmpty(dto.getAnalysisIds())) {
            // 模式2：按ID查询
            orderedAnalysisIds = dto.getAnalysisIds().stream()
                    .filter(Objects::nonNull)
                    .distinct()
                    .collect(Collectors.toList());
            // Null IDs are dropped and duplicates collapsed before the IN query; deleted analyses
            // (delFlag other than "0") are excluded.
            allAnalysisList = analysisInfoService.list(new LambdaQueryWrapper<AnalysisInfoEntity>()
                    .in(AnalysisInfoEntity::getAnalysisId, orderedAnalysisIds)
                    .eq(HussarDelflagEntity::getDelFlag, "0"));
        } else {
            // 模式1：按编码查询
            List<String> orderedCodes = dto.getAnalysisCode().stream()
                    .filter(HussarUtils::isNotBlank)
                    .map(String::trim)
                    .distinct()
                    .collect(Collectors.toList());
            // Codes are matched after trimming, so " A01 " and "A01" count as the same code, and
            // blank entries never reach the query.
            allAnalysisList = analysisInfoService.list(new LambdaQueryWrapper<AnalysisInfoEntity>()
                    .in(AnalysisInfoEntity::getAnalysisCode, orderedCodes)
                    .eq(HussarDelflagEntity::getDelFlag, "0"));
        }

        // Requested analyses that are all missing or deleted give the same empty result as missing
        // parameters, not an error.
        if (HussarUtils.isEmpty(allAnalysisList)) {
            SelectableChartResultVo r = new SelectableChartResultVo();
            r.setChartList(new ArrayList<>());
            return r;
        }

        // 查询已添加到看板的图表
        List<BoardChart> existingCharts = list(new LambdaQueryWrapper<BoardChart>()
                .eq(BoardChart::getBoardId, dto.getBoardId()));
        // 已添加的"分析+图表类型"组合集合
        Set<String> boundKeys = new HashSet<>();
        if (HussarUtils.isNotEmpty(existingCharts)) {
            for (BoardChart ec : existingCharts) {
                // Same key format as the candidate check in the loop below and as save; for
                // example analysis 42 with type "xbar" becomes "42_xbar".
                boundKeys.add(ec.getAnalysisId() + "_" + ec.getBoardChartType());
            }
        }

        // 加载图表类型字典
        List<DictApiVo> dictList = dictAPIService.getDictList("board_chart_type");
        // Dictionary value to label, for naming each chart type; Collectors.toMap throws if two
        // dictionary entries share a value.
        Map<String, String> chartTypeNameMap = HussarUtils.isNotEmpty(dictList)
                ? dictList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel))
                : Collections.emptyMap();

        // Receives one entry per analysis, including an empty string when there is no control
        // project, so two project-less analyses join to ",".
        List<String> controlProjectNameList = new ArrayList<>();

        // 按图表类型合并分析 {boardChartType -> SelectableChartVo}
        Map<String, SelectableChartVo> mergedChartMap = new LinkedHashMap<>();

        // 逐个处理分析（存在状态为分析中的分析时抛出异常）
        for (AnalysisInfoEntity analysis : allAnalysisList) {
            // A single analysis in status "1" aborts the whole request, even if every other
            // analysis is selectable.
            if ("1".equals(analysis.getAnalysisStatus())) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.BOARD_CHART_ANALYSIS_NOT_STARTED));
            }

            // getOne with false returns the first match instead of throwing when several rows
            // share the ID.
            ControlProject controlProject = null;
            if (HussarUtils.isNotEmpty(analysis.getControlProjectId())) {
                controlProject = controlProjectService.getOne(new LambdaQueryWrapper<ControlProject>()
                        .eq(ControlProject::getControlProjectId, analysis.getControlProjectId()), false);
            }

            ControlProjectType controlProjectType = null;
            if (HussarUtils.isNotEmpty(controlProject) && HussarUtils.isNotEmpty(controlProject.getTypeId())) {
                controlProjectType = controlProjectTypeService.getOne(new LambdaQueryWrapper<ControlProjectType>()
                        .eq(ControlProjectType::getTypeId, controlProject.getTypeId()), false);
            }

            // Shown as "type path - project name" when the type has a non-blank name path,
            // otherwise just the project name, and "" without a project.
            String displayName = "";
            if (controlProject != null) {
                String typeNamePath = controlProjectType == null ? null : controlProjectType.getTypeNamePath();
                displayName = HussarUtils.isNotBlank(typeNamePath)
                        ? typeNamePath + " - " + controlProject.getControlProjectName()
                        : controlProject.getControlProjectName();
            }
            controlProjectNameList.add(displayName);

            // Every mapped chart type is a candidate; an analysis whose types are all already
            // bound still contributes its display name but no chart entry.
            List<String> candidateTypes = BoardChartTypeMappingConstant.getBoardChartTypes(analysis.getAnalysisType());
            for (String boardChartType : candidateTypes) {
                // 跳过已添加到看板的"分析+图表类型"组合
                String key = analysis.getAnalysisId() + "_" + boardChartType;
                if (boundKeys.contains(key)) {
                    continue;
                }

                // The LinkedHashMap keeps chart types in the order first met, so the first
                // analysis that yields a type decides where that type appears in chartList.
                SelectableChartVo vo = mergedChartMap.get(boardChartType);
                if (vo == null) {
                    vo = new SelectableChartVo();
                    vo.setBoardChartType(boardChartType);
                    // Types missing from the dictionary get an empty name rather than null.
                    vo.setBoardChartTypeName(chartTypeNameMap.getOrDefault(boardChartType, ""));
                    vo.setAnalysisIds(new ArrayList<>());
                    mergedChartMap.put(boardChartType, vo);
                }
                // Keeps each analysis ID once under a chart type even if the mapping lists that
                // type twice.
                if (!vo.getAnalysisIds().contains(analysis.getAnalysisId())) {
                    vo.getAnalysisIds().add(analysis.getAnalysisId());
                }
            }
        }

        // 判断是否所有可选图表都已添加
        if (mergedChartMap.isEmpty()) {
            // Reached only when every candidate pair for every analysis is already on the board.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.BOARD_CHART_ALL_ADDED));
        }

        // 构造结果
        SelectableChartResultVo resultVo = new SelectableChartResultVo();
        resultVo.setControlProjectName(String.join(",", controlProjectNameList));
        // One entry per chart type, each carrying every analysis that can still add that type.
        resultVo.setChartList(new ArrayList<>(mergedChartMap.values()));

        return resultVo;
    }

    /**
     * 查询分析信息列表（分页）
     *
     * <p>查询条件：</p>
     * <ul>
     *   <li>未删除（DEL_FLAG='0'）</li>
     *   <li>分析状态不为"分析中"</li>
     *   <li>分析编码或分析名称（模糊查询）</li>
     * </ul>
     *
     * <p>排序：按最近分析时间倒序</p>
     *
     * @param dto 查询参数
     * @return 分页结果
     */
    @Override
    public IPage<AnalysisListItemVo> queryAnalysisList(AnalysisListQueryDto dto) {
        // 构建分页对象
        Page<AnalysisInfoEntity> page = new Page<>(dto.getPageNum().intValue(), dto.getPageSize().intValue());

        // 构建查询条件
        LambdaQueryWrapper<AnalysisInfoEntity> wrapper = new LambdaQueryWrapper<AnalysisInfoEntity>()
                // 未删除
                .eq(HussarDelflagEntity::getDelFlag, "0")
                // 分析状态不为"分析中"
                .ne(AnalysisInfoEntity::getAnalysisStatus, "1")
                // 按最近分析时间倒序
                .orderByDesc(AnalysisInfoEntity::getLastAnalysisTime);

        // 关键字模糊查询（分析编码 OR 分析名称）
        if (HussarUtils.isNotBlank(dto.getKeyword())) {
            // Trimmed so surrounding spaces do not become part of the LIKE pattern.
            String keyword = dto.getKeyword().trim();
            // and() with a nested lambda puts the OR inside parentheses, so a keyword match cannot
            // bypass the delFlag and status conditions.
            wrapper.and(w -> w.like(AnalysisInfoEntity::getAnalysisCode, keyword)
                    .or()
                    .like(AnalysisInfoEntity::getAnalysisName, keyword));
        }

        // 执行分页查询
        IPage<AnalysisInfoEntity> analysisPage = analysisInfoService.page(page, wrapper);

        // 转换为响应对象
        IPage<AnalysisListItemVo> resultPage = new Page<>(
                analysisPage.getCurrent(),
                analysisPage.getSize(),
                analysisPage.getTotal()
        );

        // The result page reuses the query's current, size and total, and only the records are
        // converted.
        List<AnalysisListItemVo> voList = new ArrayList<>();
        for (AnalysisInfoEntity entity : analysisPage.getRecords()) {
            AnalysisListItemVo vo = new AnalysisListItemVo();
            vo.setAnalysisId(entity.getAnalysisId());
            vo.setAnalysisCode(entity.getAnalysisCode());
            vo.setAnalysisName(entity.getAnalysisName());
            // The analysis type is exposed as chartType; the client presumably feeds it back as
            // the type that querySelectableChartList maps to chart types.
            vo.setChartType(entity.getAnalysisType());
            voList.add(vo);
        }
        resultPage.setRecords(voList);

        return resultPage;
    }

    /**
     * {@inheritDoc}
     * <p>
     * 校验逻辑：
     * <ol>
     *   <li>看板与图表参数完整性校验</li>
     *   <li>看板存在性校验</li>
     *   <li>校验分析存在性</li>
     *   <li>校验图表类型与分析类型是否匹配，并去重请求项</li>
     *   <li>过滤已存在的分析+图表类型组合（同一分析可有多种图表），全部存在时抛出 BOARD_CHART_ALREADY_EXISTS</li>
     *   <li>校验总数上限（当前+实际新增 <= 10）、动态图表上限（当前动态+本次动态新增 <= 5）</li>
     *   <li>批量保存</li>
     * </ol>
     *
     * @param dto 添加图表请求DTO
     * @return 看板ID
     * @throws HussarException 当参数校验失败时抛出
     */
    @Override
    public Long save(BoardChartAddDto dto) {
        // 参数 null 安全校验
        if (HussarUtils.isEmpty(dto.getBoardId()) || HussarUtils.isEmpty(dto.getChartList())) {
            // Both the board ID and a non-empty chart list are required; unlike the selectable
            // query, missing input throws here.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.BOARD_CHART_PARAM_INCOMPLETE));
        }
        for (BoardChartAddItemDto item : dto.getChartList()) {
            // Every item is checked before any database work, so one incomplete item rejects the
            // whole batch.
            if (HussarUtils.isEmpty(item.getAnalysisId()) || HussarUtils.isBlank(item.getBoardChartType())) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.BOARD_CHART_PARAM_INCOMPLETE));
            }
        }

        // 2. 校验看板存在性
        Board board = boardMapper.selectOne(new LambdaQueryWrapper<Board>()
                .eq(Board::getBoardId, dto.getBoardId())
                .eq(HussarDelflagEntity::getDelFlag, "0"));
        // Only a board whose delFlag is "0" can receive charts.
        if (HussarUtils.isEmpty(board)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.BOARD_NOT_EXISTS));
        }

        // 3. 查询本次涉及的分析信息（单次IN查询）
        List<Long> analysisIds = dto.getChartList().stream()
                .map(BoardChartAddItemDto::getAnalysisId)
                .distinct()
                .collect(Collectors.toList());
        // One IN query for all distinct analysis IDs instead of one lookup per item.
        List<AnalysisInfoEntity> analysisList = analysisInfoService.list(new LambdaQueryWrapper<AnalysisInfoEntity>()
                .in(AnalysisInfoEntity::getAnalysisId, analysisIds)
                .eq(HussarDelflagEntity::getDelFlag, "0"));
        // The merge function keeps the first row if an ID appears twice, so toMap does not throw
        // on duplicates.
        Map<Long, AnalysisInfoEntity> analysisMap = HussarUtils.isNotEmpty(analysisList)
                ? analysisList.stream().collect(Collectors.toMap(AnalysisInfoEntity::getAnalysisId, a -> a, (a, b) -> a))
                : Collections.emptyMap();
        // 校验分析是否存在
        for (Long analysisId : analysisIds) {
            // Any requested ID that is missing or deleted fails the whole request, which also
            // guarantees the analysisMap lookups below are non-null.
            if (!analysisMap.containsKey(analysisId)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_NOT_EXISTS));
            }
        }

        // 4. 对每条添加请求逐一校验类型映射
        // 同时去重请求中相同的"分析+图表类型"组合
        Set<String> distinctKeys = new LinkedHashSet<>();
        List<BoardChartAddItemDto> distinctItems = new ArrayList<>();
        for (BoardChartAddItemDto item : dto.getChartList()) {
            AnalysisInfoEntity analysis = analysisMap.get(item.getAnalysisId());
            // 校验图表类型与分析类型是否匹配
            List<String> candidateTypes = BoardChartTypeMappingConstant.getBoardChartTypes(analysis.getAnalysisType());
            // The same mapping as querySelectableChartList, so a type the picker never offered for
            // this analysis is rejected.
            if (!candidateTypes.contains(item.getBoardChartType())) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.BOARD_CHART_TYPE_NOT_SUPPORTED));
            }
            // 去重：相同"分析+图表类型"只保留第一条
            String key = item.getAnalysisId() + "_" + item.getBoardChartType();
            // LinkedHashSet.add returns false for a repeated key, so duplicate requests are
            // dropped and the first occurrence keeps its position.
            if (distinctKeys.add(key)) {
                distinctItems.add(item);
            }
        }

        // 5. 过滤已存在的"分析+图表类型"组合（同一分析可有多种图表）
        List<BoardChart> existingCharts = list(new LambdaQueryWrapper<BoardChart>()
                .eq(BoardChart::getBoardId, dto.getBoardId())
                .in(BoardChart::getAnalysisId, analysisIds));
        // 已存在的组合集合
        Set<String> existingKeys = HussarUtils.isNotEmpty(existingCharts)
                ? existingCharts.stream()
                    .map(ec -> ec.getAnalysisId() + "_" + ec.getBoardChartType())
                    .collect(Collectors.toSet())
                : Collections.emptySet();
        // 只处理不存在的组合
        List<BoardChartAddItemDto> itemsToAdd = distinctItems.stream()
                .filter(item -> !existingKeys.contains(item.getAnalysisId() + "_" + item.getBoardChartType()))
                .collect(Collectors.toList());
        // Throws only when nothing new remains; a request that mixes existing and new pairs
        // silently adds just the new ones.
        if (itemsToAdd.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.BOARD_CHART_ALREADY_EXISTS));
        }

        // 6. 校验总数上限：当前总数 + 实际新增数量 <= 10
        int totalCount = baseMapper.countByBoardId(dto.getBoardId());
        // The limit counts the filtered itemsToAdd, not the raw request; for example 8 existing
        // plus 2 new equals 10 and passes, while 8 plus 3 equals 11 and throws.
        if (totalCount + itemsToAdd.size() > 10) {
            throw new HussarException(LangeTransactionUtil.formatMessage(LangeTransactionEnum.BOARD_MAX_CHART_LIMIT, 10));
        }

        // 7. 校验动态图表上限：当前动态总数 + 本次新增中动态分析数量 <= 5
        long addedDynamicCount = itemsToAdd.stream()
                .filter(item -> "3".equals(analysisMap.get(item.getAnalysisId()).getSourceType()))
                .count();
        // The dynamic count query runs only when at least one new item comes from an analysis with
        // source type "3".
        if (addedDynamicCount > 0) {
            int dynamicCount = baseMapper.countDynamicByBoardId(dto.getBoardId(), "3");
            // For example, 4 dynamic charts already on the board plus 2 dynamic additions gives 6,
            // which exceeds 5 and throws.
            if (dynamicCount + addedDynamicCount > 5) {
                throw new HussarException(LangeTransactionUtil.formatMessage(LangeTransactionEnum.BOARD_MAX_DYNAMIC_CHART_LIMIT, 5));
            }
        }

        // 8. 构建实体（处理左右图模式）
        List<BoardChart> charts = new ArrayList<>();
        // Any value other than "2", including null, takes the single-chart branch.
        String chartShowType = dto.getChartShowType();
        
        // 判断是否为左右图模式
        if ("2".equals(chartShowType)) {
            // 左右图模式：按图表类型分组，每组恰好两条时配对
            Map<String, List<BoardChartAddItemDto>> typeGroups = new LinkedHashMap<>();
            // Groups by chart type in the order first seen; items from different analyses with the
            // same type end up together.
            for (BoardChartAddItemDto item : itemsToAdd) {
                typeGroups.computeIfAbsent(item.getBoardChartType(), k -> new ArrayList<>()).add(item);
            }
            
            for (List<BoardChartAddItemDto> group : typeGroups.values()) {
                String chartPairId = null;
                // Only a group of exactly two is paired; a lone item or three of one type are
                // saved unpaired and get neither chartShowType nor chartPairId. For example xbar
                // from analyses A and B pair up, while a single histogram stays alone.
                if (group.size() == 2) {
                    // 生成配对ID
                    chartPairId = dto.getBoardId() + "_" + UUID.randomUUID().toString()
                            .replace("-", "").substring(0, 16);
                }
                
                for (BoardChartAddItemDto item : group) {
                    AnalysisInfoEntity analysis = analysisMap.get(item.getAnalysisId());
                    BoardChart chart = new BoardChart();
                    chart.setBoardId(dto.getBoardId());
                    chart.setAnalysisId(item.getAnalysisId());
                    chart.setAnalysisCode(analysis.getAnalysisCode());
                    chart.setBoardChartType(item.getBoardChartType());
                    
                    // 如果有配对ID，设置chart_show_type和chart_pair_id
                    if (chartPairId != null) {
                        // chartShowType is written only on paired charts, so in this branch an
                        // unpaired chart looks the same as one saved in single mode.
                        chart.setChartShowType(chartShowType);
                        chart.setChartPairId(chartPairId);
                    }
                    
                    charts.add(chart);
                }
            }
        } else {
            // 单图模式：每个请求项添加一条记录
            for (BoardChartAddItemDto item : itemsToAdd) {
                // Single mode writes no chartShowType or chartPairId at all.
                AnalysisInfoEntity analysis = analysisMap.get(item.getAnalysisId());
                BoardChart chart = new BoardChart();
                chart.setBoardId(dto.getBoardId());
                chart.setAnalysisId(item.getAnalysisId());
                chart.setAnalysisCode(analysis.getAnalysisCode());
                chart.setBoardChartType(item.getBoardChartType());
                charts.add(chart);
            }
        }

        // 9. 批量保存图表实体
        saveBatch(charts);

        // Returns the board ID from the request, not the new chart IDs.
        return dto.getBoardId();
    }

    /**
     * {@inheritDoc}
     *
     * @param boardChartId 图表ID列表
     * @return 是否删除成功
     */
    @Override
    public Boolean delete(List<Long> boardChartId) {
        // Removes by BoardChart primary keys as given, with no board or existence checks here.
        return removeByIds(boardChartId);
    }

}
