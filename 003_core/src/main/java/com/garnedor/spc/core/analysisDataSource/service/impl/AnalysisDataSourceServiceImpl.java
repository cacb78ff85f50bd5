/*
 * Serves analysis data source rows from one of two stores and reruns analyses when rows are
 * excluded or included. When a historyAnalysisId is given and its MongoDB snapshot holds rows,
 * queryList and queryPage rebuild rows from the stored JSON, then filter and sort them in memory,
 * and queryPage also pages them in memory. Otherwise the mapper queries the database table, and
 * the rows are rounded by the analysis's settings. Both paths first convert the request's detect
 * time through queryCondition, and they trim each row's detect time to its date. excludeAnalysis
 * updates the flags, deletes the analysis's old results and passes the rows still flagged "0" to
 * the async analysis service.
 */
package com.garnedor.spc.core.analysisDataSource.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;
import com.garnedor.spc.core.analysisDataSource.dao.AnalysisDataSourceMapper;
import com.garnedor.spc.core.analysisDataSource.dto.DataSourceDto;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.model.HistoryDataSource;
import com.garnedor.spc.core.analysisDataSource.service.IAnalysisDataSourceService;
import com.garnedor.spc.core.analysisDataSource.vo.AnalysisDataSourcePageVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.AsyncAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.DataRoundingUtil;
import com.garnedor.spc.core.common.util.TimeFlagTransferUtil;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

/**
 * <p>
 *  服务实现类
 * </p>
 *
 */
