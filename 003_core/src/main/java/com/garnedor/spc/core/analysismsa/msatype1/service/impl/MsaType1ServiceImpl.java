/*
 * Runs a type 1 measurement system analysis, from an Excel import up to stored statistics. The
 * import step parses column A of the first sheet into a list of measurements (blank rows kept as
 * nulls), uploads the file and caches the parsed data under "msaType1Import" plus the returned
 * fileId. The analysis step then saves or updates the main analysis record in status "2", replaces
 * the type 1 configuration row, takes the measurements from that cache entry or from the stored
 * data source, and computes mean, standard deviation, bias, optional t/p values and Cg/Cgk. A
 * successful run sets status "0" and writes the results into the configuration row; any failure
 * after the main record exists sets status "1" with the stack trace.
 */
package com.garnedor.spc.core.analysismsa.msatype1.service.impl;

import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.JsonUtil;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.datasource.annotations.HussarTokenDs;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;
import com.garnedor.spc.core.analysismsa.analysismsa.model.AnalysisMsa;
import com.garnedor.spc.core.analysismsa.analysismsa.service.IAnalysisMsaService;
import com.garnedor.spc.core.analysismsa.datasource.model.MsaDataSource;
import com.garnedor.spc.core.analysismsa.datasource.service.IMsaDataSourceService;
import com.garnedor.spc.core.analysismsa.datasource.vo.MsaDataItem;
import com.garnedor.spc.core.analysismsa.msatype1.dao.MsaType1Mapper;
import com.garnedor.spc.core.analysismsa.msatype1.dto.MsaType1DTO;
import com.garnedor.spc.core.analysismsa.msatype1.model.MsaType1;
import com.garnedor.spc.core.analysismsa.msatype1.service.MsaType1Service;
import com.garnedor.spc.core.analysismsa.msatype1.vo.Type1ImportData;
import com.garnedor.spc.core.common.constant.CommonConstant;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.core.common.vo.XYLineSeriesData;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.msa.Type1GageUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 偏倚（Bias）测试 服务实现类
 * </p>
 *
 */
@Service("analysisMsa.msatype1.MsaType1ServiceImpl")
@HussarTokenDs
public class MsaType1ServiceImpl extends HussarServiceImpl<MsaType1Mapper, MsaType1> implements MsaType1Service {

    private static final Logger logger = LoggerFactory.getLogger(MsaType1ServiceImpl.class);

    /**
     * Serves two steps: uploading the import file, and later binding that file to the analysis ID
     * once the data is persisted.
     */
    @Autowired
    private IAttachmentManagerApiService attachmentManagerApiService;

    /**
     * Holds the main analysis records whose status and failure text this class rewrites.
     */
    @Autowired
    private IAnalysisMsaService analysisMsaService;

    /**
     * Stores the measurements per analysis, so an edit can rerun without a fresh import.
     */
    @Autowired
    private IMsaDataSourceService msaDataSourceService;

    /**
     * Supplies the "decimal_num" setting that fixes how many decimals most stored statistics keep.
     */
    @Autowired
    private ISpcBaseConfigService spcBaseConfigService;

