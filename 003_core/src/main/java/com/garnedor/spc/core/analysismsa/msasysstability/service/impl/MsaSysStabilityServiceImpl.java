/*
 * Runs a measurement-system stability analysis based on an individuals and moving-range control
 * chart. An uploaded single-column Excel sheet is parsed into measurements, and the file goes to
 * attachment storage. The parsed data is then cached under a key built from the returned file id.
 * A later analysis request carries that file id: the service upserts the analysis master record
 * and replaces its result row. It then takes measurements from the cache (persisting them as the
 * data source for a new analysis or a changed source) or otherwise from the stored data source,
 * and writes center lines, control limits and chart series to the result row. The master status is
 * set to "2" before calculation, then to "0" on success, or to "1" with the stack trace when any
 * step of the calculation throws.
 */
package com.garnedor.spc.core.analysismsa.msasysstability.service.impl;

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
import com.garnedor.spc.core.analysismsa.msasysstability.dao.MsaSysStabilityMapper;
import com.garnedor.spc.core.analysismsa.msasysstability.dto.MsaSysStabilityDTO;
import com.garnedor.spc.core.analysismsa.msasysstability.model.MsaSysStability;
import com.garnedor.spc.core.analysismsa.msasysstability.service.MsaSysStabilityService;
import com.garnedor.spc.core.analysismsa.msasysstability.vo.SysStabilityImportData;
import com.garnedor.spc.core.baseManage.coefficient.model.ControlCoefficient;
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.core.common.vo.XYLineSeriesData;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.quantity.IMRControlChartUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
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
 * 系统稳定性控制 服务实现类
 * </p>
 */
@Service("analysisMsa.msasysstability.MsaSysStabilityServiceImpl")
@HussarTokenDs
public class MsaSysStabilityServiceImpl extends HussarServiceImpl<MsaSysStabilityMapper, MsaSysStability> implements MsaSysStabilityService {

    private static final Logger logger = LoggerFactory.getLogger(MsaSysStabilityServiceImpl.class);

    /**
     * Uploads imported files and, once an analysis exists, rebinds the uploaded file to that
     * analysis id.
     */
    @Autowired
    private IAttachmentManagerApiService attachmentManagerApiService;

    /**
     * Owns the analysis master records whose status and result text this service updates around
     * each calculation.
     */
    @Autowired
    private IAnalysisMsaService analysisMsaService;

    /**
     * Stores the persisted measurement data source, one row per analysis, which is read back when
     * no cached import is available.
     */
    @Autowired
    private IMsaDataSourceService msaDataSourceService;

    /**
     * Supplies the "decimal_num" configuration that sets the scale of every rounded result.
     */
    @Autowired
    private ISpcBaseConfigService spcBaseConfigService;


    @Autowired
    private ControlCoefficientService controlCoefficientService;

