/*
 * Runs a gauge linearity and bias study. An Excel upload of part, measured value and reference
 * value rows is parsed, checked and cached under the uploaded attachment's ID. A later analysis
 * call loads those rows from that cache entry or from the stored copy, fits bias against reference
 * value and writes every result as JSON text on one MsaLinear record. Analysis marks the
 * AnalysisMsa record as running, replaces the MsaLinear row, and builds per-reference bias points,
 * the regression table, a confidence band, per-reference and overall bias p-values and, with a
 * process variation, linearity and percentage figures. It then records success, or failure with
 * its stack trace. Bias is measured value minus reference value everywhere, and rows are grouped
 * by their reference string.
 */
package com.garnedor.spc.core.analysismsa.msalinear.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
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
import com.garnedor.spc.core.analysismsa.msalinear.dao.MsaLinearMapper;
import com.garnedor.spc.core.analysismsa.msalinear.dto.MsaLinearDto;
import com.garnedor.spc.core.analysismsa.msalinear.model.MsaLinear;
import com.garnedor.spc.core.analysismsa.msalinear.service.IMsaLinearService;
import com.garnedor.spc.core.analysismsa.msalinear.vo.BiasPointVo;
import com.garnedor.spc.core.analysismsa.msalinear.vo.LineMeasuringVo;
import com.garnedor.spc.core.analysismsa.msalinear.vo.MeasuringBiasVo;
import com.garnedor.spc.core.analysismsa.msalinear.vo.VariationPercentageVo;
import com.garnedor.spc.core.baseManage.coefficient.model.ControlCoefficient;
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;
import com.garnedor.spc.core.common.constant.CommonConstant;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.vo.CoordinateVo;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrCrossingUtil;
import com.garnedor.spc.formula.api.util.msa.MsaLinearUtil;
import com.garnedor.spc.formula.api.util.msa.entity.MsaLinearBiasPValueResult;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.TDistribution;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * The unqualified save, remove and updateById calls below act on MsaLinear rows through the
 * inherited base service.
 */
@Service
public class MsaLinearServiceImpl extends HussarServiceImpl<MsaLinearMapper, MsaLinear> implements IMsaLinearService {

    /**
     * Stores the uploaded workbook; the ID it returns is both the import's result and the suffix
     * of the cache key the analysis reads.
     */
    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;

    /**
     * Holds the AnalysisMsa header record whose status and result text analysis sets before and
     * after the calculation.
     */
    @Resource
    private IAnalysisMsaService analysisMsaService;

    /**
     * Stored copy of the header and row JSON. It is read when the cache has no entry for the file
     * ID and is rewritten when the data source is changed.
     */
    @Resource
    private IMsaDataSourceService msaDataSourceService;

    /**
     * Supplies the decimal_num setting, which fixes the rounding of most reported figures.
     */
    @Resource
    private ISpcBaseConfigService spcBaseConfigService;

    /**
     * Control-chart coefficient table, queried by subgroup size for the d2 constant of sizes 2 to
     * 25.
     */
    @Resource
    private ControlCoefficientService controlCoefficientService;

    /**
     * 下载线性数据源模板
     *
     * @param response HTTP响应对象，用于返回文件流
     * @return void 无返回值，直接通过响应对象返回文件下载
     */
    @Override
    public void downLoadMsaLinearTemplate(HttpServletResponse response) {
        // The template and its not-found message are both picked by enum key. The importer below
        // expects a title row, a header row, then data rows holding part, measured value and
        // reference value in columns 0 to 2.
        ExcelImportUtils.downloadExcelTemplate(response, LangeTransactionEnum.MSA_LINEAR_IMPORT_TEMPLATE, LangeTransactionEnum.MSA_LINEAR_IMPORT_TEMPLATE_NOT_FOUND);
    }