    /**
     * 第一类测量系统分析
     *
     * @param dto DTO
     * @return 分析ID
     */
    @Override
    public Long msaType1Analysis(MsaType1DTO dto) {
        // 1. 参数校验
        if (HussarUtils.isEmpty(dto) || HussarUtils.isEmpty(dto.getFileId())
                || HussarUtils.isEmpty(dto.getReferenceValue())
                || HussarUtils.isEmpty(dto.getTolType())
                || HussarUtils.isEmpty(dto.getTolPercent())
                || HussarUtils.isEmpty(dto.getBiasVerifyFlag())
        ) {
            // Tolerance, lower and upper limits are not checked here because which one is required
            // depends on tolType; saveMsaType1 checks it.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
        }
        // 2. 保存分析信息主表 SPC_MSA_ANALYSIS
        Long analysisId = saveAnalysisMsa(dto);
        // Saving the type 1 configuration, loading the data and the analysis itself are covered
        // here. A failure in saving the main record above leaves no failed status or stack trace.
        try {
            // 3. 保存第1类测量系统表 SPC_MSA_TYPE1
            MsaType1 msaType1 = saveMsaType1(analysisId, dto);
            // 4. 加载或创建分析数据
            List<BigDecimal> measureList = loadOrCreateAnalysisData(dto, analysisId);
            // 5. 第一类测量系统分析-核心分析
            analysisMsaType1(analysisId, measureList, dto, msaType1);
            // Reached only after analysisMsaType1 has set status "0" and written the result row.
            return analysisId;
        } catch (Exception e) {
            // 分析失败：将分析状态更改为：1-失败 存储失败原因
            analysisMsaService.lambdaUpdate().set(AnalysisMsa::getAnalysisStatus, "1")
                    .set(AnalysisMsa::getAnalysisResult, CommonUtils.getStackTraceAsString(e))
                    .eq(AnalysisMsa::getAnalysisMsaId, analysisId).update();
            // The analysis ID leads the message, split off by "##", so a caller can still find the
            // record now marked as failed.
            throw new HussarException(analysisId + "##" + LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
    }

    /**
     * 下载类型1测量系统分析导入模板
     *
     * @param response HTTP响应
     */
    @Override
    public void downLoadTemplate(HttpServletResponse response) {
        // Both template keys go to the shared helper, the second being its message when the
        // template cannot be found.
        ExcelImportUtils.downloadExcelTemplate(response, LangeTransactionEnum.TYPE1_IMPORT_TEMPLATE, LangeTransactionEnum.TYPE1_IMPORT_TEMPLATE_NOT_FOUND);
    }

    /**
     * 类型1测量系统分析文件导入
     * 上传文件到oss得到fileId，并且放到缓存里面
     *
     * @param file 上传的文件
     * @return fileId
     */
    @Override
    @HussarTransactional
    public Long msaType1FileImport(MultipartFile file) {
        // 1. 参数校验
        if (HussarUtils.isEmpty(file)) {
            // Parsing comes before the upload, so a file that fails the format, header or
            // ten-point checks is never sent to storage.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        // 2. 解析Excel：内置列格式校验、动态行标志法、空值保留为null、≥10点校验
        Type1ImportData importData = parseType1Excel(file);
        // 3. 上传文件
        Long fileId = uploadFile(file);
        // 4. 放入缓存（2小时过期）
        String cacheKey = "msaType1Import" + fileId;
        // The key must match the one built in loadOrCreateAnalysisData; an analysis started after
        // the entry expires finds no import data.
        DefaultCacheUtil.put(cacheKey, importData, CommonConstant.CACHE_EXPIRE_TWO_HOURS);
        // The caller passes this fileId back in the analysis DTO, which is how the cached rows are
        // found again.
        return fileId;
    }

    /**
     * 保存分析信息-主表 SPC_MSA_ANALYSIS
     * @param dto
     * @return
     */
    private Long saveAnalysisMsa(MsaType1DTO dto) {
        // 新增or修改
        AnalysisMsa analysis = new AnalysisMsa();
        // 编辑
        if(HussarUtils.isNotEmpty(dto.getAnalysisMsaId())) {
            // When editing, the stored record is loaded so fields not set below, such as creator
            // and creation time, keep their values.
            analysis = analysisMsaService.getById(dto.getAnalysisMsaId());
        }else{ // 新增
            analysis.setCreator(BaseSecurityUtil.getUser().getUserId());
            analysis.setCreateTime(LocalDateTime.now());
            analysis.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        }
        analysis.setAnalysisMsaName(dto.getAnalysisMsaName());
        analysis.setControlProjectId(dto.getControlProjectId());
        analysis.setAnalysisType(dto.getAnalysisType());
        analysis.setMeasuringToolName(dto.getMeasuringToolName());
        analysis.setMeasuringToolT(dto.getMeasuringToolT());
        analysis.setSourceType(dto.getSourceType());
        analysis.setFileId(dto.getFileId());

        // 分析状态 0-成功 1-失败 2-生成中
        analysis.setAnalysisStatus("2");
        analysis.setDelFlag("0");
        analysis.setLastTime(LocalDateTime.now());
        analysis.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        analysis.setLastEditor(BaseSecurityUtil.getUser().getUserId());
        // The ID read back below is the one set on the entity by this save or update.
        analysisMsaService.saveOrUpdate(analysis);
        return analysis.getAnalysisMsaId();
    }

    /**
     * 先清除之前的配置，然后保存当前数据
     * @param analysisId
     * @param dto
     */
    private MsaType1 saveMsaType1(Long analysisId, MsaType1DTO dto) {
        // 1. 先清除之前的配置
        lambdaUpdate().eq(MsaType1::getAnalysisMsaId, analysisId).remove();
        // 2. 配置数据转存
        MsaType1 chart = new MsaType1();
        chart.setAnalysisMsaId(analysisId);
        // Numbers are stored as plain strings, so 1.5E+3 is kept as "1500" rather than in exponent
        // form.
        chart.setReferenceValue(dto.getReferenceValue().toPlainString());
        chart.setTolType(dto.getTolType());
        // switch case实现：
        switch (dto.getTolType()) {
            case "1": // 双边：公差T
                if (HussarUtils.isEmpty(dto.getTolerance())) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
                }
                chart.setTolerance(dto.getTolerance().toPlainString());
                break;
            case "2": // 下限
                if (HussarUtils.isEmpty(dto.getTolLower())) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
                }
                chart.setTolLower(dto.getTolLower().toPlainString());
                break;
            case "3": // 上限
                if (HussarUtils.isEmpty(dto.getTolUpper())) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
                }
                chart.setTolUpper(dto.getTolUpper().toPlainString());
                break;
            default:
                break;
        }
        // 通用参数
        chart.setTolPercent(dto.getTolPercent().toPlainString());
        if (HussarUtils.isNotEmpty(dto.getStudyVariation())) {
            chart.setStudyVariation(dto.getStudyVariation().toPlainString());
        }
        if (HussarUtils.isNotEmpty(dto.getResolution())) {
            chart.setResolution(dto.getResolution().toPlainString());
        }
        chart.setBiasVerifyFlag(dto.getBiasVerifyFlag());
        // 保存
        save(chart);
        return chart;
    }

