/*
 * Runs one-sample and two-sample t-tests on numeric data, stores the results, and handles the
 * Excel imports and template downloads that feed those tests. analysisTInspection works through a
 * fixed order. It saves the parent analysis record, replaces the t-test row, then builds and
 * stores the data snapshot before dispatching to the one- or two-sample calculation. Each save
 * writes its generated id back onto the shared parameter DTO, and the next step reads that id, so
 * the order cannot change. The Excel import methods parse the sheet into ToolDataItem lists and
 * cache them under a key built from the uploaded attachment id. saveDataSource later finds that
 * cached data when the same id comes back as fileId.
 */
package com.garnedor.spc.core.analysisInstrument.tInspection.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.common.exception.BaseException;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.model.AnalysisInstrument;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.service.IAnalysisInstrumentService;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.vo.PoolInfoVo;
import com.garnedor.spc.core.analysisInstrument.common.vo.AnalysisInstrumentResultVO;
import com.garnedor.spc.core.analysisInstrument.common.vo.ToolDataItem;
import com.garnedor.spc.core.analysisInstrument.dataSource.model.ToolDataSource;
import com.garnedor.spc.core.analysisInstrument.dataSource.service.IToolDataSourceService;
import com.garnedor.spc.core.analysisInstrument.tInspection.dao.TInspectionMapper;
import com.garnedor.spc.core.analysisInstrument.tInspection.dto.TInspectionParamDto;
import com.garnedor.spc.core.analysisInstrument.tInspection.model.MeanItem;
import com.garnedor.spc.core.analysisInstrument.tInspection.model.TInspection;
import com.garnedor.spc.core.analysisInstrument.tInspection.service.MeanItemService;
import com.garnedor.spc.core.analysisInstrument.tInspection.service.TInspectionService;
import com.garnedor.spc.core.analysisInstrument.tInspection.vo.AnalysisTInspectionResultVO;
import com.garnedor.spc.core.common.constant.CommonConstant;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.core.dataPool.dto.DataPoolDataEntityDto;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;
import com.garnedor.spc.core.dataPool.service.IDataPoolDataService;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.instrument.TInspectionUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * T检验服务实现类
 * </p>
 *
 */
@Service
public class TInspectionServiceImpl extends ServiceImpl<TInspectionMapper, TInspection> implements TInspectionService {

    /**
     * Injected mapper for the t-test table. Reads and writes in this class go through the
     * inherited ServiceImpl methods such as getOne, getById, saveOrUpdate and lambdaUpdate.
     */
    @Resource
    private TInspectionMapper TInspectionMapper;

    /**
     * Holds the per-sample statistic rows. Each row's analysisId is the t-test row's id, not the
     * analysis instrument id.
     */
    @Resource
    private MeanItemService meanItemService;

    /**
     * Uploads imported Excel files and links a stored attachment to an analysis instrument id.
     */
    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;

    /**
     * Source of the "decimal_num" setting that controls rounding of every stored statistic.
     */
    @Resource
    private ISpcBaseConfigService spcBaseConfigService;

    /**
     * Stores one JSON snapshot of the ToolDataItem list per analysis instrument, which re-analysis
     * can reuse.
     */
    @Resource
    private IToolDataSourceService toolDataSourceService;

    /**
     * Parent analysis record. Its analysisStatus is set to "2" when an analysis starts, "0" when a
     * calculation finishes and "1" when it fails.
     */
    @Resource
    private IAnalysisInstrumentService analysisInstrumentService;

    /**
     * Data pool rows that supply sample values when the source type is "2".
     */
    @Resource
    private IDataPoolDataService dataPoolDataService;