@Service
public class AnalysisDataSourceServiceImpl
    extends HussarServiceImpl<AnalysisDataSourceMapper, AnalysisDataSource> implements IAnalysisDataSourceService {

    /**
     * This code is set on every page result from queryPage, in both the history branch and the
     * database branch.
     */
    private static final String RETURN_CODE = "0";

    @Resource
    private AnalysisDataSourceMapper analysisDataSourceMapper;

    /**
     * Used only to read history snapshots, which are stored as HistoryDataSource documents.
     */
    @Resource
    private MongoTemplate mongoTemplate;

    @Resource
    private IAnalysisInfoService analysisInfoService;

    @Resource
    private AsyncAnalysisInfoService asyncAnalysisInfoService;

    /**
     * Supplies the yes_no dictionary that transferDict uses to turn raw exclude values into
     * labels.
     */
    @Resource
    private IDictAPIService dictApiService;


    /**
    * @description 查询数据源列表
    * @param dto 查询参数
    * @return List<AnalysisDataSource> 数据源列表
    */
    @Override
    public List<AnalysisDataSource> queryList(DataSourceDto dto) {
        // 格式化日期
        queryCondition(dto);
        // 从历史分析中查询
        if (HussarUtils.isNotEmpty(dto.getHistoryAnalysisId())) {
            // An empty history result drops through to the database query below instead of
            // returning an empty list. This happens when there are no chunks, no document, or an
            // empty payload.
            List<AnalysisDataSource> dataSourceList = getHistoryDataSourceList(dto.getHistoryAnalysisId());
            if (HussarUtils.isNotEmpty(dataSourceList)) {
                // 格式化检测时间
                dataSourceList.forEach(data -> {
                    // Trimming happens before the date filters because those filters parse
                    // detectTime with the yyyy-MM-dd pattern only.
                    data.setDetectTime(this.convertDetectTimeFormat(data.getDetectTime()));
                });
                if(HussarUtils.isNotEmpty(dto.getIsExclude())){
                    // Compares the raw stored values, because transferDict runs only after
                    // filtering. Calling equals on the dto value means a row with a null flag
                    // never matches.
                    dataSourceList = dataSourceList.stream().filter(a->dto.getIsExclude().equals(a.getIsExclude())).collect(Collectors.toList());
                }
                if(HussarUtils.isNotEmpty(dto.getDetectorList())){
                    dataSourceList = dataSourceList.stream().filter(a->dto.getDetectorList().contains(a.getDetector())).collect(Collectors.toList());
                }
                // 日期格式转换器
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                // Both bounds are inclusive: isAfter or isEqual keeps a row dated on the start day
                // itself. A row with an empty detectTime is dropped whenever a bound is given. A
                // detectTime that is still not in yyyy-MM-dd form after trimming makes
                // LocalDate.parse throw.
                if(HussarUtils.isNotEmpty(dto.getDetectTime()) && HussarUtils.isNotEmpty(dto.getDetectTime().getStart())){
                    dataSourceList = dataSourceList.stream()
                            .filter(a -> HussarUtils.isNotEmpty(a.getDetectTime()) &&
                                    (LocalDate.parse(a.getDetectTime(),formatter).isAfter(dto.getDetectTime().getStart())
                                            || LocalDate.parse(a.getDetectTime(),formatter).isEqual(dto.getDetectTime().getStart())))
                            .collect(Collectors.toList());
                }
                if(HussarUtils.isNotEmpty(dto.getDetectTime()) && HussarUtils.isNotEmpty(dto.getDetectTime().getEnd())){
                    dataSourceList = dataSourceList.stream()
                            .filter(a->HussarUtils.isNotEmpty(a.getDetectTime()) &&
                                    (LocalDate.parse(a.getDetectTime(),formatter).isBefore(dto.getDetectTime().getEnd())
                                            || LocalDate.parse(a.getDetectTime(),formatter).isEqual(dto.getDetectTime().getEnd())))
                            .collect(Collectors.toList());
                }

                // Sorts the filtered rows in place by dataSort with nulls last, before the exclude
                // labels are applied.
                this.sortByDataSort(dataSourceList);

                // 转换是否排除
                transferDict(dataSourceList);
                return dataSourceList;
            }
        }
        // Reached when no historyAnalysisId is given or the history lookup yields nothing; on this
        // path the mapper does the filtering in SQL.
        List<AnalysisDataSource> queryList = analysisDataSourceMapper.queryList(dto);

        // Rounding uses the settings of dto.analysisId and changes the records in place before the
        // detect time is trimmed.
        roundByAnalysisSetting(queryList, dto.getAnalysisId());

        // 格式化检测时间
        queryList.forEach(data -> {
            data.setDetectTime(this.convertDetectTimeFormat(data.getDetectTime()));
        });

        // 转换是否排除
        transferDict(queryList);

        return queryList;
    }

    /**
     * Replaces each row's raw isExclude value with its label from the yes_no dictionary. Empty
     * values, and values not found in the dictionary, are left as they are. The dictionary is
     * fetched on every call, even for an empty list, and Collectors.toMap throws if two dictionary
     * entries share a value.
     */
    private void transferDict(List<AnalysisDataSource> analysisDataSourceList) {
        List<DictApiVo> isExcludeList = dictApiService.getDictList("yes_no");
        Map<String, Object> isExcludeListMap = isExcludeList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        if (HussarUtils.isNotEmpty(analysisDataSourceList)) {
            analysisDataSourceList.forEach(analysisDataSource -> {
                if (HussarUtils.isNotEmpty(analysisDataSource.getIsExclude()) && isExcludeListMap.containsKey(analysisDataSource.getIsExclude())) {
                    analysisDataSource.setIsExclude(isExcludeListMap.get(analysisDataSource.getIsExclude()).toString());
                }
            });
        }
    }

    /**
     * Keeps only the date part of a yyyy-MM-dd HH:mm:ss string by splitting it on the space. Null
     * and any other shape, including a bare date, come back unchanged, so applying it twice gives
     * the same result.
     */
    private String convertDetectTimeFormat(String detectTime) {
        if (detectTime != null && detectTime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            return detectTime.split(" ")[0];
        } else {
            return detectTime;
        }
    }

    /**
     * 从mongodb拿取历史数据
     * @param historyAnalysisId 历史分析ID
     * @return 历史数据源，转换成分析数据源
     */
    private List<AnalysisDataSource> getHistoryDataSourceList(String historyAnalysisId) {
        // 默认历史分析数据是分块存储
        Query query = new Query();
        // A history snapshot may be split into chunk documents that share one historyAnalysisId.
        // Sorting by chunkIndex ascending keeps the rows in their stored order when the chunks are
        // joined.
        query.addCriteria(Criteria.where("historyAnalysisId").is(historyAnalysisId));
        query.with(Sort.by(Sort.Direction.ASC, "chunkIndex"));
        List<HistoryDataSource> historyDataSourceList = mongoTemplate.find(query, HistoryDataSource.class);
        if (HussarUtils.isNotEmpty(historyDataSourceList)) {
            List<AnalysisDataSource> dataSourceList = new ArrayList<>();
            for (HistoryDataSource historyDataSource : historyDataSourceList) {
                dataSourceList.addAll(parseHistoryDataSource(historyDataSource));
            }
            return dataSourceList;
        } else {
            // 如果是非分块存储则使用ID查询
            HistoryDataSource historyDataSource = mongoTemplate.findById(historyAnalysisId, HistoryDataSource.class);
            if (HussarUtils.isNotEmpty(historyDataSource)) {
                return parseHistoryDataSource(historyDataSource);
            }
        }
        return new ArrayList<>();
    }

    /**
     * 解析从mongodb拿取的数据，将历史数据源转换成分析数据源
     * @param historyDataSource 历史数据源
     * @return 分析数据源
     */
    private List<AnalysisDataSource> parseHistoryDataSource(HistoryDataSource historyDataSource) {
        List<AnalysisDataSource> dataSourceList = new ArrayList<>();
        if (!HussarUtils.isEmpty(historyDataSource) && !HussarUtils.isEmpty(historyDataSource.getDataSource())) {
            // Each string from the converted payload becomes one new AnalysisDataSource through
            // copyJsonVarToObject, so one element yields one row.
            List<String> dataSourceStrList = CommonUtils.convertJsonToList(historyDataSource.getDataSource());
            if (HussarUtils.isEmpty(dataSourceStrList)) {
                return dataSourceList;
            }
            for (String jsonStr : dataSourceStrList) {
                dataSourceList.add(CommonUtils.copyJsonVarToObject(jsonStr, new AnalysisDataSource()));
            }
            return dataSourceList;
        }
        return dataSourceList;
    }

    /**
     * 分页查询数据源（可从历史数据中查询）
     * @param dto 查询参数
     * @return 分页数据
     */
    @Override
    public AnalysisDataSourcePageVo queryPage(DataSourceDto dto) {
        // This page is built before queryCondition runs, but only the database branch uses it; the
        // history branch pages by hand further down.
        Page<AnalysisDataSource> page = new Page<>(dto.getCurrent(), dto.getSize());
        // 格式化日期
        queryCondition(dto);
        // 从历史分析查询
        if (HussarUtils.isNotEmpty(dto.getHistoryAnalysisId())) {
            List<AnalysisDataSource> dataSourceList = getHistoryDataSourceList(dto.getHistoryAnalysisId());
            if (HussarUtils.isNotEmpty(dataSourceList)) {
                // 格式化检测时间
                dataSourceList.forEach(data -> {
                    data.setDetectTime(this.convertDetectTimeFormat(data.getDetectTime()));
                });
                if(HussarUtils.isNotEmpty(dto.getDetectorList())){
                    dataSourceList = dataSourceList.stream().filter(a->dto.getDetectorList().contains(a.getDetector())).collect(Collectors.toList());
                }
                // Does a substring match on detector name. Rows without a name are dropped first,
                // so contains is never called on null.
                if(HussarUtils.isNotEmpty(dto.getDetectorName())){
                    dataSourceList = dataSourceList.stream().filter(a->HussarUtils.isNotEmpty(a.getDetectorName())).filter(a->a.getDetectorName().contains(dto.getDetectorName())).collect(Collectors.toList());
                }
                DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
                if(HussarUtils.isNotEmpty(dto.getDetectTime()) && HussarUtils.isNotEmpty(dto.getDetectTime().getStart())){
                    dataSourceList = dataSourceList.stream()
                            .filter(a->HussarUtils.isNotEmpty(a.getDetectTime()))
                            .filter(a->LocalDate.parse(a.getDetectTime(),formatter).isAfter(dto.getDetectTime().getStart())
                                    || LocalDate.parse(a.getDetectTime(),formatter).isEqual(dto.getDetectTime().getStart()))
                            .collect(Collectors.toList());
                }
                if(HussarUtils.isNotEmpty(dto.getDetectTime()) && HussarUtils.isNotEmpty(dto.getDetectTime().getEnd())){
                    dataSourceList = dataSourceList.stream()
                            .filter(a->HussarUtils.isNotEmpty(a.getDetectTime()))
                            .filter(a->LocalDate.parse(a.getDetectTime(),formatter).isBefore(dto.getDetectTime().getEnd())
                                    || LocalDate.parse(a.getDetectTime(),formatter).isEqual(dto.getDetectTime().getEnd()))
                            .collect(Collectors.toList());
                }
                // Unlike queryList, this path compares the raw flag and never translates it to a
                // label.
                if (HussarUtils.isNotEmpty(dto.getIsExclude())) {
                    dataSourceList = dataSourceList.stream().filter(a -> dto.getIsExclude().equals(a.getIsExclude())).collect(Collectors.toList());
                }
                this.sortByDataSort(dataSourceList);
                // The count is taken after all filters and before the slice, so it is the total
                // number of matches, not the page size.
                long count = dataSourceList.size();
                // Slices one page from the list. For example, current 2 with size 20 skips 20 rows
                // and keeps up to 20. A page past the end gives an empty list that still carries
                // the full count.
                dataSourceList = dataSourceList.stream()
                        .skip((long) (dto.getCurrent() - 1) * dto.getSize())
                        .limit(dto.getSize())
                        .collect(Collectors.toList());
                AnalysisDataSourcePageVo pageVo = new AnalysisDataSourcePageVo();
                pageVo.setData(dataSourceList);
                pageVo.setCount(count);
                pageVo.setCode(RETURN_CODE);
                return pageVo;
            }
        }
        // The mapper fills the records and total into the Page built from current and size.
        IPage<AnalysisDataSource> queryPage = analysisDataSourceMapper.queryPage(page, dto);

        roundByAnalysisSetting(queryPage.getRecords(), dto.getAnalysisId());

        // 格式化检测时间
        queryPage.getRecords().forEach(data -> {
            data.setDetectTime(this.convertDetectTimeFormat(data.getDetectTime()));
        });

        AnalysisDataSourcePageVo pageVo = new AnalysisDataSourcePageVo();
        pageVo.setData(queryPage.getRecords());
        pageVo.setCount(queryPage.getTotal());
        pageVo.setCode(RETURN_CODE);
        return pageVo;
    }

    /**
     * 根据dataSort对dataSourceList进行升序排序，null会放在最后
     * @param dataSourceList 需要排序的列表
     */
    private void sortByDataSort(List<AnalysisDataSource> dataSourceList) {
        // A null or empty list is left alone. Otherwise the list is sorted in place, so it must be
        // mutable. For example, dataSort values 3, null, 1 become 1, 3, null.
        if (HussarUtils.isEmpty(dataSourceList)) {
            return;
        }
        dataSourceList.sort(Comparator.comparing(
                AnalysisDataSource::getDataSort, Comparator.nullsLast(Integer::compareTo)
        ));
    }

    /**
     * 删除最老的分析ID的数据源
     *
     * @param analysisInfoEntity 分析对象
     */
    @Override
    public void removeOldest(AnalysisInfoEntity analysisInfoEntity) {
        // Delegates straight to the mapper, and the SQL decides which rows count as oldest.
        analysisDataSourceMapper.removeOldest(analysisInfoEntity);
    }
    
    /**
     * Overwrites the caller's detectTime with the value returned by TimeFlagTransferUtil.transfer.
     * Both query methods call this first, because the history filters and the mapper queries read
     * the converted value.
     */
    private void queryCondition(DataSourceDto dto) {
        // 检测时间转换
        dto.setDetectTime(TimeFlagTransferUtil.transfer(dto.getDetectTime()));
    }

    /**
     * 根据分析配置的修约设置对数据源列表进行修约。
     * @param dataSourceList 数据源列表
     * @param analysisId 分析配置ID
     */
    @Override
    public void roundByAnalysisSetting(List<AnalysisDataSource> dataSourceList, Long analysisId) {
        // Does nothing for an empty list, a null analysisId or an analysis that is not found.
        // Otherwise the rows are rounded in place using that analysis's round flag, rule and
        // decimal places.
        if (HussarUtils.isEmpty(dataSourceList) || analysisId == null) {
            return;
        }
        AnalysisInfoEntity analysisInfo = analysisInfoService.getById(analysisId);
        if (HussarUtils.isEmpty(analysisInfo)) {
            return;
        }
        DataRoundingUtil.roundDataSourceList(
                dataSourceList,
                analysisInfo.getIsRound(),
                analysisInfo.getRoundRule(),
                analysisInfo.getDecimalPlaces()
        );
        return;
    }


    /**
     * @description 排除、未排除操作
     */
    @Override
    public Boolean excludeAnalysis(DataSourceDto dto) {
        // The user and the time are read once, up front, and handed to the analysis call, so the
        // run is stamped with the caller of this request.
        SecurityUser user = BaseSecurityUtil.getUser();
        LocalDateTime now = LocalDateTime.now();
        //更新排除、不排除字段
        List<AnalysisDataSource> analysisDataSourceList = list(new LambdaQueryWrapper<AnalysisDataSource>().in(AnalysisDataSource::getSourceId,dto.getSourceIdList()));
        //修改是否排除标识
        analysisDataSourceList.forEach(analysisDataSource -> {
            // Every matched row gets the same flag from the request; ids in sourceIdList that
            // match no row are simply absent from the list.
            analysisDataSource.setIsExclude(dto.getIsExclude());
        });
        //批量修改
        this.updateBatchById(analysisDataSourceList);
        //根据排除字段筛选出该分析未排除的数据源
        analysisDataSourceList = list(new LambdaQueryWrapper<AnalysisDataSource>().eq(AnalysisDataSource::getAnalysisId, dto.getAnalysisId()).eq(AnalysisDataSource::getIsExclude, "0"));
        // From here the list holds every row of dto.analysisId flagged "0". Old results are
        // deleted before the new analysis starts.
        AnalysisInfoEntity analysisInfoEntity = analysisInfoService.getById(dto.getAnalysisId());
        //删除对应的分析结果
        analysisInfoService.deleteAnalysisResult(analysisInfoEntity);
        //异步方法
        asyncAnalysisInfoService.analysis(analysisInfoEntity,user,now,analysisDataSourceList,null,null);
        // Returns true whenever all the steps above finish; any failure surfaces as an exception,
        // not as false.
        return true;
    }
}