    /**
     * 加载或创建分析数据
     * @param dto
     * @param analysisId
     * @return
     */
    private List<BigDecimal> loadOrCreateAnalysisData(MsaType1DTO dto, Long analysisId) {
        // 新建或者修改和取代
        boolean needPersist = HussarUtils.isEmpty(dto.getAnalysisMsaId())
                || ("1".equals(dto.getChangeAnalysisDataSource()));

        Long fileId = dto.getFileId();
        String cacheKey = "msaType1Import" + fileId;

        // A missing or expired entry yields no import data and falls through to the checks below.
        Type1ImportData importData = (Type1ImportData) DefaultCacheUtil.get(cacheKey, Type1ImportData.class);

        // 有导入数据：使用Excel数据
        if(HussarUtils.isNotEmpty(importData) && HussarUtils.isNotEmpty(importData.getRows())){
            if (needPersist) {
                persistDataSource(analysisId, importData);
                // 更新附件绑定关系
                if (HussarUtils.isNotEmpty(fileId)) {
                    // The file was uploaded with no business ID, and this call binds it to the
                    // analysis.
                    attachmentManagerApiService.updateBusinessIdByFileId(analysisId, fileId);
                }
            }
            // The returned list still holds nulls for blank rows; analysisMsaType1 filters them
            // out for the statistics but keeps them for the chart.
            return importData.getRows();
        }
        // 没有导入数据：新建时抛异常，编辑时查库
        if(needPersist){
            // A new analysis, or a source change, with nothing in the cache has no data to fall
            // back on.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }
        // Edits without a source change read the measurements saved by an earlier run.
        return loadFromDatabase(analysisId);
    }
    /**
     * 持久化excel数据
     * @param analysisId
     * @param importData
     */
    private void persistDataSource(Long analysisId, Type1ImportData importData) {
        List<String> headers = importData.getHeaders();
        List<BigDecimal> measureList = importData.getRows();
        List<MsaDataItem> dataItemList = new ArrayList<>();
        // Each measurement becomes one item in order; a null value leaves meas unset so the blank
        // row keeps its position.
        for (BigDecimal item : measureList) {
            MsaDataItem dataItem = new MsaDataItem();
            if (HussarUtils.isNotEmpty(item)) {
                dataItem.setMeas(item.toPlainString());
            }
            dataItemList.add(dataItem);
        }

        MsaDataSource dataSource = new MsaDataSource();
        dataSource.setAnalysisMsaId(analysisId);
        dataSource.setMsaDataHeader(CommonUtils.toJsonArray(headers));
        dataSource.setMsaDataItem(CommonUtils.toJsonArray(dataItemList));
        dataSource.setCreator(BaseSecurityUtil.getUser().getUserId());
        dataSource.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        dataSource.setCreateTime(LocalDateTime.now());
        dataSource.setLastEditor(BaseSecurityUtil.getUser().getUserId());
        dataSource.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        dataSource.setLastTime(LocalDateTime.now());

        // The old data source is removed before saving, leaving one row per analysis, which the
        // single-row query in loadFromDatabase relies on.
        msaDataSourceService.lambdaUpdate().eq(MsaDataSource::getAnalysisMsaId, analysisId).remove();
        msaDataSourceService.save(dataSource);
    }

    /**
     * 加载分析数据
     * @param analysisId
     * @return
     */
    private List<BigDecimal> loadFromDatabase(Long analysisId) {
        // 查询分析数据
        MsaDataSource dbData = msaDataSourceService.lambdaQuery()
                .eq(MsaDataSource::getAnalysisMsaId, analysisId)
                .one();
        // A missing row, or one with no item JSON, counts as an empty data source and ends the
        // analysis with an error.
        if (HussarUtils.isEmpty(dbData) || HussarUtils.isEmpty(dbData.getMsaDataItem())) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }
        // 给定分析编号查询出了dataList，还需要变成List<BigDecimal>
        List<MsaDataItem> dataItemList = JsonUtil.parseArray(dbData.getMsaDataItem(), MsaDataItem.class);
        // Items without a measurement map back to null, so the list has the same shape as one
        // built by the Excel import.
        return dataItemList.stream()
            .map(item -> item.getMeas() != null ? Calc.getBigDecimal(item.getMeas()) : null)
            .collect(Collectors.toList());
    }