    /**
     * 执行系统稳定性控制分析
     * 数据来源：
     * 1. 如果缓存中存在fileId对应的导入数据，使用该数据进行计算
     * 2. 否则（非新建且未切换数据源时）从数据库读取并计算
     *
     * @param dto 前端传入的请求参数
     * @return 分析ID
     */
    @Override
    public Long msaSysStabilityAnalysis(MsaSysStabilityDTO dto) {
        // A file id is required even when the measurements will later be reloaded from the
        // database, because it is always used to look up the cache first.
        if (HussarUtils.isEmpty(dto)||HussarUtils.isEmpty(dto.getFileId())) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MISSING_PARAM));
        }
        // 保存或更新分析主表信息
        Long analysisId = saveAnalysisMsa(dto);
        // The empty result row must exist before calculation, because analysisMsaSysStability
        // fills it in place and saves it with updateById.
        MsaSysStability sysStability = saveMsaSysStability(analysisId);

        try {
            // 分析计算
            List<BigDecimal> measureList = loadOrCreateAnalysisData(dto, analysisId);
            analysisMsaSysStability(analysisId,measureList,sysStability);
            return analysisId;
        } catch (Exception e) {
            // Any failure, including a missing data source or an invalid decimal configuration, is
            // recorded on the master row as status "1" together with the full stack trace. The
            // master row and the empty result row saved above remain in place.
            analysisMsaService.lambdaUpdate().set(AnalysisMsa::getAnalysisStatus,"1").
                    set(AnalysisMsa::getAnalysisResult, CommonUtils.getStackTraceAsString(e))
                    .eq(AnalysisMsa::getAnalysisMsaId,analysisId).update();
            // The analysis id is prefixed with "##" so a caller can still locate the failed
            // analysis, for example "42##<localized failure message>".
            throw new HussarException(analysisId + "##" + LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
    }

    /**
     * 系统稳定性模板下载
     * @param response HttpServletResponse
     */
    @Override
    public void downLoadTemplate(HttpServletResponse response) {
        ExcelImportUtils.downloadExcelTemplate(response,LangeTransactionEnum.SYS_STABILITY_IMPORT_TEMPLATE,LangeTransactionEnum.SYS_STABILITY_IMPORT_TEMPLATE_NOT_FOUND);
    }

    /**
     * 系统稳定性数据导入
     * 1、解析Excel文件，校验格式和数据
     * 2、文件上传到OSS获取fileId
     * 3、解析结果写入缓存
     * @param file 上传的Excel文件
     * @return fileId 文件ID
     */
    @HussarTransactional
    @Override
    public Long msaSysStabilityFileImport(MultipartFile file) {
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        // 解析Excel文件
        SysStabilityImportData importData = parseSysStabilityExcel(file);
        // 上传到OSS获取fileId
        Long fileId = uploadFile(file);
        // 解析结果写入缓存
        String cacheKey = "msaSysStabilityImport"+fileId;
        // The key must match the one built in loadOrCreateAnalysisData. The entry is kept for 2 *
        // 60 * 60 = 7200 units of the cache's time measure.
        DefaultCacheUtil.put(cacheKey, importData, 2L * 60 * 60);
        // The client passes this id back as the DTO's fileId when it requests the analysis.
        return fileId;
    }

    /**
     * 保存或更新分析主表信息
     * 包含所有前端传入的字段
     *
     * @param dto 前端请求参数
     * @return 分析ID
     */
    private Long saveAnalysisMsa(MsaSysStabilityDTO dto) {

        AnalysisMsa analysis = new AnalysisMsa();
        if(HussarUtils.isNotEmpty(dto.getAnalysisMsaId())){
            // Editing an existing analysis loads the stored record, so its creator fields are kept
            // and only the fields below are overwritten.
            analysis = analysisMsaService.getById(dto.getAnalysisMsaId());
        }else{
            //基础信息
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
        // Status "2" is written for every save, before the calculation has run.
        analysis.setAnalysisStatus("2");
        analysis.setDelFlag("0");
        //更新信息
        analysis.setLastTime(LocalDateTime.now());
        analysis.setLastEditorName(BaseSecurityUtil.getUser().getUserName());
        analysis.setLastEditor(BaseSecurityUtil.getUser().getUserId());
        analysisMsaService.saveOrUpdate(analysis);
        // This id is read back after saveOrUpdate and becomes the key for the result row, the data
        // source and the attachment binding.
        return analysis.getAnalysisMsaId();
    }

    /**
     * 保存分析结果表数据
     *
     * @param analysisId 分析主表ID
     * @return 分析结果对象
     */
    private MsaSysStability saveMsaSysStability(Long analysisId) {
        // Deleting any previous result rows first keeps a single result row per analysis across
        // repeated runs.
        lambdaUpdate().eq(MsaSysStability::getAnalysisMsaId, analysisId).remove();
        MsaSysStability sysStability = new MsaSysStability();
        sysStability.setAnalysisMsaId(analysisId);
        save(sysStability);
        return sysStability;
    }

    /**
     * 加载或创建分析数据
     *
     * @param dto        前端请求参数
     * @param analysisId 分析主表ID
     * @return 测量值列表
     */
    private List<BigDecimal> loadOrCreateAnalysisData(MsaSysStabilityDTO dto, Long analysisId) {
        // 判断是否为新建或切换数据源
        boolean needPersist = HussarUtils.isEmpty(dto.getAnalysisMsaId())
                || "1".equals(dto.getChangeAnalysisDataSource());
        // Example of the branches below: for a new analysis with a cache hit, the rows are
        // persisted and returned. For an edit with an unchanged source and a cache miss, the rows
        // are reloaded from the database. For a new analysis with a cache miss, the method throws.
        Long fileId = dto.getFileId();
        // 从缓存加载导入数据
        String cacheKey = "msaSysStabilityImport"+fileId;
        SysStabilityImportData importData = DefaultCacheUtil.get(cacheKey, SysStabilityImportData.class);
        if (HussarUtils.isNotEmpty(importData)&&HussarUtils.isNotEmpty(importData.getRows())) {
            if (needPersist) {
                // 持久化到数据库
                persistDataSource(analysisId, importData);
                // 更新文件绑定到分析ID
                if (HussarUtils.isNotEmpty(fileId)) {
                    // The attachment is bound to the analysis only when the data is persisted, so
                    // an edit that keeps its source leaves the existing binding untouched.
                    attachmentManagerApiService.updateBusinessIdByFileId(analysisId, fileId);
                }
            }
            // Cached rows are used for the calculation even when they are not persisted, as long
            // as the cache entry is still present.
            return importData.getRows();
        }
        if (needPersist) {
            // A new analysis or a changed source has nothing stored to fall back on, so a missing
            // or empty cache entry is an error here.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }
        // 从 DB 重新加载
        return loadFromDatabase(analysisId);
    }

    /**
     * 将导入的数据持久化到数据库
     *
     * @param analysisId 分析主表ID
     * @param importData 导入的数据
     */
    private void persistDataSource(Long analysisId, SysStabilityImportData importData) {
        List<String> headers = importData.getHeaders();
        List<BigDecimal> measureList = importData.getRows();
        List<MsaDataItem> dataItemList = new ArrayList<>();
        for (BigDecimal item : measureList) {
            MsaDataItem dataItem = new MsaDataItem();
            // toPlainString keeps values out of exponent form, so for example 1E+3 is stored as
            // "1000" and parses back the same way in loadFromDatabase.
            dataItem.setMeas(item.toPlainString());
            dataItemList.add(dataItem);
        }
        // 保存数据源表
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
        // 删除旧数据后插入新数据
        msaDataSourceService.lambdaUpdate().eq(MsaDataSource::getAnalysisMsaId, analysisId).remove();
        // Deleting the old rows before saving leaves exactly one data source per analysis, which
        // loadFromDatabase reads with one().
        msaDataSourceService.save(dataSource);
    }

    /**
     * 从数据库加载测量值列表
     *
     * @param analysisId 分析主表ID
     * @return 测量值列表
     */
    private List<BigDecimal> loadFromDatabase(Long analysisId) {
        MsaDataSource dbData = msaDataSourceService.lambdaQuery()
                .eq(MsaDataSource::getAnalysisMsaId, analysisId)
                .one();
        // Both a missing row and a row with an empty item JSON are reported as an empty data
        // source.
        if (HussarUtils.isEmpty(dbData) || HussarUtils.isEmpty(dbData.getMsaDataItem())) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }
        List<MsaDataItem> dataItemList = JsonUtil.parseArray(dbData.getMsaDataItem(), MsaDataItem.class);
        // This reverses persistDataSource: each stored meas string is converted back to a
        // BigDecimal in its original order.
        return dataItemList.stream().map(item -> Calc.getBigDecimal(item.getMeas())).collect(Collectors.toList());
    }

    /**
     * 系统稳定性控制分析计算并写入 MsaSysStability
     * 
     * 计算公式（I-MR 控制图）：
     * 1. 移动极差：M = |X(i) - X(i-1)|
     * 2. CL(X) = 单值平均值 = SUM(X) / n
     * 3. CL(R) = 移动极差平均值 = SUM(M) / (n-1)
     * 4. UCL(X) = CL_X + E2 * CL_R
     * 5. LCL(X) = CL_X - E2 * CL_R
     * 6. UCL(R) = D4 * CL_R
     * 7. LCL(R) = D3 * CL_R
     * 
     * @param analysisId 分析ID（用于关联数据）
     * @param measureList 测量值列表
     * @param sysStability 需要写入分析结果的 MsaSysStability 对象
     */
    @Override
    public void analysisMsaSysStability(Long analysisId, List<BigDecimal> measureList, MsaSysStability sysStability) {
        if(HussarUtils.isEmpty(measureList))  {
            // An empty list returns without writing results or changing the master status.
            return;
        }
        int n = measureList.size();
        // At least two points are needed to form one moving range; the import parser enforces the
        // same minimum.
        if(n < 2)  {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.SYS_STABILITY_GRAPH_NO_DATA));
        }

        // 1. 获取小数位数
        SpcBaseConfigVo decimalNumConfig = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        // A non-numeric configuration value throws NumberFormatException here, which the caller
        // records as a failed analysis.
        int decimalNum = Integer.parseInt(decimalNumConfig.getConfigValue());

        // 2. 获取控制系数
        ControlCoefficient controlCoefficient = controlCoefficientService.getCoefficientMap("2");
        BigDecimal e2 = Calc.getBigDecimal(controlCoefficient.getControlLimitE2());
        // A D3 configured as "-" is replaced with "0.00", so Calc.getBigDecimal receives a number
        // and LCL(R) becomes zero.
        BigDecimal d3 = Calc.getBigDecimal("-".equals(controlCoefficient.getControlLimitD3())?"0.00":controlCoefficient.getControlLimitD3());
        BigDecimal d4 = Calc.getBigDecimal(controlCoefficient.getControlLimitD4());

        // 3. 计算移动极差（M(i) = |X(i+1) - X(i)|）
        List<BigDecimal> mrList = IMRControlChartUtil.calculateMovingRangeList(measureList);
        // 4. 计算单值的 CL (平均值)
        BigDecimal cl = CommonUtil.getAverage(measureList);
        // 计算移动平均的极差 CL_R (使用移动极差的平均值)
        BigDecimal clR = CommonUtil.getAverage(mrList);
        
        // The center lines use tidyDecimal's default rounding. Only the individuals-chart limits
        // below use explicit FLOOR and CEILING.
        sysStability.setCl(Calc.tidyDecimal(cl, decimalNum, true).toPlainString());
        sysStability.setClR(Calc.tidyDecimal(clR, decimalNum, true).toPlainString());

        // 7. 计算控制限
        // UCL（单值控制图）- 原始值
        BigDecimal ucl = IMRControlChartUtil.calculateIChartUCL(cl,e2,clR);
        // LCL（单值控制图）- 原始值
        BigDecimal lcl = IMRControlChartUtil.calculateIChartLCL(cl,e2,clR);

        // UCL 向下取整
        sysStability.setUcl(Calc.tidyDecimal(ucl, decimalNum, true, RoundingMode.FLOOR).toPlainString());
        // LCL 向上取整
        sysStability.setLcl(Calc.tidyDecimal(lcl, decimalNum, true, RoundingMode.CEILING).toPlainString());

        // UCL(R) = D4 * CL_R - 原始值
        BigDecimal uclR = IMRControlChartUtil.calculateMRChartUCL(d4,clR);
        // LCL(R) = D3 * CL_R - 原始值
        BigDecimal lclR = IMRControlChartUtil.calculateMRChartLCL(d3,clR);

        // The moving-range limits use default rounding, unlike the individuals limits.
        sysStability.setUclR(Calc.tidyDecimal(uclR, decimalNum, true).toPlainString());
        sysStability.setLclR(Calc.tidyDecimal(lclR, decimalNum, true).toPlainString());

        // 8. 生成图表数据
        // 8.1 单值图数据（控制图数据：使用原始测量值，无上下限处理）
        XYLineSeriesData<Integer, BigDecimal> individualsData = generateIndividualsChartData(measureList);
        // The series is stored as JSON text on the result row.
        String individualsDataStr = CommonUtils.toJson(individualsData);
        sysStability.setIndividualsData(individualsDataStr);

        // 8.2 极差值图数据（移动极差，按小数位数处理）
        XYLineSeriesData<Integer, BigDecimal> movingRangesData = generateMovingRangesChartData(mrList, decimalNum);
        String movingRangesDataStr = CommonUtils.toJson(movingRangesData);
        sysStability.setMovingRangesData(movingRangesDataStr);

        // A successful run clears any earlier failure text and sets status "0" before the computed
        // fields are saved.
        analysisMsaService.lambdaUpdate().set(AnalysisMsa::getAnalysisStatus,"0").
                set(AnalysisMsa::getAnalysisResult, "")
                .eq(AnalysisMsa::getAnalysisMsaId,analysisId).update();
        // Writes every field set above onto the row created by saveMsaSysStability.
        updateById(sysStability);
    }

    /**
     * 生成单值图数据（控制图数据：使用原始测量值，无上下限处理）
     * @param measureList 测量值列表
     * @return XYLineSeriesData<Integer, BigDecimal>
     */
    private static XYLineSeriesData<Integer, BigDecimal> generateIndividualsChartData(List<BigDecimal> measureList) {
        List<Integer> xValues = new ArrayList<>();
        List<BigDecimal> yValues = new ArrayList<>();

        // 使用原始测量值，不进行上下限处理
        for (int i = 0; i < measureList.size(); i++) {
            // X positions are 1-based sample numbers; for example, measurements [10.2, 10.5] give
            // x [1, 2] and y [10.2, 10.5].
            xValues.add(i + 1);
            yValues.add(measureList.get(i));
        }

        return new XYLineSeriesData<>(xValues, yValues);
    }

    /**
     * 生成极差值图数据（移动极差，按小数位数处理）
     * @param mrList 移动极差列表
     * @param decimalNum 小数位数
     * @return XYLineSeriesData<Integer, BigDecimal>
     */
    private static XYLineSeriesData<Integer, BigDecimal> generateMovingRangesChartData(
            List<BigDecimal> mrList, int decimalNum) {
        List<Integer> xValues = new ArrayList<>();
        List<BigDecimal> yValues = new ArrayList<>();

        // 第1个点为空（移动极差从第2个点开始）
        xValues.add(1);
        // The leading null keeps the x axis aligned with the individuals chart, since the first
        // sample has no preceding value to form a range.
        yValues.add(null);

        // 从第2个点开始，使用移动极差数据
        for (int i = 0; i < mrList.size(); i++) {
            // Example with mrList [2, 1] from three measurements: x becomes [1, 2, 3] and y
            // becomes [null, 2, 1], each range rounded to decimalNum places.
            xValues.add(i + 2);
            yValues.add(Calc.tidyDecimal(mrList.get(i), decimalNum, true));
        }

        return new XYLineSeriesData<>(xValues, yValues);
    }

    /**
     * 解析系统稳定性Excel文件，不与模板内容比较，直接取出数据
     *
     * @param file 上传的Excel文件
     * @return 解析后的导入数据
     */
    private static SysStabilityImportData parseSysStabilityExcel(MultipartFile file) {
        try (InputStream is = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(is)) {
            // Only the first sheet is read; any other sheets are ignored.
            Sheet sheet = workbook.getSheetAt(0);
            // 前1列，从第2行（0-based第1行）开始，校验数值
            ExcelImportUtils.validateExcelColumnFormats(sheet, 1, NumberValidationMode.ANY_NUMBER, 0);

            // 校验表头（第1列表头不能为空）
            Row headerRow = sheet.getRow(0);
            if (headerRow == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }
            Cell cell = headerRow.getCell(0);
            // The header is kept only for display; any non-blank text is accepted.
            String header = ExcelImportUtils.getCellStringValue(cell).trim();
            if (HussarUtils.isEmpty(header)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }
            // 取第1列所有数值行作为测量值
            List<BigDecimal> measureList = new ArrayList<>();

            // getLastRowNum is the zero-based index of the last row, so the loop is inclusive and
            // starts just below the header.
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                // Rows that were never created in the sheet are skipped rather than treated as
                // zero.
                if (row == null) continue;
                String meas = ExcelImportUtils.getCellStringValue(row.getCell(0));
                // Blank cells are skipped, so a column of 10.1, blank, 10.3 yields [10.1, 10.3]
                // with no gap.
                if (!HussarUtils.isEmpty(meas)) {
                    measureList.add(Calc.getBigDecimal(meas));
                }
            }
            // The same minimum of two values as the analysis is enforced here, so an unusable file
            // is rejected at import time.
            if (measureList.size() < 2) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.SYS_STABILITY_GRAPH_NO_DATA));
            }

            SysStabilityImportData result = new SysStabilityImportData();
            result.setHeaders(Collections.singletonList(header)); // 前端表头展示，不参与校验
            result.setRows(measureList);
            return result;
        } catch (HussarException he) {
            // Localized validation errors pass through unchanged instead of being wrapped with the
            // generic import-failed prefix.
            throw he;
        } catch (Exception e) {
            // Other failures, such as I/O, workbook parsing or number conversion, are reported as
            // an import failure with the underlying message appended.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
    }

    /**
     * 上传文件到OSS
     *
     * @param file 上传的文件
     * @return fileId 文件ID
     */
    private Long uploadFile(MultipartFile file) {
        try {
            // The returned attachment is not bound to a business id yet; loadOrCreateAnalysisData
            // binds it once the analysis is persisted.
            ApiResponse<AttachmentManagerModelApiVo> response = attachmentManagerApiService.uploadFileWithDrag(file, null);
            // Both an unsuccessful response and a successful one without data count as a failed
            // upload, because no file id could be returned.
            if (!response.isSuccess() || response.getData() == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED));
            }
            return response.getData().getId();
        } catch (Exception e) {
            // The exception thrown just above is also caught here and rethrown with the same
            // import-failed message, with the original attached as the cause.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED), e);
        }
    }
}
