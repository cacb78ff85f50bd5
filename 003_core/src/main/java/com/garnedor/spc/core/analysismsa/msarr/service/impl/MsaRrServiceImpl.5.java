package com.garnedor.spc.core.analysismsa.msarr.service.impl;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;
import com.garnedor.spc.core.analysismsa.datasource.model.MsaDataSource;
import com.garnedor.spc.core.analysismsa.datasource.vo.MsaDataItem;
import com.garnedor.spc.core.analysismsa.msarr.dao.MsaRrMapper;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrTwoWayAnovaDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrVcParamDto;
import com.garnedor.spc.core.analysismsa.msarr.model.MsaRr;
import com.garnedor.spc.core.analysismsa.msarr.service.IMsaRrService;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.instrument.VarianceUtil;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrAnovaMeasurement;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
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
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class MsaRrServiceImpl extends ServiceImpl<MsaRrMapper, MsaRr> implements IMsaRrService {

    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;

    /**
     * 双因子方差分析
     */
    private MsaRrVcParamDto twoWayAnovaAnalysis(String isExistExcludeTwoWayAnova, List<MsaDataItem> msaDataItem, List<String> headers, int decimalNum, MsaRr msaRr) {
        // 初始化分析结果对象
        List<MsaRrTwoWayAnovaDto> msaRrTwoWayAnovaDtos = new ArrayList<>();
        Map<String, BigDecimal> operatorMeanMap = new HashMap<>();

        // 1. 按零件和检验员分组获取数据
        Map<List<String>, List<MsaDataItem>> partOperatorGroups = groupByPartAndOperator(msaDataItem);
        Map<List<String>, BigDecimal> partOperatorMeanMap = calculatePartOperatorMeanMap(partOperatorGroups);

        // 2. 获取基本统计量
        int trialCount = partOperatorGroups.values().iterator().next().size(); // 每个交互格子的观察值个数
        // 自由度计算
        int operatorCount;
        int partCount;
        int dfOperator = 1;
        BigDecimal grandMean;
        Map<String, BigDecimal> partMeanMap;

        // Any value other than "2" runs the crossed part-by-operator analysis. "2" runs a
        // one-factor analysis on parts only, with the operator count fixed at 1.
        if (!"2".equals(isExistExcludeTwoWayAnova)) {
            Map<String, List<MsaDataItem>> partGroups = groupByPart(msaDataItem);
            Map<String, List<MsaDataItem>> operatorGroups = groupByOperator(msaDataItem);

            grandMean = calculateGrandMean(msaDataItem);

            partMeanMap = calculatePartMeanMap(partGroups);
            operatorMeanMap = calculateOperatorMeanMap(operatorGroups);

            partCount = partGroups.size();
            operatorCount = operatorGroups.size();

            // 只有双因子分析才需要操作员自由度
            dfOperator = operatorCount - 1;
        } else {
            Map<String, List<MsaDataItem>> partGroups = groupByPart(msaDataItem);

            grandMean = calculateGrandMean(msaDataItem);

            partMeanMap = calculatePartMeanMap(partGroups);

            partCount = partGroups.size();
            // With one operator, dfPartOperator below becomes 0. This is why the operator and
            // interaction mean squares are computed only in the two-factor branch.
            operatorCount = 1;
        }


        // Example: 10 parts, 3 operators and 2 trials give dfPart 9, dfOperator 2, dfPartOperator
        // 18, dfRepeatability 30 and dfTotal 59, and 9 + 2 + 18 + 30 = 59.
        int dfPart = partCount - 1;
        int dfPartOperator = (partCount - 1) * (operatorCount - 1);
        int dfRepeatability = (partCount * operatorCount) * (trialCount - 1);
        int dfTotal = partCount * operatorCount * trialCount - 1;

        // 3. 计算各项平方和
        BigDecimal ssPart = calculateSsPart(partMeanMap, grandMean, operatorCount, trialCount, decimalNum);

        BigDecimal ssTotal = calculateSsTotal(msaDataItem, grandMean, decimalNum);

        BigDecimal ssRepeatability = calculateSsRepeatability(msaDataItem, partOperatorMeanMap, decimalNum);


        BigDecimal ssOperator = null;
        BigDecimal ssPartOperator = null;
        if (!"2".equals(isExistExcludeTwoWayAnova)) {
            ssOperator = calculateSsOperator(operatorMeanMap, grandMean, partCount, trialCount, decimalNum);
            // The interaction sum of squares is the remainder after the part, operator and
            // repeatability sums. It therefore absorbs any difference left by how those sums were
            // rounded.
            ssPartOperator = ssTotal.subtract(ssPart).subtract(ssOperator).subtract(ssRepeatability);
        }


        // A MathContext is required because BigDecimal.divide without one throws on
        // non-terminating quotients such as 1/3. A single part makes dfPart 0, and this division
        // then throws ArithmeticException.
        BigDecimal msPart = ssPart.divide(BigDecimal.valueOf(dfPart), MathContext.DECIMAL128);

        BigDecimal msOperator = null;
        BigDecimal msPartOperator = null;
        if (!"2".equals(isExistExcludeTwoWayAnova)) {
            msOperator = ssOperator.divide(BigDecimal.valueOf(dfOperator), MathContext.DECIMAL128);
            msPartOperator = ssPartOperator.divide(BigDecimal.valueOf(dfPartOperator), MathContext.DECIMAL128);
        }

        BigDecimal msRepeatability = ssRepeatability.divide(BigDecimal.valueOf(dfRepeatability), MathContext.DECIMAL128);

        // 6. 计算F值
        BigDecimal fPart = null;
        BigDecimal fOperator = null;
        BigDecimal fPartOperator = null;

        if (!"2".equals(isExistExcludeTwoWayAnova)) {
            // In the crossed model, part and operator are tested against the interaction mean
            // square, and only the interaction is tested against repeatability.
            fPart = Calc.tidyDecimal(msPart.divide(msPartOperator, MathContext.DECIMAL128), decimalNum, true);
            fOperator = Calc.tidyDecimal(msOperator.divide(msPartOperator, MathContext.DECIMAL128), decimalNum, true);
            fPartOperator = Calc.tidyDecimal(msPartOperator.divide(msRepeatability, MathContext.DECIMAL128), decimalNum, true);
        } else {
            // Without operators there is no interaction term, so parts are tested directly against
            // repeatability.
            fPart = Calc.tidyDecimal(msPart.divide(msRepeatability, MathContext.DECIMAL128), decimalNum, true);
        }

        // 7. 计算P值
        BigDecimal pPart = null;
        BigDecimal pOperator = null;
        BigDecimal pPartOperator = null;

        if (!"2".equals(isExistExcludeTwoWayAnova)) {
            pOperator = Calc.tidyDecimal(VarianceUtil.fdist(fOperator, dfOperator, dfPartOperator), decimalNum, true);
            pPartOperator = Calc.tidyDecimal(VarianceUtil.fdist(fPartOperator, dfPartOperator, dfRepeatability), decimalNum, true);
            // The denominator degrees of freedom must match the mean square used as the F
            // denominator above: dfPartOperator here and dfRepeatability in the one-factor branch.
            pPart = Calc.tidyDecimal(VarianceUtil.fdist(fPart, dfPart, dfPartOperator), decimalNum, true);
        } else {
            pPart = Calc.tidyDecimal(VarianceUtil.fdist(fPart, dfPart, dfRepeatability), decimalNum, true);
        }

        // 8. 构建双因子方差分析表
        msaRrTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto(headers.get(0),
                dfPart,
                Calc.tidyDecimal(ssPart, decimalNum, true).toPlainString(),
                Calc.tidyDecimal(msPart, decimalNum, true).toPlainString(),
                fPart.toPlainString(),
                pPart.toPlainString()));
        if (!"2".equals(isExistExcludeTwoWayAnova)) {
            msaRrTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto(headers.get(1),
                    dfOperator,
                    Calc.tidyDecimal(ssOperator, decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(msOperator, decimalNum, true).toPlainString(),
                    fOperator.toPlainString(),
                    pOperator.toPlainString()));
            msaRrTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto(headers.get(0) + "*" + headers.get(1),
                    dfPartOperator,
                    Calc.tidyDecimal(ssPartOperator, decimalNum, true).toPlainString(),
                    Calc.tidyDecimal(msPartOperator, decimalNum, true).toPlainString(),
                    fPartOperator.toPlainString(),
                    pPartOperator.toPlainString()));
        }


        msaRrTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto("spc.repeatability",
                dfRepeatability,
                Calc.tidyDecimal(ssRepeatability, decimalNum, true).toPlainString(),
                Calc.tidyDecimal(msRepeatability, decimalNum, true).toPlainString(),
                null, null));

        msaRrTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto("spc.total",
                dfTotal,
                Calc.tidyDecimal(ssTotal, decimalNum, true).toPlainString(),
                null, null, null));
        // The same row list is stored in the two-factor or one-factor column according to the
        // mode.
        if (!"2".equals(isExistExcludeTwoWayAnova)) {
            msaRr.setTwoWayAnova(JSONObject.toJSONString(msaRrTwoWayAnovaDtos));
        } else {
            msaRr.setSingleWayAnova(JSONObject.toJSONString(msaRrTwoWayAnovaDtos));
        }

        // 创建返回对象
        MsaRrVcParamDto msaRrVcParamDto = new MsaRrVcParamDto();
        msaRrVcParamDto.setMsPart(msPart);                           // 零件均方
        msaRrVcParamDto.setMsOperator(msOperator);                       // 检验员均方
        msaRrVcParamDto.setMsPartOperator(msPartOperator);                   // 零件×检验员交互均方
        msaRrVcParamDto.setMsRepeatability(msRepeatability);               // 重复性均方
        msaRrVcParamDto.setPartCount(partCount);                       // 零件数
        msaRrVcParamDto.setOperatorCount(operatorCount);                   // 检验员数
        msaRrVcParamDto.setRowCount(trialCount);                       // 观察值个数
        // In one-factor mode the operator and interaction mean squares and pPartOperator stay
        // null, so consumers must handle null.
        msaRrVcParamDto.setpPartOperator(pPartOperator);
        msaRrVcParamDto.setPartDf(dfPart);
        msaRrVcParamDto.setOperatorDf(dfOperator);
        msaRrVcParamDto.setInteractionDf(dfPartOperator);
        msaRrVcParamDto.setRepeatabilityDf(dfRepeatability);

        return msaRrVcParamDto;
    }

    @Override
    public void downLoadMsaRrTemplate(HttpServletResponse response) {
        ExcelImportUtils.downloadExcelTemplate(response,
                LangeTransactionEnum.MSA_RR_IMPORT_TEMPLATE,
                LangeTransactionEnum.MSA_RR_IMPORT_TEMPLATE_MESSAGE);
    }

    @Override
    @HussarTransactional
    public ApiResponse<Long> msaRrImportExcel(MultipartFile file) {
        // An absent file is rejected before any parsing starts.
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        List<MsaDataItem> dataSourceList = new ArrayList<>();
        MsaDataSource msaDataSource = new MsaDataSource();
        try (InputStream is = file.getInputStream()) {
            Workbook workbook = WorkbookFactory.create(is);

            // Only the first sheet is read. Row index 1 holds the headers, and data starts at row
            // index 2.
            Sheet sheet = workbook.getSheetAt(0);

            // 校验Excel列格式
            ExcelImportUtils.validateExcelColumnFormats(
                    sheet, 2,
                    NumberValidationMode.ANY_NUMBER, 2
            );

            // 检查表头
            String partNameHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(0)).trim();
            if (HussarUtils.isEmpty(partNameHeader)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }

            String operatorHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(1)).trim();
            if (HussarUtils.isEmpty(partNameHeader)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }

            String measuredValueHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(2)).trim();
            List<String> headerList = new ArrayList<>();
            headerList.add(partNameHeader);
            headerList.add(operatorHeader);
            headerList.add(measuredValueHeader);

            // 遍历数据行（从 idx=2 开始，idx=1 是表头行）
            for (int i = 2; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                if (row == null) {
                    // 空行，跳过
                    continue;
                }


                // 第一列：零件（必填）
                Cell partNameCell = row.getCell(0);


                // A row with no part name is skipped entirely, whatever its other cells hold.
                String partNameStr = ExcelImportUtils.getCellStringValue(partNameCell).trim();
                if (HussarUtils.isEmpty(partNameStr)) {
                    // 零件名称为空，跳过该行
                    continue;
                }


                // 第二列：操作员（可选）
                Cell operatorCell = row.getCell(1);
                String operatorStr = ExcelImportUtils.getCellStringValue(operatorCell).trim();
                // A missing operator is stored as an empty string, not null. The grouping
                // collectors used later reject null keys.
                if (HussarUtils.isEmpty(operatorStr)) {
                    operatorStr = "";
                }

                // 第三列：测量值
                Cell valueCell = row.getCell(2);
                String valueStr = ExcelImportUtils.getCellStringValue(valueCell).trim();
                BigDecimal valueData = null;
                if (HussarUtils.isNotEmpty(valueStr)) {
                    // A value cell that is not a number throws NumberFormatException here. The
                    // generic catch below reports it as IMPORT_FAILED with the parser message.
                    valueData = new BigDecimal(valueStr.trim());
                }

                // A row with an empty value is dropped without error.
                if (valueData != null) {
                    MsaDataItem dataSource = new MsaDataItem(partNameStr, operatorStr, valueData.toPlainString(), null, null);
                    dataSourceList.add(dataSource);
                }
            }

            // This fails when no row has both a part and a value, which also keeps later
            // first-group lookups from running on an empty map.
            if (dataSourceList.isEmpty()) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.NO_VALID_ANALYSIS_DATA));
            }

            // 当有第二列（交叉数据）时校验
            boolean isWithOperator = checkIsWithOperator(dataSourceList);
            if (isWithOperator) {
                checkDataRepeat(dataSourceList);
            }

            // 存储表头和数据
            msaDataSource.setMsaDataHeader(JSONObject.toJSONString(headerList));
            msaDataSource.setMsaDataItem(JSONObject.toJSONString(dataSourceList));
        } catch (HussarException he) {
            // HussarException全局异常处理器会处理
            throw he;
        } catch (Exception e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }

        // The file is uploaded only after the whole sheet has parsed and validated.
        AttachmentManagerModelApiVo attachment = uploadFile(file);

        // The attachment id is returned to the caller and is the only handle to this cached data
        // source. The entry is stored with an expiry argument of 7200.
        String cacheKey = "oneMsaRrCrossingImport" + attachment.getId();
        DefaultCacheUtil.put(cacheKey, msaDataSource, 7200L);

        return ApiResponse.success(attachment.getId());
    }

    /**
     * 交叉数据校验：
     * 1. 交叉数据每对组合数量应相等；
     * 2. 交叉数量最少为2。
     */
    private static void checkDataRepeat(List<MsaDataItem> dataSourceList) {
        // 3. 使用groupingBy先按var和op分组，方便后续统计每对组合
        Map<List<String>, List<MsaDataItem>> groupMap = dataSourceList.stream()
                .collect(Collectors.groupingBy(item -> Arrays.asList(item.getVar(), item.getOp())));

        // 4. 获取基准数量（以第一个组合的数量为基准）
        int baseCount = groupMap.values().iterator().next().size();

        // 校验数量最少为2
        if (baseCount < 2) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MSA_RR_IMPORT_ERROR_MSG));
        }

        // 5. 校验所有组合数量是否一致
        List<String> invalidGroups = new ArrayList<>();
        for (Map.Entry<List<String>, List<MsaDataItem>> entry : groupMap.entrySet()) {
            List<String> key = entry.getKey();
            int currentCount = entry.getValue().size();
            String var = key.get(0);
            String op = key.get(1);

            // 检查数量是否一致
            if (currentCount != baseCount) {
                invalidGroups.add(String.format("var=%s, op=%s (数量：%d)", var, op, currentCount));
            }
        }

        if (!invalidGroups.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MSA_RR_IMPORT_ERROR_MSG));
        }
    }

    /**
     * 上传文件
     *
     * @param file 文件
     * @return 上传完成之后的文件 对象
     */
    private AttachmentManagerModelApiVo uploadFile(MultipartFile file) {
        try {
            // 使用OSS服务上传文件
            ApiResponse<AttachmentManagerModelApiVo> response = attachmentManagerApiService.uploadFileWithDrag(file, null);

            if (!response.isSuccess() || response.getData() == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED));
            }

            return response.getData();
        } catch (Exception e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED), e);
        }
    }

    /**
     * 按零件分组
     */
    private static Map<String, List<MsaDataItem>> groupByPart(List<MsaDataItem> dataItems) {
        return dataItems.stream()
                .collect(Collectors.groupingBy(MsaDataItem::getVar));
    }

    /**
     * 按零件分组收集各零件的测量值（零件按Minitab规则排序）
     */
    private static Map<String, List<BigDecimal>> groupByPartForMeas(List<MsaDataItem> dataItems) {
        return dataItems.stream()
                .sorted(Comparator.comparing(MsaDataItem::getVar, java.util.Comparator.nullsFirst(MINITAB_PART_COMPARATOR)))
                .collect(Collectors.groupingBy(MsaDataItem::getVar, LinkedHashMap::new,
                        Collectors.mapping(item -> Calc.getBigDecimal(item.getMeas()),
                                Collectors.toList())));
    }

    /**
     * 按操作员分组收集各操作员的测量值
     */
    private static Map<String, List<BigDecimal>> groupByOperatorForMeas(List<MsaDataItem> dataItems) {
        return dataItems.stream()
                // 按op排序，null排在最前
                .sorted(CommonUtils.comparingByChineseNullsFirst(MsaDataItem::getOp))
                .collect(Collectors.groupingBy(MsaDataItem::getOp, LinkedHashMap::new,
                        Collectors.mapping(item -> Calc.getBigDecimal(item.getMeas()),
                                Collectors.toList())));
    }

    /**
     * 按操作员分组
     */
    private static Map<String, List<MsaDataItem>> groupByOperator(List<MsaDataItem> dataItems) {
        // Items are grouped by raw operator value, so empty-operator items form one group keyed by
        // "".
        return dataItems.stream()
                .collect(Collectors.groupingBy(MsaDataItem::getOp));
    }

    /**
     * 按零件和操作员组合分组，操作员为空时记为"A"
     */
    private static Map<List<String>, List<MsaDataItem>> groupByPartAndOperator(List<MsaDataItem> dataItems) {
        // An empty or null operator is keyed as "A", so part-only data forms one cell per part.
        return dataItems.stream()
                .collect(Collectors.groupingBy(item -> Arrays.asList(
                        item.getVar(),
                        HussarUtils.isEmpty(item.getOp()) ? "A" : item.getOp()
                )));
    }

    /**
     * 判断字符串是否是数字
     */
    private static boolean isNumeric(String s) {
        // Only strings made entirely of digits count. A sign or a decimal point, as in "-1" or
        // "1.5", makes the string compare as text.
        if (s == null || s.isEmpty()) return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 零件排序器：都是数字时按数值大小比较，否则按字符串比较
     */
    private static final Comparator<String> MINITAB_PART_COMPARATOR = (s1, s2) -> {
        // null处理
        if (s1 == null && s2 == null) return 0;
        if (s1 == null) return -1;
        if (s2 == null) return 1;

        // Both sides must be numeric for numeric order, so "2" sorts before "10". "A10" against
        // "A2" is compared as text and sorts first. Digit strings too long for a long make
        // parseLong throw.
        if (isNumeric(s1) && isNumeric(s2)) {
            // 都是数字：按数字大小比较
            return Long.compare(Long.parseLong(s1), Long.parseLong(s2));
        }

        // 否则：按字符串比较
        return s1.compareTo(s2);
    };

    /**
     * 按零件和操作员组合分组并收集各组测量值
     * 先按操作员排序，再按零件排序
     */
    private static Map<List<String>, List<BigDecimal>> groupByPartAndOperatorForMeas(List<MsaDataItem> dataItems) {
        return dataItems.stream()
                // 先按op排序，再按var排序
                .sorted(CommonUtils.comparingByChineseNullsFirst(MsaDataItem::getOp)
                        .thenComparing(MsaDataItem::getVar, java.util.Comparator.nullsFirst(MINITAB_PART_COMPARATOR)))
                .collect(Collectors.groupingBy(
                        item -> Arrays.asList(item.getVar(), item.getOp()),
                        LinkedHashMap::new,
                        Collectors.mapping(item -> Calc.getBigDecimal(item.getMeas()),
                                Collectors.toList())
                ));
    }

    /**
     * 将 MsaDataItem 列表转换为 GageRrAnovaMeasurement 列表
     */
    private static List<GageRrAnovaMeasurement> convertToGageRrAnovaMeasurements(List<MsaDataItem> dataItems) {
        return dataItems.stream()
                .map(item -> new GageRrAnovaMeasurement(
                        item.getVar(),
                        item.getOp(),
                        Calc.getBigDecimal(item.getMeas())
                ))
                .collect(Collectors.toList());
    }

    /**
     * 将分组后的数据转换为 GageRrAnovaMeasurement 列表（按零件分组）
     */
    private static List<GageRrAnovaMeasurement> convertPartGroupsToMeasurements(Map<String, List<MsaDataItem>> partGroups) {
        // The output order follows the map's iteration order, so it is only predictable when the
        // map is insertion-ordered.
        return partGroups.values().stream()
                .flatMap(Collection::stream)
                .map(item -> new GageRrAnovaMeasurement(
                        item.getVar(),
                        item.getOp(),
                        Calc.getBigDecimal(item.getMeas())
                ))
                .collect(Collectors.toList());
    }

    /**
     * 将分组后的数据转换为 GageRrAnovaMeasurement 列表（按操作员分组）
     */
    private static List<GageRrAnovaMeasurement> convertOperatorGroupsToMeasurements(Map<String, List<MsaDataItem>> operatorGroups) {
        return operatorGroups.values().stream()
                .flatMap(Collection::stream)
                .map(item -> new GageRrAnovaMeasurement(
                        item.getVar(),
                        item.getOp(),
                        Calc.getBigDecimal(item.getMeas())
                ))
                .collect(Collectors.toList());
    }

    /**
     * 将分组后的数据转换为 GageRrAnovaMeasurement 列表（按零件和操作员分组）
     */
    private static List<GageRrAnovaMeasurement> convertPartOperatorGroupsToMeasurements(Map<List<String>, List<MsaDataItem>> partOperatorGroups) {
        return partOperatorGroups.values().stream()
                .flatMap(Collection::stream)
                .map(item -> new GageRrAnovaMeasurement(
                        item.getVar(),
                        item.getOp(),
                        Calc.getBigDecimal(item.getMeas())
                ))
                .collect(Collectors.toList());
    }
}