    /**
     * 分析T检验（单样本或双样本）
     *
     * @param tInspectionParamDto 相关参数
     *
     * @return 分析结果数据
     */
    @Override
    public ApiResponse<AnalysisInstrumentResultVO> analysisTInspection(TInspectionParamDto tInspectionParamDto) {
        // The ids set on this VO by the two save methods below are what the caller gets back on
        // success.
        AnalysisInstrumentResultVO analysisTInspectionVO = new AnalysisInstrumentResultVO();
        // 读取配置小数位数配置项
        SpcBaseConfigVo decimalNumConfig = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        // This runs before any record is saved and outside the try block below. A non-integer
        // config value makes Integer.parseInt throw here, and no failure status is recorded.
        tInspectionParamDto.setDecimalNum(Integer.parseInt(decimalNumConfig.getConfigValue()));
        // 从数据池获取检验数据
        if ("2".equals(tInspectionParamDto.getSourceType())) {
            // Each entry carries a pool row id and the import column that row should count toward,
            // for example column 1 or 2 for a two-sample test.
            List<PoolInfoVo> poolDataIdList = tInspectionParamDto.getPoolDataIdList();
            List<DataPoolDataEntity> analysisDataSourceList = null;
            if (HussarUtils.isNotEmpty(poolDataIdList)) {
                // 从数据池获取检验数据
                List<Long> poolIdList = poolDataIdList.stream().map(PoolInfoVo::getPoolDataId).collect(Collectors.toList());
                if (HussarUtils.isNotEmpty(poolIdList)) {
                    // A single IN query fetches every referenced row. The order of the result does
                    // not matter, because the list is rebuilt in request order below.
                    analysisDataSourceList = dataPoolDataService.list(new LambdaQueryWrapper<DataPoolDataEntity>().in(DataPoolDataEntity::getPoolDataId, poolIdList));
                }
            }
            if (analysisDataSourceList != null && !analysisDataSourceList.isEmpty()) {
                // Sample values are checked as numbers up front, so bad pool data fails before any
                // record is written.
                CommonUtils.validateDataSourceColumnFormats(analysisDataSourceList, DataPoolDataEntity::getSampleValue,NumberValidationMode.ANY_NUMBER);
                // Collectors.toMap throws IllegalStateException if the query returns two rows with
                // the same poolDataId.
                Map<Long, DataPoolDataEntity> dataPoolDataEntityMap = analysisDataSourceList.stream()
                        .collect(Collectors.toMap(DataPoolDataEntity::getPoolDataId, item -> item));
                List<DataPoolDataEntityDto> dataPoolDataEntityDtoList = new ArrayList<>();
                // DTOs are emitted in the order of poolDataIdList, and each copy takes its import
                // column from its own request entry. The same pool id listed twice therefore
                // yields two separate items, possibly in different columns.
                poolDataIdList.forEach(item -> {
                    DataPoolDataEntityDto dataPoolDataEntityDto = BeanUtil.copy(dataPoolDataEntityMap.get(item.getPoolDataId()), DataPoolDataEntityDto.class);
                    if (HussarUtils.isNotEmpty(dataPoolDataEntityDto)){
                        dataPoolDataEntityDto.setPoolDataId(item.getPoolDataId());
                        dataPoolDataEntityDto.setImportColumn(item.getImportColumn());
                        dataPoolDataEntityDtoList.add(dataPoolDataEntityDto);
                    }
                });
                // This is replaced only when rows were found. Otherwise whatever list the caller
                // supplied stays on the DTO.
                tInspectionParamDto.setAnalysisDataSourceList(dataPoolDataEntityDtoList);
            }
        }

        // 保存分析信息表
        AnalysisInstrument analysisInstrument = saveAnalysisInstrument(tInspectionParamDto, analysisTInspectionVO);

        // 保存t检验表
        saveTInspection(tInspectionParamDto, analysisTInspectionVO);

        // Only the snapshot step and the calculation are guarded. A failure in either marks the
        // already-saved instrument as failed, while failures in the two saves above propagate
        // unchanged.
        try {
            // 保存数据源临时表
            saveDataSource(tInspectionParamDto);

            // T检验
            if ("1".equals(tInspectionParamDto.getAnalysisToolType())) {
                // 双样本
                analysisTwoSimpleTInspection(tInspectionParamDto);
            } else {
                // 单样本
                analysisOneSimpleTInspection(tInspectionParamDto);
            }
            // The VO holds the analysis instrument id and the t-test id filled in by the save
            // methods.
            return ApiResponse.success(analysisTInspectionVO);
        }catch (Exception e) {
            // The full stack trace text becomes the stored result, and status "1" marks the run as
            // failed.
            analysisInstrument.setAnalysisResult(CommonUtils.getStackTraceAsString(e));
            analysisInstrument.setAnalysisStatus("1");
            analysisInstrumentService.updateById(analysisInstrument);
            // The message is the instrument id, then "##", then the localized failure text, for
            // example "42##<text>". The id stays recoverable even though the request failed.
            throw new HussarException(analysisInstrument.getAnalysisInstrumentId() + "##"
                    + LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
    }

    /**
     * 查询T检验分析结果
     *
     * @param analysisInstrumentId 分析工具ID
     *
     * @return 分析结果
     */
    @Override
    public AnalysisTInspectionResultVO analysisTInspectionResult(Long analysisInstrumentId) {
        // When no t-test row exists for the id, the VO comes back with a null tInspection and no
        // item list set.
        AnalysisTInspectionResultVO analysisTInspectionResultVO = new AnalysisTInspectionResultVO();
        // 查询T检验进行分析
        TInspection tInspection = getOne(new LambdaQueryWrapper<TInspection>()
                .eq(TInspection::getAnalysisInstrumentId, analysisInstrumentId));
        // This is set before the null check, so a missing row is reported as null rather than as
        // an error.
        analysisTInspectionResultVO.settInspection(tInspection);

        // MeanItem rows are keyed by the t-test id, so they can only be looked up once the t-test
        // row is found.
        if (HussarUtils.isNotEmpty(tInspection)) {
            // 查询T检验分析结果表
            List<MeanItem> tInspectionItemList = meanItemService.list(new LambdaQueryWrapper<MeanItem>()
                    .eq(MeanItem::getAnalysisId, tInspection.gettInspectionId()));
            // The list holds one item for a one-sample test and two for a two-sample test, as
            // written by the analysis methods.
            analysisTInspectionResultVO.settInspectionItemList(tInspectionItemList);
        }
        return analysisTInspectionResultVO;
    }

    /**
     * 保存分析信息表
     *
     * @param tInspectionParamDto 分析入参
     * @param analysisTInspectionVO 分析状态信息回显
     *
     * @return 当前分析信息
     */
    private AnalysisInstrument saveAnalysisInstrument(TInspectionParamDto tInspectionParamDto, AnalysisInstrumentResultVO analysisTInspectionVO) {
        // A fresh entity is used only when no instrument id was supplied. Otherwise it is replaced
        // by the stored record, so audit creator fields stay untouched on re-analysis.
        AnalysisInstrument analysisInstrument = new AnalysisInstrument();
        // 是否有分析工具id
        if (HussarUtils.isNotEmpty(tInspectionParamDto.getAnalysisInstrumentId())) {
            // 重新分析
            analysisInstrument = analysisInstrumentService.getById(tInspectionParamDto.getAnalysisInstrumentId());
        } else {
            // 新建
            analysisInstrument.setCreator(BaseSecurityUtil.getUser().getUserId());
            // Creator fields are filled only for a new record.
            analysisInstrument.setCreateTime(LocalDateTime.now());
            analysisInstrument.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        }

        // These fields are overwritten from the request on every run, both new and re-analysis.
        analysisInstrument.setControlProjectId(tInspectionParamDto.getControlProjectId());
        analysisInstrument.setControlTypeId(tInspectionParamDto.getControlTypeId());
        analysisInstrument.setAnalysisToolType(tInspectionParamDto.getAnalysisToolType());
        analysisInstrument.setAnalysisInstrumentName(tInspectionParamDto.getAnalysisInstrumentName());
        analysisInstrument.setSourceType(tInspectionParamDto.getSourceType());
        // "2" marks the run as in progress. analysisTInspection's failure path changes it to "1",
        // and the calculation methods change it to "0".
        analysisInstrument.setAnalysisStatus("2");
        // Any stack trace left by an earlier failed run is cleared.
        analysisInstrument.setAnalysisResult("");
        analysisInstrument.setLastTime((LocalDateTime.now()));
        analysisInstrument.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        analysisInstrument.setLastEditor(BaseSecurityUtil.getUser().getUserId());
        // The file id is stored even when it is null, so switching a re-analysis to pool data
        // clears an earlier attachment reference.
        analysisInstrument.setFileId(tInspectionParamDto.getFileId());

        // MyBatis-Plus saveOrUpdate inserts when the id is null and updates otherwise. An insert
        // fills the generated id back into the entity.
        analysisInstrumentService.saveOrUpdate(analysisInstrument);
        // The next steps read this id to key the t-test row, the data snapshot and the attachment
        // link.
        tInspectionParamDto.setAnalysisInstrumentId(analysisInstrument.getAnalysisInstrumentId());

        // The caller receives the id through this VO even if the analysis later fails.
        analysisTInspectionVO.setAnalysisInstrumentId(analysisInstrument.getAnalysisInstrumentId());
        // The entity is returned so the caller can mark it failed without reloading it.
        return analysisInstrument;
    }

    /**
     * 保存t检验表
     *
     * @param tInspectionParamDto 保存入参
     * @param analysisTInspectionVO 分析状态信息回显
     */
    private void saveTInspection(TInspectionParamDto tInspectionParamDto, AnalysisInstrumentResultVO analysisTInspectionVO) {
        // A new entity with no id, so the saveOrUpdate below always inserts.
        TInspection tInspection = new TInspection();

        // 删除旧数据
        lambdaUpdate()
                .eq(TInspection::getAnalysisInstrumentId, tInspectionParamDto.getAnalysisInstrumentId())
                .remove();

        // "0" stores the one-sample fields. Any other value stores the two-sample fields.
        if ("0".equals(tInspectionParamDto.getAnalysisToolType())) {
            // 单样本
            tInspection.setAnalysisInstrumentId(tInspectionParamDto.getAnalysisInstrumentId());
            // Only the one-sample configuration records whether a hypothesis test is run at all.
            // The two-sample path always computes t and p.
            tInspection.setHypothesisTesting(tInspectionParamDto.getHypothesisTesting());
            // The one-sample test compares the mean against this value.
            tInspection.setHypothesisMean(tInspectionParamDto.getHypothesisMean());
            tInspection.setAlternativeHypothesis(tInspectionParamDto.getAlternativeHypothesis());
            tInspection.setConfidenceLevel(tInspectionParamDto.getConfidenceLevel());
        } else {
            // 双样本
            tInspection.setAnalysisInstrumentId(tInspectionParamDto.getAnalysisInstrumentId());
            // The two-sample calculation reads the equal-variance flag from the request DTO, not
            // from this stored copy.
            tInspection.setHomoscedasticity(tInspectionParamDto.getHomoscedasticity());
            // The expected difference of means that the two-sample t statistic is tested against.
            tInspection.setHypothesisDiff(tInspectionParamDto.getHypothesisDiff());
            tInspection.setAlternativeHypothesis(tInspectionParamDto.getAlternativeHypothesis());
            // The confidence level is stored for both kinds of test.
            tInspection.setConfidenceLevel(tInspectionParamDto.getConfidenceLevel());
        }
        // Creator and create time are always the current user and now, because the row is
        // recreated on every run.
        tInspection.setCreator(BaseSecurityUtil.getUser().getUserId());
        tInspection.setCreateTime(LocalDateTime.now());
        tInspection.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        // This always inserts, since the id is null, so a new t-test id is generated on each run.
        saveOrUpdate(tInspection);
        // Both analysis methods return early when this id is missing.
        tInspectionParamDto.settInspectionId(tInspection.gettInspectionId());
        // The caller gets the new t-test id alongside the instrument id.
        analysisTInspectionVO.settInspectionId(tInspection.gettInspectionId());
    }

    /**
     * 保存数据源临时表
     *
     * @param tInspectionParamDto 参数
     */
    private void saveDataSource(TInspectionParamDto tInspectionParamDto) {
        // Only HussarException is caught. It is rethrown as a new HussarException carrying just
        // the original message, and any other exception propagates unchanged.
        try {
            // 获取检验采集工具id
            Long analysisInstrumentId = tInspectionParamDto.getAnalysisInstrumentId();
            // This stays an empty list unless the data comes from the pool, so it is stored as
            // "[]" for imported data.
            List<Long> poolIds = new ArrayList<>();
            // A new list per call. Items from a saved snapshot, the import cache or the pool are
            // placed here.
            List<ToolDataItem> dataSourceList = new ArrayList<>();
            // The DTOs built from pool rows in analysisTInspection, in request order.
            List<DataPoolDataEntityDto> analysisDataSourceList = tInspectionParamDto.getAnalysisDataSourceList();
            // 判断是否更新过数据：更新过则删除旧数据，否则沿用已保存的数据
            if ("1".equals(tInspectionParamDto.getChangeAnalysisDataSource())) {
                // When the data changed, the old snapshot is deleted so a new one can be built and
                // saved below.
                toolDataSourceService.remove(new LambdaUpdateWrapper<ToolDataSource>()
                        .eq(ToolDataSource::getAnalysisInstrumentId, tInspectionParamDto.getAnalysisInstrumentId()));
            } else {
                // When the data did not change, the saved snapshot is reused, which skips both the
                // cache and the pool branches below.
                ToolDataSource toolDataSource = toolDataSourceService.getOne(new LambdaQueryWrapper<ToolDataSource>()
                        .eq(ToolDataSource::getAnalysisInstrumentId, tInspectionParamDto.getAnalysisInstrumentId()));
                // With no stored snapshot, dataSourceList stays empty, so one of the branches
                // below can fill it.
                if (toolDataSource != null) {
                    // The snapshot is stored as a JSON array of ToolDataItem, as written further
                    // down.
                    dataSourceList.addAll(JSONArray.parseArray(toolDataSource.getToolDataItem(), ToolDataItem.class));
                }
            }

            // 数据拉取情况 1.空间导入 2.数据池拉取
            // 导入时从缓存获取最新数据
            if (HussarUtils.isNotEmpty(tInspectionParamDto.getFileId()) && "1".equals(tInspectionParamDto.getSourceType())
                    && HussarUtils.isEmpty(dataSourceList)) {
                // The import branch runs only when a file id is present, the source type is "1"
                // and nothing was reused.
                String cache;
                if ("0".equals(tInspectionParamDto.getAnalysisToolType())) {
                    // These keys must match the ones built in the import methods, for example
                    // "oneTInspectionImport" followed by the attachment id returned by
                    // oneSampleTInspectionImportExcel.
                    cache = "oneTInspectionImport" + tInspectionParamDto.getFileId();
                } else {
                    // Any tool type other than "0" reads the two-sample cache.
                    cache = "twoTInspectionImport" + tInspectionParamDto.getFileId();
                }
                // The list becomes whatever the cache holds under that key, with an unchecked cast
                // to ToolDataItem.
                dataSourceList = (List<ToolDataItem>) DefaultCacheUtil.get(cache);
            } else if (analysisDataSourceList != null && !analysisDataSourceList.isEmpty() && HussarUtils.isEmpty(dataSourceList)) {
                // 为每一列的数据生成循环序号
                analysisDataSourceList.stream()
                        .collect(Collectors.groupingBy(DataPoolDataEntityDto::getImportColumn))
                        .values()
                        .forEach(group -> {
                            // Within each import column, rows are numbered from 1 in list order.
                            // For example, columns [1, 1, 2, 1] give dataSort values 1, 2, 1, 3.
                            for (int i = 0; i < group.size(); i++) {
                                // dataSort is set on the DTOs only. The ToolDataItem built below
                                // takes a global sequence instead.
                                group.get(i).setDataSort(i + 1); // 从1开始的循环序号
                            }
                        });

                // The ToolDataItem sequence counts across all columns, so in the example above the
                // sequences are 1, 2, 3, 4. Type "0" marks a data value, as opposed to type "1",
                // which marks a sample name.
                for (int i = 0; i < analysisDataSourceList.size(); i++) {
                    // Each item also carries its pool row id.
                    DataPoolDataEntityDto analysisDataSource = analysisDataSourceList.get(i);
                    dataSourceList.add(new ToolDataItem(i + 1, "0",
                            analysisDataSource.getSampleValue(), analysisDataSource.getImportColumn(),
                            analysisDataSource.getPoolDataId()));
                }
                // The pool ids are kept in the same order as the items, for storage with the
                // snapshot.
                poolIds = analysisDataSourceList.stream()
                        .map(DataPoolDataEntityDto::getPoolDataId).collect(Collectors.toList());
            }

            // A new snapshot is written only when the data changed and something was found.
            // Otherwise any stored snapshot stays as it is.
            if("1".equals(tInspectionParamDto.getChangeAnalysisDataSource()) && HussarUtils.isNotEmpty(dataSourceList)) {
                // 保存数据来源
                ToolDataSource toolDataSource = new ToolDataSource();
                // The snapshot is keyed by the instrument id, the same key used for the delete and
                // the lookup above.
                toolDataSource.setAnalysisInstrumentId(analysisInstrumentId);
                // Serialized as a JSON array, which is the form parsed back at the reuse step
                // above.
                toolDataSource.setToolDataItem(JSONObject.toJSONString(dataSourceList));
                toolDataSource.setPoolId(JSONObject.toJSONString(poolIds));
                toolDataSource.setCreateTime(LocalDateTime.now());
                toolDataSource.setLastTime(LocalDateTime.now());
                // Creator and last-editor fields are both the current user, because the snapshot
                // is always a new row.
                toolDataSource.setCreator(BaseSecurityUtil.getUser().getUserId());
                toolDataSource.setLastEditor(BaseSecurityUtil.getUser().getUserId());
                toolDataSource.setCreatorName(BaseSecurityUtil.getUser().getUserName());
                toolDataSource.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
                toolDataSourceService.save(toolDataSource);
            }
            // The analysis methods read their data only from this list.
            tInspectionParamDto.setDataList(dataSourceList);

            // The uploaded attachment is bound to the instrument id, and this happens whenever a
            // file id is present, including on reuse.
            if (HussarUtils.isNotEmpty(tInspectionParamDto.getFileId())) {
                // 更新附件
                attachmentManagerApiService.updateBusinessIdByFileId(tInspectionParamDto.getAnalysisInstrumentId(), tInspectionParamDto.getFileId());
            }
        } catch (HussarException e) {
            throw new HussarException(e.getMessage());
        }
    }

    /**
     * 单样本分析T检验逻辑
     *
     * @param instrumentParamDto 分析入参
     */
    @Override
    public void analysisOneSimpleTInspection(TInspectionParamDto instrumentParamDto) {
        // Any exception thrown below is wrapped in a RuntimeException that keeps the cause.
        try {
            MeanItem meanItem = new MeanItem();
            // Without a t-test id, the method returns with nothing computed or saved and the
            // status left as it was.
            if (!HussarUtils.isNotEmpty(instrumentParamDto.gettInspectionId())) {
                return;
            }
            // The t-test row just inserted by saveTInspection. Its configuration came from the
            // same DTO.
            TInspection tInspection = getById(instrumentParamDto.gettInspectionId());
            // Reloaded so that only the status changes at the end.
            AnalysisInstrument analysisInstrument = analysisInstrumentService.getById(instrumentParamDto.getAnalysisInstrumentId());
            // Set by analysisTInspection from the "decimal_num" config before this is called.
            int decimalNum = instrumentParamDto.getDecimalNum();
            // 获取当前所有数据
            List<ToolDataItem> dataSourceList = instrumentParamDto.getDataList();
            // 只保留数据项
            List<BigDecimal> dataList = dataSourceList.stream()
                    .filter(item -> "0".equals(item.getType()))
                    .map(item -> Calc.getBigDecimal(item.getValue())).collect(Collectors.toList());
            // n
            int n = dataList.size();
            // 平均值
            BigDecimal avg = CommonUtil.getAverage(dataList);
            // 标准差
            BigDecimal sd = Calc.getBigDecimal(CommonUtil.getStdev(dataList));
            // 标准误差
            BigDecimal sem = TInspectionUtil.calculateSem(sd, n);
            // 自由度
            int df = n - 1;
            // 计算均值置信区间
            BigDecimal[] muConfidenceList = TInspectionUtil.calculateMuConfidenceInterval(
                    avg, sem, df, Calc.getBigDecimal(instrumentParamDto.getConfidenceLevel()).doubleValue(),
                    instrumentParamDto.getAlternativeHypothesis(), decimalNum);
            // 是否进行假设检验
            if ("1".equals(instrumentParamDto.getHypothesisTesting())) {
                // 单样本t检验值
                BigDecimal tValue = TInspectionUtil.calculateOneSamleTInspectionTValue(
                        avg, Calc.getBigDecimal(instrumentParamDto.getHypothesisMean()), sem);
                // 转换备择假设类型为枚举值
                String alternativeType = convertAlternativeType(instrumentParamDto.getAlternativeHypothesis());
                // n counts only type "0" items, and df is n - 1, so 10 values give df 9.
                // convertAlternativeType passes null for unknown codes.
                BigDecimal pValue = TInspectionUtil.calculatePValue(tValue, df, alternativeType);
                // Values are rounded to decimalNum places. toPlainString keeps large or tiny
                // values out of exponent notation.
                tInspection.setTValue(Calc.tidyDecimal(tValue, decimalNum, true).toPlainString());
                // Without a p value the field is left unset on the row.
                if (HussarUtils.isNotEmpty(pValue)) {
                    tInspection.setPValue(Calc.tidyDecimal(pValue, decimalNum, true).toPlainString());
                }
            }
            // 保存分析数据
            saveOrUpdate(tInspection);
            // 保存均值表
            meanItemService.remove(new LambdaQueryWrapper<MeanItem>()
                    .eq(MeanItem::getAnalysisId, tInspection.gettInspectionId()));

            // Old items for this t-test id were removed just above, so a run always leaves exactly
            // one item for a one-sample test.
            meanItem.setAnalysisId(tInspection.gettInspectionId());
            meanItem.setAvgValue(Calc.tidyDecimal(avg, decimalNum, true).toPlainString());
            meanItem.setSdValue(Calc.tidyDecimal(sd, decimalNum, true).toPlainString());
            // n is stored as text like the other statistics.
            meanItem.setnValue(String.valueOf(n));
            meanItem.setSemValue(Calc.tidyDecimal(sem, decimalNum, true).toPlainString());
            // The confidence-interval bounds are stored as JSON array text.
            meanItem.setMuConfidenceLevel(JSONObject.toJSONString(muConfidenceList));
            List<MeanItem> tInspectionItemList = new ArrayList<>();
            tInspectionItemList.add(meanItem);
            // Only the overall statistics are stored here. The one-sample path sets no sample
            // name.
            meanItemService.saveBatch(tInspectionItemList);
            // 更新分析状态
            analysisInstrument.setAnalysisStatus("0");
            // Status "0" is written only after every result row is saved, so a failure anywhere
            // above leaves it unchanged here.
            analysisInstrumentService.updateById(analysisInstrument);
        } catch (Exception e) {
            // The message and cause are kept. analysisTInspection catches this and records the failure.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 双样本分析T检验逻辑
     *
     @param instrumentParamDto 分析入参
     */
    @Override
    public void analysisTwoSimpleTInspection(TInspectionParamDto instrumentParamDto) {
        // Same wrapping as the one-sample method. analysisTInspection turns the rethrow into a
        // recorded failure.
        try {
            // Sample 1 comes from column 1 and sample 2 from column 2. Items in any other column
            // are ignored. The name is the first type "1" item in the column, or else the control
            // project name followed by the digit, for example "Line A" gives "Line A1".
            List<MeanItem> tInspectionItemList = new ArrayList<>();
            // Without a t-test id, nothing is computed and the status is left as it was.
            if (!HussarUtils.isNotEmpty(instrumentParamDto.gettInspectionId())) {
                return;
            }
            // The row inserted by saveTInspection for this run.
            TInspection tInspection = getById(instrumentParamDto.gettInspectionId());
            AnalysisInstrument analysisInstrument = analysisInstrumentService.getById(instrumentParamDto.getAnalysisInstrumentId());
            // Rounding precision taken from the "decimal_num" config.
            int decimalNum = instrumentParamDto.getDecimalNum();
            // 获取当前所有数据(包含样本名称)
            List<ToolDataItem> dataSourceList = instrumentParamDto.getDataList();
            // 分两列处理
            // 样本1
            List<ToolDataItem> oneSampleDataSourceList = dataSourceList.stream().filter(item -> 1 == item.getColumn()).collect(Collectors.toList());
            // 样本2
            List<ToolDataItem> twoSampleDataSourceList = dataSourceList.stream().filter(item -> 2 == item.getColumn()).collect(Collectors.toList());
            // 样本1数据
            List<BigDecimal> oneSampleDataList = oneSampleDataSourceList.stream()
                    .filter(item -> "0".equals(item.getType()))
                    .map(item -> Calc.getBigDecimal(item.getValue()))
                    .collect(Collectors.toList());
            // 样本2数据
            List<BigDecimal> twoSampleDataList = twoSampleDataSourceList.stream()
                    .filter(item -> "0".equals(item.getType()))
                    .map(item -> Calc.getBigDecimal(item.getValue()))
                    .collect(Collectors.toList());
            // 样本1名字
            String oneSampleName = oneSampleDataSourceList.stream().
                    filter(item -> "1".equals(item.getType())).findFirst().
                    map(ToolDataItem::getValue).orElse(instrumentParamDto.getControlProjectName() + 1);
            // 样本2名字
            String twoSampleName = twoSampleDataSourceList.stream().
                    filter(item -> "1".equals(item.getType())).findFirst().
                    map(ToolDataItem::getValue).orElse(instrumentParamDto.getControlProjectName() + 2);
            // 样本1大小
            int oneSampleN = oneSampleDataList.size();
            // 样本2大小
            int twoSampleN = twoSampleDataList.size();
            // 样本1平均值
            BigDecimal oneSampleAvg = CommonUtil.getAverage(oneSampleDataList);
            // 样本2平均值
            BigDecimal twoSampleAvg = CommonUtil.getAverage(twoSampleDataList);
            // 样本1标准差
            BigDecimal oneSampleSd = Calc.getBigDecimal(CommonUtil.getStdev(oneSampleDataList));
            // 样本2标准差
            BigDecimal twoSampleSd = Calc.getBigDecimal(CommonUtil.getStdev(twoSampleDataList));
            // 样本1标准误差
            BigDecimal oneSampleSem = TInspectionUtil.calculateSem(oneSampleSd, oneSampleN);
            // 样本2标准误差
            BigDecimal twoSampleSem = TInspectionUtil.calculateSem(twoSampleSd, twoSampleN);
            // 等同方差时的合并标准差
            BigDecimal pstdev = null;
            // The pooled standard deviation is computed only when equal variances are assumed
            // ("1"). Otherwise it stays null and is not stored.
            if ("1".equals(instrumentParamDto.getHomoscedasticity())) {
                // Keys 1 and 2 match the column numbers of the two samples.
                Map<Integer, List<BigDecimal>> dataMap = new HashMap<>();
                dataMap.put(1, oneSampleDataList);
                dataMap.put(2, twoSampleDataList);
                // TInspectionUtil works the pooled value out from the raw values of both samples.
                pstdev = TInspectionUtil.calculatePooledStdDev(dataMap);
            }
            // 自由度处理
            int df = TInspectionUtil.calculateTwoSampleDf(oneSampleSd, oneSampleN, twoSampleSd, twoSampleN, instrumentParamDto.getHomoscedasticity());
            // 样本平均值之差
            BigDecimal difference = oneSampleAvg.subtract(twoSampleAvg);
            // 计算均值的差异的标准差
            BigDecimal sem = TInspectionUtil.calculateTwoSampleMeanDiffSd(oneSampleSd, oneSampleN, twoSampleSd, twoSampleN, instrumentParamDto.getHomoscedasticity());
            // 计算均值的置信区间
            BigDecimal[] muConfidenceList = TInspectionUtil.calculateMuConfidenceInterval(
                    difference, sem, df,
                    Calc.getBigDecimal(instrumentParamDto.getConfidenceLevel()).doubleValue(),
                    instrumentParamDto.getAlternativeHypothesis(), decimalNum);

            // 计算t统计量
            BigDecimal tValue = TInspectionUtil.calculateTwoSampleTStatistic(oneSampleAvg, twoSampleAvg,
                    Calc.getBigDecimal(instrumentParamDto.getHypothesisDiff()), sem);
            // 计算p值
            String alternativeType = convertAlternativeType(instrumentParamDto.getAlternativeHypothesis());
            // df and the mean-difference standard error each depend on the equal-variance flag.
            // The difference is sample 1 minus sample 2, for example 10.5 - 9.8 = 0.7, tested
            // against hypothesisDiff.
            BigDecimal pValue = TInspectionUtil.calculatePValue(tValue, df, alternativeType);
            // df is stored only for the two-sample test. The one-sample df is used but not saved.
            tInspection.setDfValue(String.valueOf(df));
            // t检验值，p值
            tInspection.setTValue(Calc.tidyDecimal(tValue, decimalNum, true).toPlainString());
            // Without a p value the field is left unset.
            if (pValue != null) {
                tInspection.setPValue(Calc.tidyDecimal(pValue, decimalNum, true).toPlainString());
            }

            // 差值
            tInspection.setDifference(Calc.tidyDecimal(difference, decimalNum, true).toPlainString());
            // Set only when equal variances were assumed.
            if (pstdev != null) {
                tInspection.setPstdev(Calc.tidyDecimal(pstdev, decimalNum, true).toPlainString());
            }
            // 差的置信度集合也是个列表
            tInspection.setDiffConfidenceLevel(JSONObject.toJSONString(muConfidenceList));
            // 保存分析数据
            saveOrUpdate(tInspection);
            // 保存均值表
            meanItemService.remove(new LambdaQueryWrapper<MeanItem>()
                    .eq(MeanItem::getAnalysisId, instrumentParamDto.gettInspectionId()));
            // Each item carries its sample name, so the result view can tell the two rows apart.
            MeanItem oneSampleTInspectionItem = getTInspectionItem(oneSampleName, oneSampleAvg,
                    oneSampleSd, oneSampleN, oneSampleSem, tInspection.gettInspectionId(), decimalNum);
            // Both items share the t-test id as analysisId.
            MeanItem twoSampleTInspectionItem = getTInspectionItem(twoSampleName, twoSampleAvg,
                    twoSampleSd, twoSampleN, twoSampleSem, tInspection.gettInspectionId(), decimalNum);
            // Sample 1 is added first, then sample 2.
            tInspectionItemList.add(oneSampleTInspectionItem);
            tInspectionItemList.add(twoSampleTInspectionItem);
            meanItemService.saveBatch(tInspectionItemList);
            // 更新分析状态
            analysisInstrument.setAnalysisStatus("0");
            // Status "0" is written only after both items are stored.
            analysisInstrumentService.updateById(analysisInstrument);
        } catch (Exception e) {
            // The original exception is kept as the cause.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    /**
     * 转换备择假设类型为枚举值
     */
    private String convertAlternativeType(String alternativeHypothesis) {
        // Codes "1", "2" and "3" map to LESS, NOT_EQUAL and GREATER.
        if ("1".equals(alternativeHypothesis)) {
            return "LESS";
        } else if ("3".equals(alternativeHypothesis)) {
            return "GREATER";
        } else if ("2".equals(alternativeHypothesis)) {
            return "NOT_EQUAL";
        }
        // Any other code, including null, yields null, and that null is passed to calculatePValue.
        return null;
    }

    /**
     * 下载单样本T检验导入模板
     *
     * @param response 响应流
     */
    @Override
    public void downLoadOneSampleTInspectionTemplate(HttpServletResponse response) {
        // The template file name is localized, so the classpath file must exist under each
        // language's name at template/<name>.xlsx.
        String fileName = LangeTransactionUtil.transactionString(LangeTransactionEnum.ONE_SAMPLE_T_INSPECTION_IMPORT_TEMPLATE);
        ClassPathResource resource = new ClassPathResource("template/" + fileName + ".xlsx");
        // ClassPathResource.getInputStream throws FileNotFoundException for a missing resource,
        // which lands in the first catch below.
        try (InputStream in = resource.getInputStream()) {
            try (OutputStream out = response.getOutputStream()) {
                if (!resource.exists()) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND,
                            LangeTransactionUtil.transactionString(LangeTransactionEnum.ONE_SAMPLE_T_INSPECTION_IMPORT_TEMPLATE_MESSAGE));
                } else {
                    // 设置响应头
                    response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    response.setCharacterEncoding("utf-8");
                    // filename* uses percent-encoded UTF-8. URLEncoder turns spaces into "+", so
                    // they are rewritten, for example "a b" becomes "a+b" and then "a%20b".
                    response.setHeader("Content-Disposition", "attachment;filename*=utf-8''" + URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20") + ".xlsx");
                    // 强制设置响应内容长度
                    response.setContentLengthLong(resource.contentLength());
                    // 缓冲区传输
                    byte[] buffer = new byte[1024];
                    // The file is copied in 1024-byte chunks until read returns -1.
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                }
            }
        } catch (FileNotFoundException e) {
            // A missing template is reported with the localized not-found text and the file name
            // detail.
            throw new BaseException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ONE_SAMPLE_T_INSPECTION_IMPORT_TEMPLATE_MESSAGE) + "：" +  e.getMessage());
        } catch (Exception e) {
            // Any other I/O or encoding failure is reported as a generic download failure.
            throw new BaseException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_FAIL) + "：" + e.getMessage());
        }

    }

    /**
     * 下载双样本T检验导入模板
     *
     * @param response 响应流
     */
    @Override
    public void downLoadTwoSampleTInspectionTemplate(HttpServletResponse response) {
        // Same flow as the one-sample download, using the two-sample template name.
        String fileName = LangeTransactionUtil.transactionString(LangeTransactionEnum.TWO_SAMPLE_T_INSPECTION_IMPORT_TEMPLATE);
        ClassPathResource resource = new ClassPathResource("template/" + fileName + ".xlsx");
        try (InputStream in = resource.getInputStream()) {
            try (OutputStream out = response.getOutputStream()) {
                if (!resource.exists()) {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND,
                            LangeTransactionUtil.transactionString(LangeTransactionEnum.TWO_SAMPLE_T_INSPECTION_IMPORT_TEMPLATE_MESSAGE));
                } else {
                    // 设置响应头
                    response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                    response.setCharacterEncoding("utf-8");
                    // The same percent-encoding of the localized name as the one-sample download.
                    response.setHeader("Content-Disposition", "attachment;filename*=utf-8''" + URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20") + ".xlsx");
                    // 强制设置响应内容长度
                    response.setContentLengthLong(resource.contentLength());
                    // 缓冲区传输
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.flush();
                }
            }
        } catch (FileNotFoundException e) {
            // Reached when the two-sample template is not on the classpath.
            throw new BaseException(LangeTransactionUtil.transactionString(LangeTransactionEnum.TWO_SAMPLE_T_INSPECTION_IMPORT_TEMPLATE_MESSAGE) + "：" +  e.getMessage());
        } catch (Exception e) {
            throw new BaseException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_FAIL) + "：" + e.getMessage());
        }
    }

    /**
     * 单样本T检验导入Excel
     *
     * @param file Excel文件
     * @return 文件id
     */
    @Override
    @HussarTransactional
    public ApiResponse<Long> oneSampleTInspectionImportExcel(MultipartFile file) {
        // 存放检验采集信息
        List<ToolDataItem> dataSourceList = new ArrayList<>();
        // The stream and workbook close automatically. WorkbookFactory picks the workbook type
        // from the stream content.
        try (InputStream is = file.getInputStream();
             // 读取Excel文件
             Workbook workbook = WorkbookFactory.create(is)) {
            // 获取第一个工作表
            Sheet sheet = workbook.getSheetAt(0);
            
            // 验证Excel列格式
            ExcelImportUtils.validateExcelColumnFormats(sheet, 1, NumberValidationMode.ANY_NUMBER, 0);
            
            // 第一行为表头，从第二行开始解析数据
            int dataSourceNum = 0;
            // Row 0 holds the header, and its first cell names the sample in error messages. A
            // sheet with no first row makes this fail, and the failure is reported as a general
            // import error.
            Row headerRow = sheet.getRow(0);
            Cell headerCell = headerRow.getCell(0);
            String header = ExcelImportUtils.getCellStringValue(headerCell).trim();
            // getLastRowNum is the zero-based index of the last row, so the loop is inclusive.
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                // Rows that POI has never created come back as null and are skipped.
                if (row == null) {
                    continue;
                }
                // 第一列数据
                Cell valueCell = row.getCell(0);
                String valueStr = ExcelImportUtils.getCellStringValue(valueCell).trim();
                BigDecimal valuedata = null;
                // Blank cells are skipped. A non-numeric value makes the BigDecimal constructor
                // throw, which is reported as an import failure.
                if (HussarUtils.isNotEmpty(valueStr)) {
                    valuedata = new BigDecimal(valueStr.trim());
                }

                if(valuedata != null) {
                    // The sequence counts only non-blank values, so rows [5, blank, 7] give
                    // sequences 1 and 2.
                    dataSourceNum++;
                    // Type "0" and column 1, the column the one-sample path would pass on to the
                    // analysis.
                    ToolDataItem dataSource = new ToolDataItem(dataSourceNum, "0",
                            valuedata.toPlainString(), 1);
                    dataSourceList.add(dataSource);
                }
            }

            // At least two values are required, since a single value has no standard deviation.
            // The header replaces "%s" in the message.
            if (dataSourceList.isEmpty() || dataSourceList.size() < 2) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.NOT_ENOUGH_DATA);
                message = message.replace("%s", header);
                throw new HussarException(message);
            }

        } catch (HussarException he) {
            // Localized validation errors pass through as they are instead of getting the generic
            // prefix below.
            throw he;
        } catch (Exception e) {
            // Other parse errors get the import-failed text with the original cause attached.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }

        // 附件上传
        AttachmentManagerModelApiVo attachment = uploadFile(file);
        // 缓存
        String cacheKey = "oneTInspectionImport" + attachment.getId();
        // The key must match the one saveDataSource builds from the file id.
        DefaultCacheUtil.put(cacheKey , dataSourceList, CommonConstant.CACHE_EXPIRE_TWO_HOURS);

        // The caller passes this attachment id back as fileId when starting the analysis.
        return ApiResponse.success(attachment.getId());
    }

    /**
     * 双样本T检验导入Excel
     *
     * @param file Excel文件
     * @return 文件id
     */
    @Override
    @HussarTransactional
    public ApiResponse<Long> twoSampleTInspectionImportExcel(MultipartFile file) {
        // 存放检验采集信息
        List<ToolDataItem> dataSourceList1 = new ArrayList<>();
        // Each sample collects into its own list, and the two lists are merged only after
        // validation.
        List<ToolDataItem> dataSourceList2 = new ArrayList<>();
        List<ToolDataItem> dataSourceList = new ArrayList<>();
        
        try (InputStream is = file.getInputStream();
             // 读取Excel文件
             Workbook workbook = WorkbookFactory.create(is)) {
            // 获取第一个工作表
            Sheet sheet = workbook.getSheetAt(0);
            
            // 验证Excel列格式
            int[] columnsToValidate = {0, 1};
            // Both value columns are validated before anything is parsed.
            ExcelImportUtils.validateExcelColumnFormats(sheet, 1, NumberValidationMode.ANY_NUMBER, columnsToValidate);
            
            // 第一行为表头
            Row headerRow = sheet.getRow(0);
            List<String> headers = new ArrayList<>();

            // 获取两个样本名称
            for (int i = 0; i <= 1; i++) {
                // Both header cells must be non-blank, because they become the sample names.
                Cell cell = headerRow.getCell(i);
                String header = ExcelImportUtils.getCellStringValue(cell).trim();
                if (HussarUtils.isEmpty(header)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.T_INSPECTION_IMPORT_SAMPLE_NAME_EMPTY_CHECK));
                }
                headers.add(header);
            }
            // Names must differ, so the two rows in the result can be told apart.
            if (headers.get(0).equals(headers.get(1))) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.T_INSPECTION_IMPORT_SAMPLE_NAME_EQUAL_CHECK));
            }
            // Type "1" items with sequence 0 carry the sample names. analysisTwoSimpleTInspection
            // takes the first such item in each column as the name.
            dataSourceList1.add(new ToolDataItem(0, "1", headers.get(0), 1));
            dataSourceList2.add(new ToolDataItem(0, "1", headers.get(1), 2));

            // Separate counters keep each column's sequence dense. Rows (1, blank) and (2, 3) give
            // column 1 sequences 1 and 2, and column 2 sequence 1.
            int dataSourceNum1 = 0;
            int dataSourceNum2 = 0;
            
            // 从第二行开始解析数据行
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                if (row == null) {
                    continue;
                }

                // 样本1、样本2数据
                Cell valueCell1 = row.getCell(0);
                Cell valueCell2 = row.getCell(1);
                String value1Str = ExcelImportUtils.getCellStringValue(valueCell1).trim();
                BigDecimal value1 = null;
                if (HussarUtils.isNotEmpty(value1Str)) {
                    value1 = new BigDecimal(value1Str.trim());
                }

                String value2Str = ExcelImportUtils.getCellStringValue(valueCell2).trim();
                BigDecimal value2 = null;
                if (HussarUtils.isNotEmpty(value2Str)) {
                    value2 = new BigDecimal(value2Str.trim());
                }

                // A row with both cells blank is skipped entirely. A row with one blank cell still
                // adds the other value.
                if (value1 == null && value2 == null) {
                    continue;
                } else {
                    if (value1 != null) {
                        dataSourceNum1++;
                        dataSourceList1.add(new ToolDataItem(dataSourceNum1, "0", value1.toPlainString(), 1));
                    }

                    if (value2 != null) {
                        dataSourceNum2++;
                        dataSourceList2.add(new ToolDataItem(dataSourceNum2, "0", value2.toPlainString(), 2));
                    }
                }
            }
            // Each list already holds its name item, so a size of 2 or less means at most one
            // value. Each sample needs at least two values, the same threshold as the one-sample
            // import.
            if (dataSourceList1.isEmpty() || dataSourceList1.size() <= 2) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.NOT_ENOUGH_DATA);
                message = message.replace("%s", headers.get(0));
                throw new HussarException(message);
            }

            // Same check for sample 2, naming its header in the message.
            if (dataSourceList2.isEmpty() || dataSourceList2.size() <= 2) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.NOT_ENOUGH_DATA);
                message = message.replace("%s", headers.get(1));
                throw new HussarException(message);
            }

        } catch (HussarException he) {
            throw he;
        } catch (Exception e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }

        // 附件上传
        AttachmentManagerModelApiVo attachment = uploadFile(file);
        
        // 缓存
        String cacheKey = "twoTInspectionImport" + attachment.getId();
        // The cached list holds all of sample 1, name item first, followed by all of sample 2.
        dataSourceList.addAll(dataSourceList1);
        dataSourceList.addAll(dataSourceList2);
        // Read back by saveDataSource under the "twoTInspectionImport" key when the matching file
        // id arrives.
        DefaultCacheUtil.put(cacheKey , dataSourceList, CommonConstant.CACHE_EXPIRE_TWO_HOURS);

        return ApiResponse.success(attachment.getId());
    }

    /**
     * 文件上传
     *
     * @param file 文件
     *
     * @return AttachmentManagerModelApiVo
     */
    private AttachmentManagerModelApiVo uploadFile(MultipartFile file) {
        try {
            // The second argument is passed as null.
            ApiResponse<AttachmentManagerModelApiVo> response = attachmentManagerApiService.uploadFileWithDrag(file, null);
            // A failed response or missing data is treated as an import failure.
            if (!response.isSuccess() || response.getData() == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED));
            }
            return response.getData();
        } catch (Exception e) {
            // Any failure is rethrown as an import failure with the cause attached, including the
            // exception thrown just above.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED), e);
        }
    }

    /**
     * Builds one MeanItem for one sample, rounding each statistic to decimalNum places. Unlike the
     * one-sample path, it sets a sample name and no confidence interval, because the two-sample
     * interval is stored on the t-test row instead.
     */
    private MeanItem getTInspectionItem(String sampleName, BigDecimal avg, BigDecimal sd, int n, BigDecimal sem,
                                        Long tInspectionId, int decimalNum) {
        MeanItem meanItem = new MeanItem();
        meanItem.setAnalysisId(tInspectionId);
        meanItem.setSampleName(sampleName);
        meanItem.setAvgValue(Calc.tidyDecimal(avg, decimalNum, true).toPlainString());
        meanItem.setSdValue(Calc.tidyDecimal(sd, decimalNum, true).toPlainString());
        // n is stored unrounded as text.
        meanItem.setnValue(String.valueOf(n));
        meanItem.setSemValue(Calc.tidyDecimal(sem, decimalNum, true).toPlainString());
        return meanItem;
    }
}