    /**
     * MSA-类型1-分析
     * @param id 主键
     * @param rawMeasureList 测量数据
     * @param msaType1Dto 分析配置
     * @param msaType1 偏倚类型1分析的结果表
     */
    @Override
    public void analysisMsaType1(Long id, List<BigDecimal> rawMeasureList, MsaType1DTO msaType1Dto, MsaType1 msaType1) {
        // An empty list returns at once: no statistics are written and the status set by the
        // caller stays as it is.
        if (HussarUtils.isEmpty(rawMeasureList)) {
            return;
        }
        // Step1: 空值跳过（二次保护），n=总行数减空行数
        List<BigDecimal> measureList = rawMeasureList.stream()
                .filter(HussarUtils::isNotEmpty)
                .collect(Collectors.toList());
        // n counts only non-null values; for example, 12 rows with 2 blanks give n = 10 and pass,
        // while 3 blanks give n = 9 and fail.
        int n = measureList.size();
        // Step2: ≥10点校验（核心分析阶段二次保护）
        if (n < 10) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.TYPE1_IMPORT_DATA_TOO_FEW));
        }
        // 从系统配置表获取精度配置
        SpcBaseConfigVo decimalNumConfig = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        // A non-numeric setting throws here, which msaType1Analysis turns into a failed status.
        int decimalNum = Integer.parseInt(decimalNumConfig.getConfigValue());
        BigDecimal referenceValue = msaType1Dto.getReferenceValue();
        // A study variation of 6 is used when none is given.
        BigDecimal studyVariation = HussarUtils.isNotEmpty(msaType1Dto.getStudyVariation()) ? msaType1Dto.getStudyVariation() : Calc.getBigDecimal("6");
        boolean biasVerifyFlag = "1".equals(msaType1Dto.getBiasVerifyFlag());
        // 基础统计量计算：均值，标准差，研究变差
        BigDecimal mean = Type1GageUtil.calculateMean(measureList);
        BigDecimal standardDev = Type1GageUtil.calculateStandardDev(measureList, mean);
        // The study variation spread comes from the standard deviation and the study variation
        // factor, and feeds Cg and Cgk below.
        BigDecimal variationStdDev = Type1GageUtil.calculateStudyVariation(standardDev, studyVariation);
        msaType1.setMean(Calc.tidyDecimal(mean, decimalNum, true).toPlainString());
        msaType1.setStandardDev(Calc.tidyDecimal(standardDev, decimalNum, true).toPlainString());
        msaType1.setVariationStdDev(Calc.tidyDecimal(variationStdDev, decimalNum, true).toPlainString());
        // 偏倚计算
        BigDecimal bias = Type1GageUtil.calculateBias(mean, referenceValue);
        msaType1.setBias(Calc.tidyDecimal(bias, decimalNum, true).toPlainString());
        // 偏倚显著性检验-可选
        if (biasVerifyFlag) {
            BigDecimal tStatistic = Type1GageUtil.calculateTStatistic(mean, referenceValue, standardDev, n);
            BigDecimal pValue = Type1GageUtil.calculatePValue(tStatistic, n - 1);
            msaType1.setT(Calc.tidyDecimal(tStatistic, decimalNum, true).toPlainString());
            msaType1.setPValue(Calc.tidyDecimal(pValue, decimalNum, true).toPlainString());
        }
        // 分析误差 双边才有Cg/Cgk
        if ("1".equals(msaType1Dto.getTolType())) {
            BigDecimal tolerance = msaType1Dto.getTolerance();
            BigDecimal kPercent = msaType1Dto.getTolPercent();
            BigDecimal cg = Type1GageUtil.calculateCg(tolerance, variationStdDev, kPercent);
            BigDecimal cgk = Type1GageUtil.calculateCgk(tolerance, variationStdDev, kPercent, bias);
            BigDecimal pctVariationRep = Type1GageUtil.calculatePctVariationRep(cg, kPercent);
            BigDecimal pctVariationRepBias = Type1GageUtil.calculatePctVariationRepBias(cgk, kPercent);
            msaType1.setCg(Calc.tidyDecimal(cg, decimalNum, true).toPlainString());
            msaType1.setCgk(Calc.tidyDecimal(cgk, decimalNum, true).toPlainString());
            // The two percentage results always keep 2 decimals, whatever decimalNum is.
            msaType1.setPctVariationRep(Calc.tidyDecimal(pctVariationRep, 2, true).toPlainString());
            msaType1.setPctVariationRepBias(Calc.tidyDecimal(pctVariationRepBias, 2, true).toPlainString());
        }
        // 图形
        XYLineSeriesData<Integer, BigDecimal> chartData = generateChartData(rawMeasureList);
        String chartDataStr = CommonUtils.toJson(chartData);
        msaType1.setChartData(chartDataStr);
        // 分析成功：将分析状态更改为：0-成功 同时清空失败原因
        analysisMsaService.lambdaUpdate().set(AnalysisMsa::getAnalysisStatus, "0")
                .set(AnalysisMsa::getAnalysisResult, "")
                .eq(AnalysisMsa::getAnalysisMsaId, id).update();
        // 更新结果表
        updateById(msaType1);
    }

    /**
     * 生成图形数据
     * @param measureList
     * @return
     */
    public static XYLineSeriesData<Integer, BigDecimal> generateChartData(List<BigDecimal> measureList) {
        // x values start at 1, so each point lines up with its data row beneath the header.
        List<Integer> xValues = new ArrayList<>();
        List<BigDecimal> yValues = new ArrayList<>();
        for (int i = 0; i < measureList.size(); i++) {
            xValues.add(i + 1);
            yValues.add(measureList.get(i));
        }
        return new XYLineSeriesData<>(xValues, yValues);
    }

    /**
     * 解析Excel文件，返回ImportData(headers + rows)
     * 动态行标志法：行1-标题，A列为空的行记为null，存入List<BigDecimal>
     *
     * @param file 上传的文件
     * @return ImportData
     */
    private static Type1ImportData parseType1Excel(MultipartFile file) {
        // The stream and the workbook are both closed when parsing ends, whether it succeeds or
        // throws.
        try (InputStream is = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(is)) {
            Sheet sheet = workbook.getSheetAt(0);
            // Runs the shared column format check on the first sheet before any values are read.
            ExcelImportUtils.validateExcelColumnFormats(sheet, 1, NumberValidationMode.ANY_NUMBER, 0);
            // 读取标题行
            Row headerRow = sheet.getRow(0);
            if (headerRow == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }
            // The column A header is kept as the only entry of the header list stored with the
            // data.
            String header = ExcelImportUtils.getCellStringValue(headerRow.getCell(0)).trim();
            if (HussarUtils.isEmpty(header)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }
            // 从末行向上查找最后一个A列非空的数据行
            int lastDataRowIndex = -1;
            // Scanning upward from the last physical row drops trailing blank rows while interior
            // blanks are kept by the loop below.
            for (int i = sheet.getLastRowNum(); i >= 1; i--) {
                Row row = sheet.getRow(i);
                if (row != null) {
                    String value = ExcelImportUtils.getCellStringValue(row.getCell(0));
                    if (HussarUtils.isNotEmpty(value)) {
                        lastDataRowIndex = i;
                        break;
                    }
                }
            }
            // A sheet with only the header row, or with column A blank below it, is reported as
            // having too few points.
            if (lastDataRowIndex == -1) {
                throw new HussarException(
                    LangeTransactionUtil.transactionString(LangeTransactionEnum.TYPE1_IMPORT_DATA_TOO_FEW));
            }
            // 收集第1行到最后数据行的测量值，空行保留为null
            List<BigDecimal> measureList = new ArrayList<>(lastDataRowIndex);
            // Example: data in rows 1 to 13, row 5 blank and rows 14 and 15 blank gives
            // lastDataRowIndex 13, a list of 13 with null at index 4, and 12 valid points.
            for (int i = 1; i <= lastDataRowIndex; i++) {
                Row row = sheet.getRow(i);
                if (row == null) {
                    measureList.add(null);
                    continue;
                }
                String rawValue = ExcelImportUtils.getCellStringValue(row.getCell(0));
                if (HussarUtils.isEmpty(rawValue)) {
                    measureList.add(null);
                } else {
                    measureList.add(Calc.getBigDecimal(rawValue));
                }
            }
            // The ten-point rule counts non-null values only; analysisMsaType1 repeats it for data
            // read from the database.
            long validCount = measureList.stream().filter(HussarUtils::isNotEmpty).count();
            // 校验≥10个数据点
            if (validCount < 10) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.TYPE1_IMPORT_DATA_TOO_FEW));
            }
            // 封装结果
            Type1ImportData result = new Type1ImportData();
            result.setHeaders(Collections.singletonList(header));
            result.setRows(measureList);
            return result;
        } catch (HussarException he) {
            throw he;
        } catch (Exception e) {
            // Other errors, such as an unreadable workbook or an unparsable value, are wrapped
            // with the import failure message and the original text.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
    }

    /**
     * 上传文件到OSS，返回fileId
     *
     * @param file 上传的文件
     * @return fileId
     */
    private Long uploadFile(MultipartFile file) {
        try {
            // 使用拖拽上传接口，不关联业务ID
            ApiResponse<AttachmentManagerModelApiVo> response = attachmentManagerApiService.uploadFileWithDrag(file, null);
            // An unsuccessful response, or one with no data, counts as a failed import.
            if (!response.isSuccess() || response.getData() == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED));
            }
            return response.getData().getId();
        } catch (Exception e) {
            // Every failure in this method, including the one thrown just above, leaves as an
            // import failure with the original exception as its cause.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED), e);
        }
    }


}