    /**
     * 导入Excel格式的MSA线性偏倚数据
     *
     * @param file 上传的Excel文件
     * @return Long 返回导入后生成的文件ID
     * @throws HussarException 当Excel格式不正确或数据验证失败时抛出异常
     */
    @Override
    @HussarTransactional
    public Long msaLinearImportExcel(MultipartFile file) {
        // 验证上传文件是否为空
        if (HussarUtils.isEmpty(file)) {
            // An empty upload is rejected before any workbook parsing or attachment upload takes
            // place.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        // 初始化MSA数据源对象和数据项列表
        MsaDataSource msaDataSource = new MsaDataSource();
        // Declared outside the try so the parsed header and rows stay in scope when the cache
        // entry is written after the upload succeeds.
        List<MsaDataItem> dataSourceList = new ArrayList<>();
        // The outer try maps every failure to one of two messages: a HussarException keeps its own
        // text, and anything else becomes the generic import-failed text.
        try {
            // 使用 try-with-resources 自动管理资源，确保 InputStream 在使用后被关闭
            try (InputStream is = file.getInputStream();
                 Workbook workbook = WorkbookFactory.create(is)) {
                // 获取工作表
                Sheet sheet = workbook.getSheetAt(0);

                // 验证 Excel 工作表的列格式，确保列类型正确
                int[] columnIndexes = new int[] {1, 2};
                // Columns 1 and 2 (measured and reference value) are checked against the
                // ANY_NUMBER mode; the 2 passed here matches the first data row index the loop
                // below starts from.
                ExcelImportUtils.validateExcelColumnFormats(sheet, 2, NumberValidationMode.ANY_NUMBER, columnIndexes);

                // 获取表头信息
                String partNameHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(0)).trim();
                // The header is the second sheet row (index 1) and the first row is a title. A
                // missing second row makes getRow return null and the chained call throw, which
                // the generic catch turns into the import-failed message.
                String measuredValueHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(1)).trim();
                String referenceValueHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(2)).trim();

                // 检查表头是否为空
                if (HussarUtils.isEmpty(partNameHeader) || HussarUtils.isEmpty(measuredValueHeader) || HussarUtils.isEmpty(referenceValueHeader)) {
                    // All three header texts are required; they are kept trimmed and in column
                    // order and stored as the JSON header list.
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
                }

                // 构建表头列表
                List<String> headerList = new ArrayList<>();
                headerList.add(partNameHeader);
                headerList.add(measuredValueHeader);
                headerList.add(referenceValueHeader);

                // 遍历数据行，从第三行开始（前两行为标题和表头）
                for (int i = 2; i <= sheet.getLastRowNum(); i++) {
                    // Rows run from index 2 to getLastRowNum inclusive. Missing rows, blank part
                    // names and blank measured or reference cells are skipped silently, so only
                    // complete rows become items.
                    Row row = sheet.getRow(i);
                    if (row != null) {
                        // 获取零件名称
                        Cell varNameCell = row.getCell(0);
                        String varNameStr = ExcelImportUtils.getCellStringValue(varNameCell).trim();
                        if (!HussarUtils.isEmpty(varNameStr)) {
                            // 获取测量值
                            Cell measureValueCell = row.getCell(1);
                            String measureValueStr = ExcelImportUtils.getCellStringValue(measureValueCell).trim();
                            BigDecimal measureValueData = null;
                            if (HussarUtils.isNotEmpty(measureValueStr)) {
                                // Text that is not a valid number makes the BigDecimal constructor
                                // throw NumberFormatException, which the generic catch reports as
                                // a failed import.
                                measureValueData = new BigDecimal(measureValueStr.trim());
                            }
                            if (measureValueData != null) {
                                // 获取参考值
                                Cell referValueCell = row.getCell(2);
                                String referValueStr = ExcelImportUtils.getCellStringValue(referValueCell).trim();
                                BigDecimal referValueData = null;
                                if (HussarUtils.isNotEmpty(referValueStr)) {
                                    referValueData = new BigDecimal(referValueStr.trim());
                                }
                                if (referValueData != null) {
                                    // 创建数据项对象并添加到列表中
                                    MsaDataItem dataSource = new MsaDataItem(varNameStr, null, measureValueData.toPlainString(), referValueData.toPlainString(), null);
                                    // Values are kept as toPlainString text, so an input such as
                                    // 1E+2 is stored as 100 and later stages can parse it back
                                    // with new BigDecimal. The second and fifth constructor
                                    // arguments stay null for this study.
                                    dataSourceList.add(dataSource);
                                }
                            }
                        }
                    }
                }

                // 验证是否有有效数据
                if (dataSourceList.isEmpty()) {
                    // A sheet with no complete data row fails here, before reference consistency
                    // is checked.
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.NO_VALID_ANALYSIS_DATA));
                }

                // 验证相同零件参考值是否一致（使用单个零件验证）
                verifyReferValueSame(dataSourceList);

                // 设置MSA数据源对象的表头和数据项
                msaDataSource.setMsaDataHeader(JSONObject.toJSONString(headerList));
                // Header and rows are held as JSON strings, the same form the stored copy uses and
                // the form saveMsaDataSourceList parses back with JSON.parseArray.
                msaDataSource.setMsaDataItem(JSONObject.toJSONString(dataSourceList));

            }
        } catch (HussarException e) {
            // Validation failures are rethrown with their own translated text; otherwise the
            // generic catch below would replace them with the import-failed message.
            throw new HussarException(e.getMessage());
        } catch (Exception e) {
            // 捕获所有异常并抛出统一的异常信息
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED));
        }

        // 调用附件管理API上传文件
        ApiResponse<AttachmentManagerModelApiVo> response = null;
        AttachmentManagerModelApiVo attachment = null;
        // The file is uploaded only after parsing and validation succeeded, so a rejected workbook
        // never reaches the attachment service. Any upload failure is wrapped in HussarException.
        try {
            response = attachmentManagerApiService.uploadFileWithDrag(file, null);
            attachment = response.getData();
        } catch (Exception e) {
            // 上传失败抛出异常
            throw new HussarException(e);
        }

        // 将MSA数据源信息存入缓存，以文件ID为key
        String cacheKey = "msaLinearBiasImport" + attachment.getId();
        // The key must match the one saveMsaDataSourceList builds from the DTO's file ID. Once the
        // entry expires after CACHE_EXPIRE_TWO_HOURS, an analysis that asks to change its data
        // source fails with DATA_SOURCE_EMPTY.
        DefaultCacheUtil.put(cacheKey, msaDataSource, CommonConstant.CACHE_EXPIRE_TWO_HOURS);

        // 返回文件ID
        return attachment.getId();

    }

    /**
     * 验证相同零件号的参考值是否相同
     *
     * @param msaDataItemList MsaDataItem数据列表
     * @return void 无返回值，如果验证失败抛出异常
     */
    private void verifyReferValueSame(List<MsaDataItem> msaDataItemList) {
        // 使用Map记录每个零件号首次出现的参考值
        Map<String, String> varReferMap = new HashMap<>();

        // 存储所有不一致的信息
        List<String> errorMessageList = new ArrayList<>();

        // 遍历MsaDataItem列表，检查相同零件号的参考值是否一致
        for (int i = 0; i < msaDataItemList.size(); i++) {
            // The first reference seen for a part is the one its later rows are compared with. The
            // comparison is on the stored plain-string text, so 10.0 and 10.00 count as different
            // references.
            MsaDataItem msaDataItem = msaDataItemList.get(i);
            String varName = msaDataItem.getVar();
            String referValue = msaDataItem.getRef();
            if (varReferMap.containsKey(varName)) {
                // 如果零件号已存在，检查参考值是否一致
                String existingReferValue = varReferMap.get(varName);
                // Every mismatching row is collected, not just the first. The reported row is the
                // list position plus 3, which is the one-based sheet row of an item whose data
                // began on sheet index 2.
                if (!existingReferValue.equals(referValue)) {
                    // 记录不一致信息
                    errorMessageList.add(LangeTransactionUtil.formatMessage(LangeTransactionEnum.MSA_REFERENCE_VALUE_DIFFERENT_TIP,i + 3,varName,existingReferValue,referValue));
                }
            } else {
                // 如果零件号不存在，存储该零件号的参考值
                varReferMap.put(varName, referValue);
            }
        }

        // 如果有不一致的信息，抛出异常
        if (HussarUtils.isNotEmpty(errorMessageList)) {
            // The detail messages are joined with no separator after the leading summary text.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MSA_REFERENCE_VALUE_SAME) +
                    String.join("", errorMessageList));
        }
    }

    /**
     * 执行MSA线性分析计算
     *
     * @param dto MSA线性分析参数DTO
     * @return Long 返回分析MSA记录ID
     */
    @Override
    public Long analysis(MsaLinearDto dto) {
        // 获取当前用户信息
        SecurityUser user = BaseSecurityUtil.getUser();
        // 获取当前时间
        LocalDateTime now = LocalDateTime.now();

        // 保存或更新分析MSA记录
        AnalysisMsa analysisMsa = saveOrUpdateAnalysisMsa(dto, user);

        // 保存或更新MsaLinear分析记录
        MsaLinear msaLinear = saveMsaLinear(analysisMsa, dto);

        // Both records are saved before the try, so a failed calculation still leaves a record.
        // That record moves from running (2) to failed (1) with the stack trace as its result,
        // while success sets status 0 and clears the result text.
        try {
            // 保存或获取MSA数据源列表
            List<MsaDataItem> dataSourceList = saveMsaDataSourceList(analysisMsa, dto, user, now);

            // 执行偏倚分析，包括线性分析和偏倚分析
            analysisMsaLinear(msaLinear, dataSourceList, dto);

            // 更新分析MSA状态为成功
            analysisMsaService.update(new LambdaUpdateWrapper<AnalysisMsa>()
                    .set(AnalysisMsa::getAnalysisStatus, "0")
                    .set(AnalysisMsa::getAnalysisResult, "")
                    .eq(AnalysisMsa::getAnalysisMsaId, analysisMsa.getAnalysisMsaId()));
        } catch (Exception e) {
            // 更新分析MSA状态为失败，并记录错误信息
            analysisMsaService.update(new LambdaUpdateWrapper<AnalysisMsa>()
                    .set(AnalysisMsa::getAnalysisStatus, "1")
                    .set(AnalysisMsa::getAnalysisResult, CommonUtils.getStackTraceAsString(e))
                    .eq(AnalysisMsa::getAnalysisMsaId, analysisMsa.getAnalysisMsaId()));
            // The message is prefixed with the analysis ID and ##, so it carries the ID of the
            // record that holds the full stack trace.
            throw new HussarException(analysisMsa.getAnalysisMsaId() + "##" + e.getMessage());
        }
        // The same ID is returned for new and existing records; for new ones it is the value
        // saveOrUpdate left on the object.
        return analysisMsa.getAnalysisMsaId();

    }

    /**
     * 保存或更新分析MSA记录
     *
     * @param dto  MSA线性分析参数DTO
     * @param user 当前用户信息
     * @return AnalysisMsa 返回分析MSA对象
     */
    private AnalysisMsa saveOrUpdateAnalysisMsa(MsaLinearDto dto, SecurityUser user) {
        // 将DTO转换为AnalysisMsa对象
        AnalysisMsa analysisMsa = BeanUtil.copy(dto, AnalysisMsa.class);

        // 如果是新建记录，设置创建者信息
        if (HussarUtils.isEmpty(dto.getAnalysisMsaId())) {
            // A blank analysisMsaId in the DTO marks a new record, so only then is the creator
            // name set; the last editor name is set on every run.
            analysisMsa.setCreatorName(user.getUserName());
        }

        // 设置最后编辑者信息
        analysisMsa.setLastEditorName(user.getUserName());

        // 设置分析状态为正在分析
        analysisMsa.setAnalysisStatus("2");

        // 保存或更新分析MSA记录
        analysisMsaService.saveOrUpdate(analysisMsa);

        // The returned object carries the ID that the MsaLinear row, the data source lookup and
        // both status updates key on.
        return analysisMsa;
    }

    /**
     * 保存或更新MsaLinear分析记录
     *
     * @param analysisMsa 分析MSA对象
     * @param dto         MSA线性分析参数DTO
     * @return MsaLinear 返回MsaLinear对象
     */
    private MsaLinear saveMsaLinear(AnalysisMsa analysisMsa, MsaLinearDto dto) {
        // 先删除之前的MsaLinear记录
        remove(new LambdaUpdateWrapper<MsaLinear>()
                .eq(MsaLinear::getAnalysisMsaId, analysisMsa.getAnalysisMsaId()));

        // 创建新的MsaLinear对象
        MsaLinear msaLinear = new MsaLinear();
        // Earlier MsaLinear rows for this analysis are deleted first, so each analysis keeps one
        // result row. Both flags start at 0; analysisMsaLinear may set them to 1 before updateById
        // writes the results onto this same saved row.
        msaLinear.setAnalysisMsaId(analysisMsa.getAnalysisMsaId());
        // 设置评估方法
        msaLinear.setEstimateMethod(dto.getEstimateMethod());
        // 设置过程变异
        msaLinear.setProcessVariation(dto.getProcessVariation());
        // 设置是否缺少零件号和参考值相同标志
        msaLinear.setIsMissPart("0");
        msaLinear.setIsReferSame("0");

        // 保存MsaLinear记录
        save(msaLinear);

        return msaLinear;
    }

    /**
     * 保存或获取MSA数据源列表
     *
     * @param analysisMsa 分析MSA对象
     * @param dto         MSA线性分析参数DTO
     * @param user        当前用户信息
     * @param now         当前时间
     * @return List<MsaDataItem> 返回MSA数据源列表
     */
    private List<MsaDataItem> saveMsaDataSourceList(AnalysisMsa analysisMsa, MsaLinearDto dto, SecurityUser user, LocalDateTime now) {
        // 获取缓存key
        String cache = "msaLinearBiasImport" + dto.getFileId();
        // Data comes from the cache entry written by the import when one exists for the file ID,
        // otherwise from this analysis's stored data source. A change request
        // (changeAnalysisDataSource equal to 1) with no cache entry fails, since there is no new
        // data to store.
        List<MsaDataItem> dataSourceList = new ArrayList<>();
        // 从缓存中获取MSA数据源
        MsaDataSource msaDataSource = DefaultCacheUtil.get(cache, MsaDataSource.class);

        // 如果需要更换分析数据源但缓存中没有数据源，抛出异常
        if ("1".equals(dto.getChangeAnalysisDataSource()) && HussarUtils.isEmpty(msaDataSource)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }

        // 如果缓存中没有数据源，从数据库中获取
        if (HussarUtils.isEmpty(msaDataSource)) {
            // 从数据库中获取MSA数据源
            msaDataSource = msaDataSourceService.getOne(new LambdaQueryWrapper<MsaDataSource>()
                    .eq(MsaDataSource::getAnalysisMsaId, analysisMsa.getAnalysisMsaId()));
            // With neither a cache entry nor a stored row there is nothing to analyse.
            if (HussarUtils.isEmpty(msaDataSource)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
            }
            String dataSourceItem = msaDataSource.getMsaDataItem();
            // 解析数据项列表
            dataSourceList = JSON.parseArray(dataSourceItem, MsaDataItem.class);
        } else {
            // 从缓存中解析数据项列表
            String msaDataItem = msaDataSource.getMsaDataItem();
            // Cached and stored objects hold the same JSON item form, so both branches parse it
            // the same way.
            dataSourceList = JSON.parseArray(msaDataItem, MsaDataItem.class);
        }

        // 如果需要更换分析数据源，保存新的数据源
        if ("1".equals(dto.getChangeAnalysisDataSource())) {
            // 删除旧的数据源记录
            msaDataSourceService.remove(new LambdaUpdateWrapper<MsaDataSource>()
                    .eq(MsaDataSource::getAnalysisMsaId, analysisMsa.getAnalysisMsaId()));

            // 设置新的数据源信息
            msaDataSource.setAnalysisMsaId(analysisMsa.getAnalysisMsaId());
            // Reached only for a change request, so the object here is the cached one. The old
            // stored rows are removed, the cached object is stamped with this analysis, user and
            // time, then saved as the new stored copy. Without a change, the stored copy is left
            // as it was.
            msaDataSource.setCreateTime(now);
            msaDataSource.setCreator(user.getUserId());
            msaDataSource.setCreatorName(user.getUserName());
            msaDataSource.setLastTime(now);
            msaDataSource.setLastEditor(user.getUserId());
            msaDataSource.setLastEditorName(user.getUserName());

            // 保存新的数据源记录
            msaDataSourceService.save(msaDataSource);
        }

        return dataSourceList;
    }

    /**
     * 执行MSA线性分析和偏倚分析的核心计算
     *
     * @param msaLinear      MsaLinear对象
     * @param dataSourceList 数据源列表
     * @param dto            分析参数DTO
     */
    private void analysisMsaLinear(MsaLinear msaLinear, List<MsaDataItem> dataSourceList, MsaLinearDto dto) {
        // 获取配置的小数位数
        SpcBaseConfigVo decimalNumConfig = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        // decimal_num must parse as an integer, or the failure is recorded through analysis. It
        // rounds nearly every reported figure; R-square and linearity percentage use 2 places and
        // the chart data 10.
        int decimalNum = Integer.parseInt(decimalNumConfig.getConfigValue());

        // 提取变量和参考值列表
        List<String> varList = dataSourceList.stream().map(MsaDataItem::getVar)
                .distinct().collect(Collectors.toList());
        List<String> refList = dataSourceList.stream().map(MsaDataItem::getRef)
                .distinct().collect(Collectors.toList());

        // 检查是否缺少零件号
        if (varList.size() < 3) {
            // Fewer than three distinct part names sets the missing-part flag. A single distinct
            // reference string sets the same-reference flag. Either flag skips the regression and
            // the variation percentages, but bias points and measuring bias are still produced.
            msaLinear.setIsMissPart("1");
        }

        // 检查参考值是否相同
        if (refList.size() == 1) {
            msaLinear.setIsReferSame("1");
        }

        // 初始化x轴和y轴数据列表
        List<BigDecimal> xValues = new ArrayList<>();
        // Filled by calculateBiasPoint with one reference and mean-bias pair per reference group.
        List<BigDecimal> yValues = new ArrayList<>();

        // 计算偏倚点
        List<BiasPointVo> sortBiasPointVoList = calculateBiasPoint(msaLinear, dataSourceList, decimalNum, xValues, yValues);

        // 如果缺少零件号或参考值相同，则跳过线性分析
        if ("0".equals(msaLinear.getIsMissPart()) && "0".equals(msaLinear.getIsReferSame())) {
            // 计算线性测量结果
            calculateLineMeasuring(decimalNum, msaLinear, dto, dataSourceList);
        }

        // 计算测量偏倚
        BigDecimal biasPercentage = calculateMeasuringBias(decimalNum, msaLinear, dto, sortBiasPointVoList, dataSourceList);

        // 如果有过程变异且参考值不同且缺少零件号为false，计算变异百分比
        if (HussarUtils.isNotEmpty(dto.getProcessVariation()) && "0".equals(msaLinear.getIsReferSame())
                && "0".equals(msaLinear.getIsMissPart())) {
            // 计算变异百分比
            calculateVariationPercentage(biasPercentage, msaLinear);
        }

        // 更新MsaLinear记录
        updateById(msaLinear);
    }

    /**
     * 计算偏倚点数据
     *
     * @param msaLinear        MsaLinear对象
     * @param dataSourceList   数据源列表
     * @param decimalNum       小数位数
     * @param xValues          x轴数据列表
     * @param yValues          y轴数据列表
     * @return List<BiasPointVo> 返回排序后的偏倚点VO列表
     */
    private List<BiasPointVo> calculateBiasPoint(MsaLinear msaLinear, List<MsaDataItem> dataSourceList, int decimalNum,
                                                 List<BigDecimal> xValues, List<BigDecimal> yValues) {
        // 初始化偏倚点VO列表
        List<BiasPointVo> biasPointVoList = new ArrayList<>();

        // 按照参考值分组
        Map<String, List<MsaDataItem>> refMsaDataItemMap = dataSourceList.stream()
                .collect(Collectors.groupingBy(MsaDataItem::getRef));

        // 遍历每个参考值组
        for (Map.Entry<String, List<MsaDataItem>> msaDataItemList : refMsaDataItemMap.entrySet()) {
            // 计算偏倚值列表
            List<BigDecimal> biasValueList = msaDataItemList.getValue().stream().map(item -> {
                // Each reading's bias is its measured value minus its reference. Example:
                // reference 10 with readings 10.2 and 9.9 gives biases 0.2 and -0.1 and a mean of
                // 0.05 before tidying to decimalNum.
                BigDecimal measValue = new BigDecimal(item.getMeas());
                BigDecimal refValue = new BigDecimal(item.getRef());
                return measValue.subtract(refValue);
            }).collect(Collectors.toList());

            // 计算平均偏差
            BigDecimal avgValue = Calc.tidyDecimal(CommonUtil.getAverage(biasValueList), decimalNum, true);

            // 创建偏倚点VO对象并添加到列表中
            BiasPointVo biasPointVo = new BiasPointVo();
            // The raw, untidied bias list is stored alongside the tidied mean of its group.
            biasPointVo.setBiasValue(biasValueList);
            biasPointVo.setReferenceValue(msaDataItemList.getKey());
            biasPointVo.setAverageBias(avgValue.toPlainString());
            biasPointVoList.add(biasPointVo);

            // 添加到x轴和y轴数据列表
            xValues.add(Calc.getBigDecimal(msaDataItemList.getKey()));
            // groupingBy gives no defined order, so the list is sorted afterwards by numeric
            // reference; a string sort would put 10 before 9. xValues and yValues keep the
            // unsorted order.
            yValues.add(avgValue);
        }

        // 按照参考值排序
        List<BiasPointVo> sortBiasPointVoList = biasPointVoList.stream()
                .sorted(Comparator.comparing(vo -> new BigDecimal(vo.getReferenceValue())))
                .collect(Collectors.toList());

        // 将偏倚点数据转换为JSON字符串并设置到MsaLinear对象中
        msaLinear.setBiasPoint(CommonUtils.toJsonArray(sortBiasPointVoList));

        // The sorted list is returned so calculateMeasuringBias visits references in ascending
        // numeric order.
        return sortBiasPointVoList;
    }

    /**
     * 计算线性测量结果
     *
     * @param decimalNum     小数位数
     * @param msaLinear      MsaLinear对象
     * @param dto            分析参数DTO
     * @param dataSourceList 数据源列表
     */
    private void calculateLineMeasuring(int decimalNum, MsaLinear msaLinear, MsaLinearDto dto, List<MsaDataItem> dataSourceList) {
        // 初始化线性测量VO列表
        List<LineMeasuringVo> lineMeasuringVoList = new ArrayList<>();
        // 创建常数和斜率的线性测量VO对象
        LineMeasuringVo constantLine = new LineMeasuringVo();
        // Fits bias = intercept + slope × reference by least squares over every reading, not over
        // per-reference means. It reports coefficient, standard error and two-tailed p-value for
        // the constant and the slope, plus S, R-square, chart data and, with a process variation,
        // linearity figures.
        constantLine.setPredictVariable(LangeTransactionUtil.transactionString(LangeTransactionEnum.SPC_CONSTANT));
        LineMeasuringVo slopeLine = new LineMeasuringVo();
        slopeLine.setPredictVariable(LangeTransactionUtil.transactionString(LangeTransactionEnum.SPC_SLOPE));

        // 提取所有数据点的偏差值和参考值
        int n = dataSourceList.size();
        BigDecimal nDecimal = new BigDecimal(n);
        // Two parameters are fitted, so residual degrees of freedom are n − 2. The caller runs
        // this only with at least three distinct parts, so n ≥ 3 and df ≥ 1.
        int df = n - 2; // 自由度 (degrees of freedom)

        // 提取所有参考值和偏差值用于计算
        List<BigDecimal> allRefValues = new ArrayList<>();
        List<BigDecimal> allBiasValues = new ArrayList<>();

        for (MsaDataItem item : dataSourceList) {
            BigDecimal refValue = new BigDecimal(item.getRef());
            BigDecimal measValue = new BigDecimal(item.getMeas());
            BigDecimal biasValue = measValue.subtract(refValue); // 偏差值 = 测量值 - 参考值

            allRefValues.add(refValue);
            allBiasValues.add(biasValue);
        }

        // 计算线性回归参数 (对偏差值进行线性回归: 偏差值 = 截距 + 斜率 * 参考值)
        BigDecimal sumX = BigDecimal.ZERO; // sum of x (reference values)
        BigDecimal sumY = BigDecimal.ZERO; // sum of y (bias values)
        BigDecimal sumXY = BigDecimal.ZERO;
        BigDecimal sumX2 = BigDecimal.ZERO;

        for (int i = 0; i < n; i++) {
            BigDecimal x = allRefValues.get(i);
            BigDecimal y = allBiasValues.get(i);

            sumX = sumX.add(x);
            sumY = sumY.add(y);
            sumXY = sumXY.add(x.multiply(y));
            sumX2 = sumX2.add(x.multiply(x));
        }

        BigDecimal meanX = sumX.divide(nDecimal, MathContext.DECIMAL128);
        BigDecimal meanY = sumY.divide(nDecimal, MathContext.DECIMAL128);

        // 计算斜率和截距 (对偏差值进行回归)
        BigDecimal numerator = nDecimal.multiply(sumXY).subtract(sumX.multiply(sumY));
        // Example: references 2, 4, 6 with biases 0.1, 0.2, 0.4 give n = 3, sumX = 12, sumY = 0.7,
        // sumXY = 3.4 and sumX2 = 56. The numerator is 3×3.4 − 12×0.7 = 1.8 and the denominator
        // 3×56 − 144 = 24.
        BigDecimal denominator = nDecimal.multiply(sumX2).subtract(sumX.multiply(sumX));

        // Slope is 1.8/24 = 0.075 in the example. The denominator is zero when every reference is
        // numerically equal, and the division then throws, which analysis records as a failed run.
        BigDecimal slope = numerator.divide(denominator, MathContext.DECIMAL128); // 斜率 (Assoc Slope)
        // The fitted line passes through (meanX, meanY); in the example intercept = 0.2333… −
        // 0.075×4 ≈ −0.0667.
        BigDecimal intercept = meanY.subtract(slope.multiply(meanX)); // 截距 (Constant)

        // 设置斜率和常数系数
        slopeLine.setCoefficient(Calc.tidyDecimal(slope, decimalNum, true).toPlainString()); // 斜率
        // Only the reported strings are tidied; the unrounded slope and intercept feed every later
        // step.
        constantLine.setCoefficient(Calc.tidyDecimal(intercept, decimalNum, true).toPlainString()); // 截距

        // 计算残差和S值 (S = sqrt(SSE / (n-2)))
        BigDecimal sumSquaredResiduals = BigDecimal.ZERO;

        for (int i = 0; i < n; i++) {
            BigDecimal x = allRefValues.get(i);
            BigDecimal y = allBiasValues.get(i);
            BigDecimal yPred = intercept.add(slope.multiply(x)); // 预测的偏差值
            BigDecimal residual = y.subtract(yPred); // 残差 = 实际偏差 - 预测偏差
            // In the example the predictions 0.0833, 0.2333, 0.3833 leave residuals 0.0167,
            // −0.0333, 0.0167, whose squares sum to about 0.001667.
            sumSquaredResiduals = sumSquaredResiduals.add(residual.multiply(residual));
        }

        // S = √(SSE/df); in the example 0.001667 with df 1 gives S ≈ 0.0408.
        BigDecimal sValue = CommonUtil.sqrt(sumSquaredResiduals.divide(new BigDecimal(df), MathContext.DECIMAL128), MathContext.DECIMAL128); // S值

        msaLinear.setsValue(Calc.tidyDecimal(sValue, decimalNum, true).toPlainString());

        // 计算R-square（百分比）: R² = SSR/SST × 100
        BigDecimal rSquared = calculateRSquared(dataSourceList, slope, intercept, decimalNum).multiply(new BigDecimal("100"));

        // calculateRSquared returns a fraction already rounded to decimalNum before the ×100, so
        // with decimalNum 4 a fraction of 0.9643 becomes 96.43.
        msaLinear.setRsqValue(Calc.tidyDecimal(rSquared, 2, true).toPlainString());

        // 计算斜率标准误差、t统计量和p值
        BigDecimal sumXDevSquared = BigDecimal.ZERO; // sum((x-meanX)^2)
        for (BigDecimal x : allRefValues) {
            BigDecimal deviation = x.subtract(meanX);
            // This is Sxx = Σ(x − meanX)²; in the example (−2)² + 0² + 2² = 8.
            sumXDevSquared = sumXDevSquared.add(deviation.multiply(deviation));
        }

        // Slope standard error is S/√Sxx, in the example 0.0408/√8 ≈ 0.0144. A zero Sxx gives 0
        // instead of dividing by zero.
        BigDecimal slopeStdErr = sumXDevSquared.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO :
                sValue.divide(CommonUtil.sqrt(sumXDevSquared, MathContext.DECIMAL128), MathContext.DECIMAL128);

        slopeLine.setCoefficientStandardError(Calc.tidyDecimal(slopeStdErr, decimalNum, true).toPlainString());

        // 计算常数项标准误差
        BigDecimal constantStdErr;
        if (sumXDevSquared.compareTo(BigDecimal.ZERO) == 0) {
            constantStdErr = BigDecimal.ZERO;
        } else {
            BigDecimal ratio = sumX2.divide(nDecimal.multiply(sumXDevSquared), MathContext.DECIMAL128);
            // Constant standard error is S·√(Σx²/(n·Sxx)); in the example √(56/24) ≈ 1.528, giving
            // about 0.0624.
            constantStdErr = sValue.multiply(CommonUtil.sqrt(ratio, MathContext.DECIMAL128));
        }

        constantLine.setCoefficientStandardError(Calc.tidyDecimal(constantStdErr, decimalNum, true).toPlainString());

        // 计算t统计量
        BigDecimal slopeTValue = slopeStdErr.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO :
                slope.divide(slopeStdErr, MathContext.DECIMAL128);

        // A zero standard error leaves t at 0 instead of dividing by zero. In the example slope t
        // ≈ 0.075/0.0144 ≈ 5.2 and constant t ≈ −0.0667/0.0624 ≈ −1.07, both with df 1.
        BigDecimal interceptTValue = constantStdErr.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ZERO :
                intercept.divide(constantStdErr, MathContext.DECIMAL128);

        // 计算p值 (双尾检验)
        BigDecimal slopePValue = MsaLinearUtil.calculateTwoTailedPValue(slopeTValue, df, decimalNum);

        // The p-value is tidied here again after being computed with decimalNum passed in.
        slopeLine.setpValue(Calc.tidyDecimal(slopePValue, decimalNum, true).toPlainString());

        BigDecimal interceptPValue = MsaLinearUtil.calculateTwoTailedPValue(interceptTValue, df, decimalNum);

        constantLine.setpValue(Calc.tidyDecimal(interceptPValue, decimalNum, true).toPlainString());

        // 添加到列表并保存为JSON
        lineMeasuringVoList.add(constantLine);
        // The constant row is added before the slope row, which fixes the row order of the stored
        // table.
        lineMeasuringVoList.add(slopeLine);
        // The chart step below reuses the unrounded fit values, meanX and Sxx computed here.
        msaLinear.setLineMeasuring(CommonUtils.toJsonArray(lineMeasuringVoList));

        // 生成Bias Line数据用于图表绘制，包含置信区间
        generateBiasLineWithConfidenceInterval(msaLinear, allRefValues, slope, intercept, sValue, meanX, sumXDevSquared, n, df, decimalNum);

        // 计算变异相关的线性指标
        if (HussarUtils.isNotEmpty(dto.getProcessVariation())) {
            // Linearity is |slope| × process variation. Dividing back by the process variation
            // makes the percentage |slope| × 100, so the example slope 0.075 gives 7.50.
            BigDecimal processVariation = Calc.getBigDecimal(dto.getProcessVariation());
            // 线性值 = 斜率绝对值 * 过程变异
            BigDecimal linearity = slope.abs().multiply(processVariation);

            msaLinear.setLine(Calc.tidyDecimal(linearity, decimalNum, true).toPlainString());

            // 线性百分比 = 线性值 / 过程变异 * 100
            BigDecimal linearityPercent = linearity.divide(processVariation, MathContext.DECIMAL128).multiply(new BigDecimal("100"));

            msaLinear.setLinePercentage(Calc.tidyDecimal(linearityPercent, 2, true).toPlainString());
        }
    }

    /**
     * 生成Bias Line数据用于图表绘制,包含置信区间
     * <p>Bias Line数据包含以下内容：
     * <ul>
     *   <li>X轴：参考值的范围（从最小值到最大值）</li>
     *   <li>回归线：根据线性回归公式计算的预测值</li>
     *   <li>置信上限：回归线上方的置信区间边界</li>
     *   <li>置信下限：回归线下方的置信区间边界</li>
     * </ul>
     * 用于前端绘制线性回归图表，展示测量偏差随参考值的变化趋势
     *
     * @param msaLinear          MSA线性分析实体对象
     * @param allRefValues       所有参考值列表
     * @param slope              回归线斜率
     * @param intercept          回归线截距
     * @param sValue             回归标准误差
     * @param meanX              参考值均值
     * @param sumXDevSquared     参考值偏差平方和
     * @param n                  样本数量
     * @param df                 自由度
     * @param decimalNum         小数位数
     */
    private void generateBiasLineWithConfidenceInterval(MsaLinear msaLinear, List<BigDecimal> allRefValues, BigDecimal slope,
                                                        BigDecimal intercept, BigDecimal sValue, BigDecimal meanX,
                                                        BigDecimal sumXDevSquared, int n, int df, int decimalNum) {
        // 获取参考值的最小值和最大值，用于确定X轴范围
        // 如果列表为空，使用默认值
        BigDecimal minX = allRefValues.stream().min(BigDecimal::compareTo).orElse(BigDecimal.ZERO);

        // The orElse defaults apply only to an empty list; the caller passes one reference per
        // reading.
        BigDecimal maxX = allRefValues.stream().max(BigDecimal::compareTo).orElse(BigDecimal.ONE);

        // 创建数据点数组，用于前端图表绘制
        int numPoints = 100;

        // 存储回归线的x坐标和y坐标
        List<String> xRegression = new ArrayList<>();
        // 100 evenly spaced x values run from the smallest to the largest reference, both ends
        // included. References 2 to 6 give a step of 4/99 ≈ 0.0404, and the last point is 2 + 99 ×
        // step = 6.
        List<String> yRegression = new ArrayList<>();
        // 存储置信区间的上限和下限
        List<String> confidenceUp = new ArrayList<>();
        // The critical t value is looked up once for df and 0.05 and reused for every point.
        List<String> confidenceDown = new ArrayList<>();

        // 获取t值，用于计算置信区间
        BigDecimal tCritical = MsaLinearUtil.getTCritical(df, 0.05);

        // 步长，确保能覆盖所有参考值范围
        BigDecimal step = maxX.subtract(minX).divide(new BigDecimal(numPoints - 1), MathContext.DECIMAL128);

        // 样本数量，用于置信区间计算
        BigDecimal nBigDecimal = new BigDecimal(n);

        // 遍历每个点，计算回归线值和置信区间
        for (int i = 0; i < numPoints; i++) {
            // 计算当前点的x坐标
            BigDecimal x = minX.add(step.multiply(new BigDecimal(i)));
            // 计算当前点的预测y值（回归线）
            BigDecimal yPred = intercept.add(slope.multiply(x, MathContext.DECIMAL128));

            // 计算置信区间
            // 先计算 (x - meanX)^2
            BigDecimal xDev = x.subtract(meanX);
            // The squared distance from meanX widens the band away from the centre of the
            // references.
            BigDecimal xDevSq = xDev.multiply(xDev);

            // 计算预测值标准误：s * sqrt(1/n + (x-meanX)^2/sumXDevSquared)
            BigDecimal seYPred;
            // When every reference is equal, the half-width falls back to the standard error of a
            // mean, S/√n.
            if (sumXDevSquared.compareTo(BigDecimal.ZERO) == 0) {
                // 所有x值相同的情况
                seYPred = sValue.divide(CommonUtil.sqrt(nBigDecimal, MathContext.DECIMAL128), MathContext.DECIMAL128);
            } else {
                BigDecimal term1 = BigDecimal.ONE.divide(nBigDecimal, MathContext.DECIMAL128);
                BigDecimal term2 = xDevSq.divide(sumXDevSquared, MathContext.DECIMAL128);
                BigDecimal seRatio = CommonUtil.sqrt(term1.add(term2), MathContext.DECIMAL128);
                // Otherwise the standard error is S·√(1/n + (x − meanX)²/Sxx). At x = meanX in the
                // example this is 0.0408/√3 ≈ 0.0236, before it is multiplied by the critical t.
                seYPred = sValue.multiply(seRatio);
            }

            // 计算置信区间半径 (yPred ± tCritical * seYPred)
            BigDecimal margin = tCritical.multiply(seYPred);
            BigDecimal yUpper = yPred.add(margin);
            // The band edges are symmetric about the fitted value at each x.
            BigDecimal yLower = yPred.subtract(margin);

            // 将计算结果添加到对应的列表中
            xRegression.add(Calc.tidyDecimal(x, 10, true).toPlainString());
            // Chart values are tidied to a fixed 10 places regardless of decimal_num.
            yRegression.add(Calc.tidyDecimal(yPred, 10, true).toPlainString());
            confidenceUp.add(Calc.tidyDecimal(yUpper, 10, true).toPlainString());
            confidenceDown.add(Calc.tidyDecimal(yLower, 10, true).toPlainString());
        }

        // 构建bias line数据结构
        Map<String, List<String>> biasLineData = new HashMap<>();
        // The four lists are index-aligned: entry i of each belongs to the same x.
        biasLineData.put("xRegression", xRegression);
        biasLineData.put("yRegression", yRegression);
        biasLineData.put("confidenceUp", confidenceUp);
        biasLineData.put("confidenceDown", confidenceDown);
        // 将数据结构转换为JSON字符串并存储到实体对象中
        msaLinear.setBiasLine(JSON.toJSONString(biasLineData));
    }

    /**
     * 计算测量偏倚
     *
     * @param decimalNum           小数位数
     * @param msaLinear            MsaLinear对象
     * @param dto                  分析参数DTO
     * @param sortBiasPointVoList  排序后的偏倚点VO列表
     * @param dataSourceList       数据源列表
     * @return BigDecimal 返回整体偏倚百分比
     */
    private BigDecimal calculateMeasuringBias(int decimalNum, MsaLinear msaLinear, MsaLinearDto dto,
                                              List<BiasPointVo> sortBiasPointVoList, List<MsaDataItem> dataSourceList) {
        // 初始化测量偏倚VO列表
        List<MeasuringBiasVo> measuringBiasVoList = new ArrayList<>();

        // 建立零件号到参考值的映射
        Map<String, String> partToRef = new LinkedHashMap<>();
        // Each part is tied to the reference of its first reading. Per-reference rows are then
        // built from the parts mapped to that reference, so a part's readings all count under that
        // first reference.
        for (MsaDataItem item : dataSourceList) {
            partToRef.putIfAbsent(item.getVar(), item.getRef());
        }

        // 按照零件号分组，按零件计算偏倚values
        Map<String, List<BigDecimal>> biasByPart = new LinkedHashMap<>();
        for (MsaDataItem item : dataSourceList) {
            BigDecimal bias = new BigDecimal(item.getMeas()).subtract(new BigDecimal(item.getRef()));
            // LinkedHashMap keeps first-appearance order, so part groups, and the pooled groups
            // built from them, follow the data order.
            biasByPart.computeIfAbsent(item.getVar(), k -> new ArrayList<>()).add(bias);
        }

        // 按参考值分组，收集每个参考值下的所有测量值（用于 Range 方法计算）
        Map<String, List<BigDecimal>> measByRef = new LinkedHashMap<>();
        for (MsaDataItem item : dataSourceList) {
            // Raw measured values are grouped by reference string for the Range estimate,
            // independently of parts.
            measByRef.computeIfAbsent(item.getRef(), k -> new ArrayList<>()).add(new BigDecimal(item.getMeas()));
        }

        // 构建参考值到零件号列表的映射
        Map<String, List<String>> refToParts = new LinkedHashMap<>();
        for (String part : biasByPart.keySet()) {
            String ref = partToRef.get(part);
            // Parts sharing a reference are listed together; parts A and B both at reference 10
            // make this map 10 to [A, B].
            refToParts.computeIfAbsent(ref, k -> new ArrayList<>()).add(part);
        }

        // 判断是否使用 Range 方法
        String estimateMethod = dto.getEstimateMethod();
        // Estimate method 0 selects the Range estimate; any other value, null included, uses the
        // pooled standard deviation.
        boolean useRangeMethod = "0".equals(estimateMethod);

        // 收集各组的 sigma 值用于整体偏倚计算
        List<BigDecimal> groupSigmaList = new ArrayList<>();
        // groupCount counts every reference visited, including those shown as *. groupSigmaList
        // only gets an entry where a Range sigma was computed, so under the pooled method it stays
        // empty.
        int groupCount = 0;

        // 遍历每个参考值计算偏倚
        for (BiasPointVo biasPointVo : sortBiasPointVoList) {
            String refValue = biasPointVo.getReferenceValue();

            // 获取该参考值下所有零件的偏差值
            List<String> partsForRef = refToParts.get(refValue);
            // The flat list holds the readings of every part at this reference. The per-part
            // groups built next are what the asterisk test and the pooled estimate need.
            List<BigDecimal> allBiasesForRef = new ArrayList<>();
            if (partsForRef != null) {
                for (String part : partsForRef) {
                    List<BigDecimal> partBiases = biasByPart.get(part);
                    if (partBiases != null) {
                        allBiasesForRef.addAll(partBiases);
                    }
                }
            }

            // 收集每个零件的偏差值组
            List<List<BigDecimal>> biasGroupsForRef = new ArrayList<>();
            if (partsForRef != null) {
                for (String part : partsForRef) {
                    List<BigDecimal> partBiases = biasByPart.get(part);
                    if (partBiases != null) {
                        biasGroupsForRef.add(partBiases);
                    }
                }
            }

            // 获取该参考值的所有测量值（用于 Range 方法）
            List<BigDecimal> measValuesForRef = measByRef.getOrDefault(refValue, Collections.emptyList());

            // 直接计算这些偏差values的平均值作为偏差，结果保留配置的小数位
            BigDecimal meanBias = allBiasesForRef.isEmpty() ? BigDecimal.ZERO
                    : Calc.tidyDecimal(CommonUtil.getAverage(allBiasesForRef), decimalNum, true);

            // 计算百分比偏差，结果保留配置的小数位
            BigDecimal percentBias = BigDecimal.ZERO;
            // meanBias is tidied before the percentage is derived from it, so the percentage
            // inherits that rounding.
            if (HussarUtils.isNotEmpty(dto.getProcessVariation())) {
                BigDecimal processVariation = Calc.getBigDecimal(dto.getProcessVariation());
                percentBias = Calc.tidyDecimal(MsaLinearUtil.calculatePercentBias(meanBias, processVariation), decimalNum, true);
            }

            // 检查是否应该显示星号（自由度不足）
            boolean shouldShowAsterisk = shouldShowAsteriskForPValue(allBiasesForRef, biasGroupsForRef);

            // 计算p值和 sigma
            BigDecimal pValue = null;
            // * is shown when no part at this reference has two or more readings; then no p-value
            // is computed for the row.
            if (!shouldShowAsterisk) {
                // Range takes d2 from the count of measured values at this reference and returns
                // both the p-value and the sigma reused by the average row. The pooled method uses
                // only the per-part groups.
                if (useRangeMethod) {
                    // Range 方法：计算单组 sigma 并计算自由度为 n-1 的 p值
                    BigDecimal d2 = getD2Coefficient(measValuesForRef.size());
                    MsaLinearBiasPValueResult rangeResult =
                            MsaLinearUtil.calculateBiasPValueByRangePerGroup(meanBias, measValuesForRef, d2);
                    pValue = rangeResult.getPValue();
                    groupSigmaList.add(rangeResult.getSigma());
                } else {
                    // Pooled StdDev 方法
                    pValue = MsaLinearUtil.calculateBiasPValueByStdDev(allBiasesForRef, biasGroupsForRef).getPValue();
                }
            } else {
                // 即使显示星号，也需要收集 sigma（Range 方法）
                if (useRangeMethod && !measValuesForRef.isEmpty()) {
                    // Under Range, a reference shown as * still contributes a sigma when it has
                    // values, so the average row can include its spread.
                    BigDecimal d2 = getD2Coefficient(measValuesForRef.size());
                    BigDecimal sigma = MsaLinearUtil.calculateGroupSigmaByRange(measValuesForRef, d2);
                    groupSigmaList.add(sigma);
                }
            }
            groupCount++;

            // 初始化测量偏倚VO对象，并根据条件决定是否显示星号
            MeasuringBiasVo biasVo = initMeasuringBiasVo(refValue, meanBias, percentBias, pValue,
                    shouldShowAsterisk, decimalNum, dto.getProcessVariation());

            // 创建测量偏倚VO对象并添加到列表中
            measuringBiasVoList.add(biasVo);
        }

        // 计算整体平均偏差（所有values的平均），结果保留配置的小数位
        List<BigDecimal> allBiasValues = new ArrayList<>();
        // The average row uses every reading grouped by part, so its asterisk test and pooled
        // estimate work on part groups, not reference groups.
        List<List<BigDecimal>> allBiasGroups = new ArrayList<>(biasByPart.values());
        for (List<BigDecimal> partBiases : biasByPart.values()) {
            allBiasValues.addAll(partBiases);
        }
        // Example: biases 0.2, −0.1 and 0.4 average to about 0.1667 before tidying to decimalNum.
        BigDecimal overallMeanBias = Calc.tidyDecimal(CommonUtil.getAverage(allBiasValues), decimalNum, true);

        // 计算百分比整体百分比，结果保留配置的小数位
        BigDecimal overallPercentBias = BigDecimal.ZERO;
        if (HussarUtils.isNotEmpty(dto.getProcessVariation())) {
            BigDecimal processVariation = Calc.getBigDecimal(dto.getProcessVariation());
            overallPercentBias = Calc.tidyDecimal(
                    MsaLinearUtil.calculatePercentBias(overallMeanBias, processVariation), decimalNum, true);
        }

        // 计算整体p值
        boolean shouldShowAsteriskForAverage = shouldShowAsteriskForPValue(allBiasValues, allBiasGroups);
        BigDecimal overallPValue = null;
        if (!shouldShowAsteriskForAverage) {
            // For Range the overall p-value averages the collected sigmas, using the total reading
            // count and the number of references visited.
            if (useRangeMethod) {
                // Range 方法：使用组 sigma 的平均值计算整体p值
                overallPValue = MsaLinearUtil.calculateOverallBiasPValueByRange(
                        overallMeanBias, allBiasValues.size(), groupSigmaList, groupCount).getPValue();
            } else {
                // Pooled StdDev 方法：使用总自由度计算p值
                overallPValue = MsaLinearUtil.calculateBiasPValueByStdDev(allBiasValues, allBiasGroups).getPValue();
            }
        }

        // 初始化平均记录对象（第一条记录），并根据条件决定是否显示星号
        String averageRef = LangeTransactionUtil.transactionString(LangeTransactionEnum.SPC_AVERAGE);
        // The average row is built after the loop because it needs the totals. It is inserted at
        // index 0 only after the numeric sort, because its translated label is not a number the
        // comparator could parse. The overall percentage returned below is what analysisMsaLinear
        // passes to calculateVariationPercentage.
        MeasuringBiasVo averageBiasVo = initMeasuringBiasVo(averageRef, overallMeanBias, overallPercentBias, overallPValue,
                shouldShowAsteriskForAverage, decimalNum, dto.getProcessVariation());

        // 按照参考值排序
        List<MeasuringBiasVo> sortMeasuringBiasVoList = measuringBiasVoList.stream()
                .sorted(Comparator.comparing(vo -> new BigDecimal(vo.getReferenceValue())))
                .collect(Collectors.toList());

        // 将平均记录对象添加到排序后的列表的第一项
        sortMeasuringBiasVoList.add(0, averageBiasVo);

        // 将测量偏倚数据转换为JSON字符串并设置到MsaLinear对象中
        msaLinear.setMeasuringBias(CommonUtils.toJsonArray(sortMeasuringBiasVoList));

        // 返回整体偏倚百分比
        return overallPercentBias;
    }

    /**
     * 初始化测量偏倚VO对象
     *
     * @param refValue          参考值
     * @param meanBias          平均偏差
     * @param percentBias       百分比偏差
     * @param pValue            p值
     * @param shouldShowAsterisk 是否应该显示星号
     * @param decimalNum        小数位数
     * @param processVariation  过程变异
     * @return MeasuringBiasVo 返回初始化的测量偏倚VO对象
     */
    private MeasuringBiasVo initMeasuringBiasVo(String refValue, BigDecimal meanBias, BigDecimal percentBias,
                                                BigDecimal pValue, boolean shouldShowAsterisk, int decimalNum,
                                                String processVariation) {
        // The mean bias goes into the biasLine field. The percentage is set only when a process
        // variation was given, so without one that field stays unset rather than showing 0.
        MeasuringBiasVo biasVo = new MeasuringBiasVo();
        biasVo.setReferenceValue(refValue);
        biasVo.setBiasLine(meanBias.toPlainString());

        // 设置百分比偏差（仅当有过程变异时）
        if (HussarUtils.isNotEmpty(processVariation)) {
            biasVo.setBiasPercentage(percentBias.toPlainString());
        }

        // 设置 p值：如果需要显示星号则显示 "*"，否则显示实际 p值
        if (shouldShowAsterisk) {
            biasVo.setpValue("*");
        } else {
            // The * branch covers every row for which no p-value was computed; here the computed
            // value is tidied to decimalNum.
            biasVo.setpValue(Calc.tidyDecimal(pValue, decimalNum, true).toPlainString());
        }

        return biasVo;
    }

    /**
     * 判断是否应该显示星号
     *
     * <p>当以下任一条件满足时返回true（应显示星号 *）：
     * 1. 总样本数 < 2
     * 2. 所有分组中样本数>=2的分组数量为0
     * 3. 总自由度 = 0
     *
     * <p>这些情况反映了自由度为0的情况，此时无法计算标准误差，应显示星号
     *
     * @param allBiases 所有偏差值列表
     * @param biasGroups 偏差值分组列表
     * @return 是否应该显示星号
     */
    private boolean shouldShowAsteriskForPValue(List<BigDecimal> allBiases, List<List<BigDecimal>> biasGroups) {
        // 条件1: 总样本数 < 2
        if (allBiases == null || allBiases.size() < 2) {
            // A null list or fewer than two readings cannot give a spread.
            return true;
        }

        // 条件2: 所有分组中样本数>=2的分组数量为0
        boolean hasValidGroup = false;
        // At least one group must hold two or more readings. Groups [0.1] and [0.2] have two
        // readings in total but no within-group spread, so * is shown.
        for (List<BigDecimal> group : biasGroups) {
            if (group != null && group.size() >= 2) {
                hasValidGroup = true;
                break;
            }
        }
        if (!hasValidGroup) {
            return true;
        }

        // 条件3: 总自由度 = 0
        int totalDf = 0;
        // Sums n − 1 over groups of size two or more, the degrees of freedom of the pooled
        // estimate.
        for (List<BigDecimal> group : biasGroups) {
            if (group != null && group.size() >= 2) {
                totalDf += group.size() - 1;
            }
        }
        if (totalDf == 0) {
            return true;
        }

        return false;
    }

    /**
     * 计算偏倚 p值（均值为零假设）
     * - t = mean * sqrt(N) / s_pooled
     * - df = sum(n_i - 1)
     * - p = 2 * (1 - T.DIST(t, df))
     *
     * @param allBiases 所有偏差值
     * @param biasGroups 偏差值分组
     * @return 偏倚 p值
     */
    private BigDecimal calculateBiasPValueByStdDev(List<BigDecimal> allBiases, List<List<BigDecimal>> biasGroups) {
        // Tests whether the mean bias is zero using the pooled within-group standard deviation; an
        // empty list returns 1.
        int N = allBiases.size();
        if (N == 0) {
            return BigDecimal.ONE; // 默认返回1.0（不显著）
        }

        // 计算总平均值
        BigDecimal meanBias = allBiases.stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .divide(BigDecimal.valueOf(N), MathContext.DECIMAL128);

        // 计算合并标准差
        Object[] result = calculatePooledStdDevAndDf(biasGroups);
        // The array holds the BigDecimal pooled SD at index 0 and the Integer df at index 1.
        // Example: groups [0.1, 0.3] and [0.2, 0.2, 0.5] give pooled SD ≈ 0.1633 and df 3; mean
        // 0.26 then gives t = 0.26·√5/0.1633 ≈ 3.56.
        BigDecimal pooledSD = (BigDecimal) result[0];
        int df = (Integer) result[1];

        // With no spread the test degenerates: a zero mean gives 1 and any other mean gives 0.
        if (pooledSD.compareTo(BigDecimal.ZERO) == 0) {
            // 所有值一致，但均值可能不为0
            return meanBias.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : BigDecimal.ZERO;
        }

        // 计算 t统计量: t = mean * sqrt(N) / s_pooled
        BigDecimal tStat = meanBias.multiply(
                CommonUtil.sqrt(BigDecimal.valueOf(N), MathContext.DECIMAL128),
                MathContext.DECIMAL128
        ).divide(pooledSD, MathContext.DECIMAL128);

        // 计算双尾 p值: p = 2 * (1 - T.DIST(t, df))
        return calculateTwoTailedPValue(tStat, df);
    }

    /**
     * 计算偏倚 p值和对应的 sigma（使用 Range 方法，按组计算）
     * 返回数组：[p值, sigma]
     *
     * <p>对于 Range 方法：
     * - 对于单组测量值，使用该组的标准差和 Range 方法计算 sigma：
     *   sigma = (sigma_S + sigma_R) / 2
     * - 对于该测量值，自由度 df = n - 1（单组的测量次数）
     *
     * @param meanBias 平均偏差
     * @param measValues 该组的测量值列表
     * @return BigDecimal数组，索引0为p值，索引1为sigma
     */
    private BigDecimal[] calculateBiasPValueByRangePerGroup(BigDecimal meanBias, List<BigDecimal> measValues) {
        // Returns {p, sigma}; fewer than two values give p = 1 and sigma = 0.
        int n = measValues.size();
        if (n < 2) {
            return new BigDecimal[] {BigDecimal.ONE, BigDecimal.ZERO};
        }

        // 计算该组的 sigma（标准差和 Range 方法的组合）
        BigDecimal sigma = calculateGroupSigmaByRange(meanBias, measValues);

        // A zero sigma gives p = 1 for a zero mean bias and 0 otherwise, with the zero sigma still
        // returned.
        if (sigma.compareTo(BigDecimal.ZERO) == 0) {
            BigDecimal pVal = meanBias.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : BigDecimal.ZERO;
            return new BigDecimal[] {pVal, sigma};
        }

        // 计算标准误差：SE = sigma / sqrt(n)
        BigDecimal stdError = sigma.divide(
                CommonUtil.sqrt(BigDecimal.valueOf(n), MathContext.DECIMAL128),
                MathContext.DECIMAL128
        );

        // 计算 t统计量：t = meanBias / SE
        BigDecimal tStat = meanBias.divide(stdError, MathContext.DECIMAL128);

        // 计算自由度
        int df = n - 1;

        // 计算双尾 p值
        BigDecimal pValue = calculateTwoTailedPValue(tStat, df);

        // t = meanBias·√n/sigma with df n − 1. Example: meanBias 0.2, sigma 0.1594 and n 2 give t
        // ≈ 1.774 and df 1.
        return new BigDecimal[] {pValue, sigma};
    }

    /**
     * 计算组的测量值的 sigma（标准差和 Range 方法的组合）
     *
     * <p>该方法用于计算单个组（同一参考值下的测量值）的 sigma（不确定度）
     * 使用公式：σ = (σ_S + σ_R) / 2，其中：
     * <ul>
     *   <li>σ_S 是测量值的样本标准差</li>
     *   <li>σ_R 是使用 Range 方法计算的 sigma：σ_R = (MAX - MIN) / d2</li>
     * </ul>
     *
     * @param meanBias 保留参数，波动分析不使用
     * @param measValues 该组的实际测量值列表
     * @return 该组的 sigma 值（不确定度）
     */
    private BigDecimal calculateGroupSigmaByRange(BigDecimal meanBias, List<BigDecimal> measValues) {
        // meanBias is not read; the spread comes only from the measured values, and fewer than two
        // of them give 0.
        int n = measValues.size();
        if (n < 2) {
            return BigDecimal.ZERO;
        }

        // 计算测量值的均值用于波动分析
        BigDecimal sumMeas = measValues.stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        BigDecimal meanMeas = sumMeas.divide(BigDecimal.valueOf(n), MathContext.DECIMAL128);

        // 标准差方法：σ_S = 样本标准差
        // 计算样本方差：S² = Σ(x_i - meanMeas)² / (n-1)
        BigDecimal sumSq = BigDecimal.ZERO;
        for (BigDecimal v : measValues) {
            BigDecimal dev = v.subtract(meanMeas);
            sumSq = sumSq.add(dev.multiply(dev));
        }
        // Example: 10.1 and 10.3 have mean 10.2 and squared deviations summing to 0.02, so sigma_S
        // = √(0.02/1) ≈ 0.1414.
        BigDecimal sigmaS = CommonUtil.sqrt(
                sumSq.divide(BigDecimal.valueOf(n - 1), MathContext.DECIMAL128),
                MathContext.DECIMAL128
        );

        // Range 方法：σ_R = (MAX - MIN) / d2coefficient
        BigDecimal max = measValues.stream().max(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        BigDecimal min = measValues.stream().min(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        BigDecimal range = max.subtract(min);

        BigDecimal d2 = getD2Coefficient(n);
        // With range 0.2 and a table d2 of 1.128, sigma_R ≈ 0.1773, and the average of the two
        // sigmas is about 0.1594.
        BigDecimal sigmaR = range.divide(d2, MathContext.DECIMAL128);

        // 组的 sigma = (sigmaS + sigmaR) / 2
        return sigmaS.add(sigmaR).divide(new BigDecimal("2"), MathContext.DECIMAL128);
    }

    /**
     * 基于各组平均 sigma 计算偏倚 p值（用于平均行）
     *
     * <p>对于平均行：
     * <ul>
     *   <li>平均 sigma = (各组 sigma 的和) / (参与计算的组数)</li>
     *   <li>标准误差 = 平均 sigma / √(参与计算的测量总次数)</li>
     *   <li>t统计量 = 平均偏倚 / 标准误差</li>
     *   <li>自由度 df = (参与计算的测量总次数) - (参与计算的组数)</li>
     * </ul>
     *
     * @param overallMeanBias 总体平均偏倚
     * @param totalN 总的测量值数量（参与计算的）
     * @param groupSigmaList 各组的 sigma 值列表
     * @param groupCount 参与计算的组数
     * @return 偏倚 p值
     */
    private BigDecimal calculateOverallBiasPValueByRange(BigDecimal overallMeanBias, int totalN,
                                                         List<BigDecimal> groupSigmaList, int groupCount) {
        // No sigmas, or no more readings than groups, leaves no degrees of freedom, so 1 is
        // returned.
        if (groupSigmaList.isEmpty() || totalN <= groupCount) {
            return BigDecimal.ONE;
        }

        // 计算各组 sigma 的平均
        BigDecimal sumSigma = groupSigmaList.stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // Example: sigmas 0.15 and 0.25 average to 0.2. With 6 readings SE = 0.2/√6 ≈ 0.0816, and
        // with 2 groups df is 4.
        BigDecimal avgSigma = sumSigma.divide(BigDecimal.valueOf(groupSigmaList.size()), MathContext.DECIMAL128);

        // A zero average sigma gives p = 1 for a zero mean bias and 0 otherwise.
        if (avgSigma.compareTo(BigDecimal.ZERO) == 0) {
            return overallMeanBias.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : BigDecimal.ZERO;
        }

        // 标准误差 = 平均 sigma / √(参与计算的测量总次数)
        BigDecimal stdError = avgSigma.divide(
                CommonUtil.sqrt(BigDecimal.valueOf(totalN), MathContext.DECIMAL128),
                MathContext.DECIMAL128
        );

        // t统计量 = 平均偏倚 / 标准误差
        BigDecimal tStat = overallMeanBias.divide(stdError, MathContext.DECIMAL128);

        // 自由度 = 参与计算的测量总次数 - 参与计算的组数
        int df = totalN - groupCount;

        // 计算双尾 p值
        return calculateTwoTailedPValue(tStat, df);
    }

    /**
     * 通过各组的波动范围计算合并标准差（使用 Range 方法）
     * <p>公式：S = (Σ R_i / g) / d2
     * 其中：g是测量次数大于1的组数，R_i是第i组的波动范围（MAX - MIN）
     *
     * @param biasGroups 偏差值分组
     * @return 合并标准差和自由度
     */
    private Object[] calculatePooledStdDevByRange(List<List<BigDecimal>> biasGroups) {
        // 收集所有组的波动范围（MAX - MIN）
        List<BigDecimal> ranges = new ArrayList<>();
        // Groups of one or zero readings are skipped. sampleSize comes from the first remaining
        // group, and the chosen constant is based on that single size.
        int sampleSize = 0;
        int totalDf = 0;

        for (List<BigDecimal> biases : biasGroups) {
            int n = biases.size();
            if (n <= 1) {
                continue; // 跳过单次或零次测量
            }

            // 记录样本大小（取第一个有效组的样本大小）
            if (sampleSize == 0) {
                sampleSize = n;
            }

            // 计算该组偏差值的波动范围
            BigDecimal max = biases.stream().max(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
            BigDecimal min = biases.stream().min(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
            BigDecimal range = max.subtract(min);
            ranges.add(range);

            // 累计自由度
            totalDf += (n - 1);
        }

        if (ranges.isEmpty() || totalDf == 0) {
            // With no usable group, the SD and df are both returned as zero.
            return new Object[] {BigDecimal.ZERO, 0};
        }

        // 计算平均波动范围
        int g = ranges.size(); // 组数
        // Example: ranges 0.2 and 0.3 average to 0.25, which is then divided by the chosen
        // constant.
        BigDecimal avgRange = ranges.stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .divide(BigDecimal.valueOf(g), MathContext.DECIMAL128);

        // 如果只有一个组，使用单组系数；如果有多个组，使用组修正系数 d2Star
        BigDecimal d2Coefficient;
        // One group uses the plain d2 for its size. Two to 20 groups of size 2 to 20 use the d2*
        // value for (g, size), and more than 20 such groups use the size-only value. Anything else
        // falls back to plain d2.
        if (g == 1) {
            // 单组的情况下，使用单组的 d2 系数
            d2Coefficient = getD2Coefficient(sampleSize);
        } else if (g <= 20 && sampleSize >= 2 && sampleSize <= 20) {
            // 多个组（g <= 20）：从 GageRrCrossingUtil 查得 d2Star
            d2Coefficient = GageRrCrossingUtil.getD2Star(g, sampleSize);
        } else if (g > 20 && sampleSize >= 2 && sampleSize <= 20) {
            // 组数 > 20
            d2Coefficient = GageRrCrossingUtil.getD2StarForGt15(sampleSize);
        } else {
            // 其他情况：使用常规 d2 系数
            d2Coefficient = getD2Coefficient(sampleSize);
        }

        // 偏差 = 平均波动范围 / d2Star
        BigDecimal pooledSD = avgRange.divide(d2Coefficient, MathContext.DECIMAL128);

        // The df is Σ(n − 1) over the counted groups, the same as in the pooled standard
        // deviation.
        return new Object[] {pooledSD, totalDf};
    }

    /**
     * 获取 d2 系数（用于 Range 方法计算）
     * 通过 range 近似计算标准差时需要除以 d2，d2 是样本大小的函数，从控制系数表中查询
     *
     * @param sampleSize 样本大小
     * @return d2 系数
     */
    private BigDecimal getD2Coefficient(int sampleSize) {
        // Sizes below 2 use the n = 2 constant, sizes above 25 are integrated numerically, and
        // sizes 2 to 25 are read from the coefficient table.
        if (sampleSize < 2) {
            return new BigDecimal("1.128"); // 默认使用 n=2 的值
        }

        // 对于大样本大小（> 25），使用近似公式
        if (sampleSize > 25) {
            // 数值积分：d2 = ∫(1 - Φ(x)^n - (1 - Φ(x))^n)dx
            return computeD2(sampleSize);
        }
        // Fetches the row whose subgroup size equals sampleSize and parses its centre-line d2
        // text.
        ControlCoefficient coefficient =  controlCoefficientService.getOne(new LambdaQueryWrapper<ControlCoefficient>().eq(ControlCoefficient::getSubgroupSize, sampleSize));
        return Calc.getBigDecimal(coefficient.getCenterLineD2());
    }

    /**
     * 通过数值积分计算 d2 系数（正态样本极差的期望值）
     *
     * @param n 样本大小
     * @return d2 系数
     */
    private static BigDecimal computeD2(int n) {
        // d2 is the expected range of n standard normal values, ∫(1 − Φ(x)^n − (1 − Φ(x))^n)dx. A
        // rectangle sum with step 0.001 over [−10, 10] approximates it from about 20001
        // evaluations, with both tails negligible; for n = 2 the exact value is 2/√π ≈ 1.128.
        NormalDistribution normal = new NormalDistribution();
        double step = 0.001;
        double sum = 0.0;
        for (double x = -10.0; x <= 10.0; x += step) {
            double p = normal.cumulativeProbability(x);
            sum += 1.0 - Math.pow(p, n) - Math.pow(1.0 - p, n);
        }
        // The double sum is converted at DECIMAL128 precision, so it keeps the floating-point
        // error of the summation.
        return new BigDecimal(sum * step, MathContext.DECIMAL128);
    }

    /**
     * 计算各组的方差并返回合并标准差
     * pooled_sd：sqrt(所有组的离差平方和 / df)
     * df：所有组的（n-1）的和
     *
     * @param biasGroups 偏差值分组
     * @return 合并标准差和自由度
     */
    private Object[] calculatePooledStdDevAndDf(List<List<BigDecimal>> biasGroups) {
        // Example: [0.1, 0.3] has mean 0.2 and SS 0.02, and [0.2, 0.2, 0.5] has mean 0.3 and SS
        // 0.06. The total SS is 0.08 with df 3, so the pooled SD is √(0.08/3) ≈ 0.1633.
        BigDecimal totalSS = BigDecimal.ZERO;
        int totalDf = 0;

        for (List<BigDecimal> biases : biasGroups) {
            int n = biases.size();
            if (n <= 1) continue; // 跳过单次或零次测量

            // 计算该组的均值
            BigDecimal groupMean = biases.stream()
                    .reduce(BigDecimal.ZERO, BigDecimal::add)
                    .divide(BigDecimal.valueOf(n), MathContext.DECIMAL128);

            // 计算该组的总平方和
            BigDecimal ss = biases.stream()
                    .map(x -> x.subtract(groupMean, MathContext.DECIMAL128).pow(2))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            totalSS = totalSS.add(ss, MathContext.DECIMAL128);
            totalDf += (n - 1);
        }

        // Without a group of two or more readings, df is 0 and the SD is returned as 0.
        BigDecimal pooledSD = totalDf > 0
                ? CommonUtil.sqrt(totalSS.divide(BigDecimal.valueOf(totalDf), MathContext.DECIMAL128), MathContext.DECIMAL128)
                : BigDecimal.ZERO;

        return new Object[] {pooledSD, totalDf};
    }

    /**
     * 计算双尾 p值
     * <p>p = 2 * (1 - T.DIST(|t|, df))
     * 即双侧概率：|t|值和-|t|值处的概率累加
     *
     * @param tStatistic t统计量
     * @param df 自由度
     * @return 双尾 p值
     */
    private BigDecimal calculateTwoTailedPValue(BigDecimal tStatistic, int df) {
        // A df below 1, or t exactly 0, returns 1 without building a distribution.
        if (df < 1) {
            return BigDecimal.ONE;
        }

        if (tStatistic.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ONE; // t = 0，p = 1
        }

        // 使用标准 t分布 CDF 公式计算双尾 p值
        // p = 2 * (1 - CDF(|t|, df))

        double tAbs = Math.abs(tStatistic.doubleValue());

        // Using Apache Commons Math for t-distribution
        TDistribution tDist = new TDistribution(df);
        // |t| makes the sign irrelevant; t = ±2.228 with df 10 gives p ≈ 0.05.
        double pValue = 2.0 * (1.0 - tDist.cumulativeProbability(tAbs));

        // new BigDecimal(double) takes the exact binary value, rounded to 34 digits by DECIMAL128.
        return new BigDecimal(pValue, MathContext.DECIMAL128);
    }

    /**
     * 计算变异百分比
     *
     * @param msaLinear     MsaLinear对象
     * @param biasPercentage 偏倚百分比
     */
    private void calculateVariationPercentage(BigDecimal biasPercentage, MsaLinear msaLinear) {
        // 创建线变化值和偏倚变化值的坐标对象
        CoordinateVo line = new CoordinateVo(LangeTransactionUtil.transactionString(LangeTransactionEnum.SPC_LINEAR), msaLinear.getLinePercentage());
        // Pairs the linearity percentage already on msaLinear with the overall bias percentage.
        // The caller's conditions mean calculateLineMeasuring has run with a process variation, so
        // that string is set.
        CoordinateVo bias = new CoordinateVo(LangeTransactionUtil.transactionString(LangeTransactionEnum.SPC_BIAS), biasPercentage.toPlainString());

        // 创建变异百分比VO对象
        VariationPercentageVo variationPercentageVo = new VariationPercentageVo(line, bias);
        // Stored as one JSON object holding the two labelled values.
        msaLinear.setVariationPercentage(JSON.toJSONString(variationPercentageVo));
    }

    /**
     * 计算回归的标准误 S
     *
     * @param dataSourceList 数据列表 (List<MsaDataItem>)，包含参考值(ref)和测量值(meas)
     * @param slope          回归斜率
     * @param intercept      回归截距
     * @param decimalNum     取舍小数位
     * @return 回归标准误 S
     */
    public static BigDecimal calculateS(List<MsaDataItem> dataSourceList, BigDecimal slope,
                                        BigDecimal intercept, int decimalNum) {
        // Computes S from bias residuals around the fitted line, caching one prediction per
        // distinct reference string. Unparsable references or measurements are skipped, and three
        // or fewer counted readings throw ArithmeticException.
        if (dataSourceList == null || dataSourceList.isEmpty()) {
            throw new IllegalArgumentException("数据列表不能为空");
        }

        // 设置计算精度
        MathContext mc = new MathContext(decimalNum + 8, RoundingMode.HALF_UP);

        // --- 1. 预处理回归预测值 ---
        // 为了高效访问，先计算并缓存每个唯一参考值 x_i 对应的预测偏差 ŷ_i
        Map<String, BigDecimal> regressionPredictions = new HashMap<>();
        Set<String> referenceValues = new HashSet<>();

        // Every step up to the variance uses decimalNum + 8 digits with HALF_UP; only the final
        // square root uses DECIMAL128.
        for (MsaDataItem item : dataSourceList) {
            String ref = item.getRef();
            referenceValues.add(ref);

            // 如果预测值还没计算过，就计算并缓存
            if (!regressionPredictions.containsKey(ref)) {
                try {
                    BigDecimal x = new BigDecimal(ref);
                    // ŷ = slope * x + intercept
                    BigDecimal yPredicted = intercept.add(slope.multiply(x, mc), mc);
                    // A reference that fails to parse gets no cached prediction.
                    regressionPredictions.put(ref, yPredicted);
                } catch (Exception e) {
                    // 忽略无法解析的参考值
                }
            }
        }

        // --- 2. 计算残差平方和 (SSE) ---
        // SSE = Σ_i Σ_j (y_ij - ŷ_i)²
        BigDecimal numerator = BigDecimal.ZERO;
        int totalMeasurements = 0;

        for (MsaDataItem item : dataSourceList) {
            try {
                BigDecimal meas = new BigDecimal(item.getMeas());
                BigDecimal ref = new BigDecimal(item.getRef());
                String refStr = item.getRef();

                // a. 计算每次测量的偏差 y_ij
                BigDecimal y_ij = meas.subtract(ref, mc);

                // b. 获取对应回归线上的预测偏差 ŷ_i
                BigDecimal y_hat_i = regressionPredictions.get(refStr);
                if (y_hat_i == null) continue; // 理论上不会发生

                // c. 单次残差 (residual)
                BigDecimal residual = y_ij.subtract(y_hat_i, mc);

                // d. 残差平方
                BigDecimal squaredResidual = residual.multiply(residual, mc);

                // e. 累加到分子
                numerator = numerator.add(squaredResidual, mc);

                // A reading is counted only after its squared residual is added, so skipped rows
                // do not enlarge the divisor.
                totalMeasurements++; // 统计总测量次数
            } catch (Exception e) {
                // 忽略无效数据
            }
        }

        // --- 3. 计算分母 (n_total - 2) ---
        if (totalMeasurements <= 2) {
            throw new ArithmeticException("总测量次数必须大于2");
        }
        // The divisor n − 2 matches the two fitted parameters. With 5 readings and SSE 0.009, s² =
        // 0.003 and S ≈ 0.0548.
        BigDecimal denominator = new BigDecimal(totalMeasurements - 2);

        // --- 4. 计算方差 s² = SSE / (n_total - 2) ---
        if (denominator.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO.setScale(decimalNum, RoundingMode.HALF_UP);
        }
        BigDecimal variance = numerator.divide(denominator, mc);

        // --- 5. 开平方得标准误 S ---
        // S = √s²
        return CommonUtil.sqrt(variance, MathContext.DECIMAL128);
    }

    /**
     * 计算回归的 R²
     * 公式: R² = Σ_i[ (ŷ_i - ȳ)² * m_i ] / Σ_i Σ_j (y_ij - ȳ)²
     *
     * @param dataSourceList 原始测量数据列表
     * @param slope          回归斜率 b
     * @param intercept      回归截距 c
     * @param decimalNum     保留小数位数
     * @return R² 值 (范围 0 到 1)
     */
    public static BigDecimal calculateRSquared(List<MsaDataItem> dataSourceList,
                                               BigDecimal slope, BigDecimal intercept,
                                               int decimalNum) {
        // 参数校验
        if (dataSourceList == null || dataSourceList.isEmpty()) {
            // A null or empty list returns zero at decimalNum scale; every step below works at
            // decimalNum + 8 digits.
            return BigDecimal.ZERO.setScale(decimalNum, RoundingMode.HALF_UP);
        }

        // 设置计算上下文，保留足够中间精度
        MathContext mc = new MathContext(decimalNum + 8, RoundingMode.HALF_UP);

        // --- 1. 数据准备 ---
        // 按参考值分组：Map<参考值, List<该参考值下的测量项>>
        Map<String, List<MsaDataItem>> itemsByRef = dataSourceList.stream()
                .collect(Collectors.groupingBy(MsaDataItem::getRef));

        // 参考值分组的数量
        itemsByRef.size();

        // --- 2. 计算总平均偏差 ȳ (grand_mean) ---
        // ȳ = Σ_i Σ_j (y_ij) / Σ_i m_i
        // 其中 y_ij = meas_ij - ref_i (原始偏差)
        BigDecimal totalSum = BigDecimal.ZERO;
        // The grand mean covers every parsable reading; with biases 0.1, 0.2 and 0.4 it is 0.2333…
        int totalCount = 0;

        for (List<MsaDataItem> items : itemsByRef.values()) {
            for (MsaDataItem item : items) {
                try {
                    BigDecimal meas = new BigDecimal(item.getMeas());
                    BigDecimal ref = new BigDecimal(item.getRef());
                    BigDecimal bias = meas.subtract(ref, mc); // 原始偏差
                    totalSum = totalSum.add(bias, mc);
                    totalCount++;
                } catch (Exception e) {
                    // 忽略无效数据
                }
            }
        }

        if (totalCount == 0) {
            return BigDecimal.ZERO.setScale(decimalNum, RoundingMode.HALF_UP);
        }

        // The grand mean keeps the working precision before the squares are taken. Each predicted
        // value does the same, so only the final R² is rounded to decimalNum.
        BigDecimal meanY = totalSum.divide(new BigDecimal(totalCount), mc);

        // --- 3. 计算回归平方和 SSR ---
        BigDecimal numerator = BigDecimal.ZERO;
        // SSR sums, per reference, the squared distance of its fitted value from the grand mean
        // times its reading count m_i. Every reading at a reference shares one fitted value, so
        // this equals summing it per reading.
        for (Map.Entry<String, List<MsaDataItem>> entry : itemsByRef.entrySet()) {
            String ref = entry.getKey();
            List<MsaDataItem> items = entry.getValue();
            int m_i = items.size(); // m_i: 第i个参考值的测量次数

            try {
                BigDecimal x = new BigDecimal(ref);

                // yHat_i 是第 i 个参考值的回归预测偏差
                // 公式: ŷ_i = b * x_i + c
                BigDecimal yHat_i = intercept.add(slope.multiply(x, mc), mc);

                // (ŷ_i - ȳ)²
                BigDecimal deviation = yHat_i.subtract(meanY, mc);
                BigDecimal squaredDeviation = deviation.multiply(deviation, mc);

                // Σ_i [ (ŷ_i - ȳ)² * m_i ]
                BigDecimal term = squaredDeviation.multiply(new BigDecimal(m_i), mc);
                // In the example the fitted values 0.0833, 0.2333 and 0.3833 give SSR = 0.0225 + 0
                // + 0.0225 = 0.045.
                numerator = numerator.add(term, mc);

            } catch (Exception e) {
                // 忽略无效参考值
            }
        }

        // --- 4. 计算总平方和 SST (分母) ---
        // SST = Σ_i Σ_j (y_ij - ȳ)²
        BigDecimal denominator = BigDecimal.ZERO;
        // SST is the squared deviation of each reading's bias from the grand mean; in the example
        // it is about 0.04667.
        for (List<MsaDataItem> items : itemsByRef.values()) {
            for (MsaDataItem item : items) {
                try {
                    BigDecimal meas = new BigDecimal(item.getMeas());
                    BigDecimal ref = new BigDecimal(item.getRef());
                    BigDecimal y_ij = meas.subtract(ref, mc); // 原始偏差

                    // (y_ij - ȳ)²
                    BigDecimal deviation = y_ij.subtract(meanY, mc);
                    BigDecimal squaredDeviation = deviation.multiply(deviation, mc);

                    // 累加
                    denominator = denominator.add(squaredDeviation, mc);
                } catch (Exception e) {
                    // 忽略无效数据
                }
            }
        }

        // A zero SST, where every bias is equal, returns zero. Otherwise R² = SSR/SST is rounded
        // to decimalNum and clamped into [0, 1]; the example gives 0.045/0.04667 ≈ 0.9643.
        if (denominator.compareTo(BigDecimal.ZERO) == 0) {
            // 总平方和为0时无法计算R²，为避免除零错误，返回0
            return BigDecimal.ZERO.setScale(decimalNum, RoundingMode.HALF_UP);
        }

        // --- 5. 计算 R² ---
        BigDecimal rSquared = numerator.divide(denominator, mc)
                .setScale(decimalNum, RoundingMode.HALF_UP);

        // --- 6. 结果后处理 ---
        // 将结果限制在 [0,1] 区间内
        return rSquared.max(BigDecimal.ZERO).min(BigDecimal.ONE);
    }
}
