package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.alibaba.excel.EasyExcel;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.lang.service.ILangApiService;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.util.ImportUtil;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.ImportVo;
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;
import com.garnedor.spc.core.baseManage.baseConfig.service.IProcessVariableService;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 统计信息接口实现类
 * </p>
 */
@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements IAnalysisInfoService {

    @Resource
    private IProcessVariableService processVariableService;
    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;
    @Resource
    private ILangApiService langApiService;





    /**
     * 动态解析所有样本值列，一个样本一行
     */
    private List<AnalysisDataSource> parseDynamicColumnsMeasure(List<Map<Integer, String>> rawAllRows, Map<String, Integer> keyRowMap, Map<String, Integer> countMap, Map<Integer, String> fieldMap, String analysisType, boolean isEnable, Integer subgroupSize) {
        List<AnalysisDataSource> entities = new ArrayList<>();
        int variableCount = countMap.get("variableCount"); // 实际变量行数
        int sampleCount = countMap.get("sampleCount");     // 实际样本行数
        // 关键行索引
        int detectTimeRow = keyRowMap.get("detectTimeRow");
        // Both keys are guaranteed by findKeyRowIndexesMeasure, which throws if either is missing.
        // variableStartRow is optional.
        int groupNumRow = keyRowMap.get("groupNumRow");
        int sampleStartRow = keyRowMap.get("sampleStartRow");

        // 获取样本起始行的所有列数据
        Map<Integer, String> groupNumRowData = rawAllRows.get(sampleStartRow);
        // 收集样本起始行中第三列开始的所有有值列的索引
        Set<Integer> validColumns = groupNumRowData.keySet().stream()
                .filter(col1 -> col1 >= 2) // 第三列及之后（Excel列从1开始计数，对应索引2）
                .filter(col1 -> StringUtils.hasText(groupNumRowData.get(col1))) // 列值不为空
                .collect(Collectors.toSet());

        // 校验：至少需要一列有效数据
        if (validColumns.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_DATA_EMPTY));
        }

        // 处理每一列数据（每个有值列为一批数据）
        for (int col : validColumns) {
            // 处理检测时间（检查是否为空）
            String detectTime = "";
            // The detection time may be blank and then stays ""; the group number may not.
            if (HussarUtils.isNotEmpty(rawAllRows.get(detectTimeRow).get(col))) {
                detectTime = rawAllRows.get(detectTimeRow).get(col).trim();
            }
            // 校验组号非空
            String groupNum = rawAllRows.get(groupNumRow).get(col);
            if (HussarUtils.isEmpty(groupNum)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_GROUP_EMPTY));
            }
            groupNum = groupNum.trim();

            // 处理当前列的变量值（值为空时用空字符串）
            List<String> variableValues = new ArrayList<>();
            for (int i = 0; i < variableCount; i++) {
                // 计算当前变量所在行
                int variableStartRow = keyRowMap.get("variableStartRow");
                int rowIndex = variableStartRow + i;
                if (rowIndex >= rawAllRows.size()) {
                    String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_ATTRIBUTE_INDEX_OUT);
                    // The reported number is 1-based.
                    message = message.replaceAll("%s", String.valueOf(i + 1));
                    throw new HussarException(message);
                }
                // 因为excel读取的时候忽略空值，所以值有可能为null
                String value = HussarUtils.isNotEmpty(rawAllRows.get(rowIndex).getOrDefault(col, "")) ? rawAllRows.get(rowIndex).getOrDefault(col, "").trim() : "";
                variableValues.add(value);
            }

            // 处理当前列的所有样本（从sampleStartRow开始，连续sampleCount行）
            List<String> sampleValues = new ArrayList<>();

            for (int i = 0; i < sampleCount; i++) {
                int rowIndex = sampleStartRow + i;
                if (rowIndex >= rawAllRows.size()) {
                    // excel总行数不足
                    if (subgroupSize != null) {
                        // 计量不允许样本占用行为空
                        String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_SAMPLE_INDEX_OUT);
                        message = message.replaceAll("%s", String.valueOf(i + 1));
                        throw new HussarException(message);
                    } else {
                        break;
                    }
                }
                // 因为excel读取的时候忽略空值，所以值有可能为null
                if (!HussarUtils.isEmpty(rawAllRows.get(rowIndex).getOrDefault(col, ""))) {
                    String value = rawAllRows.get(rowIndex).getOrDefault(col, "").trim();
                    sampleValues.add(value);
                } else {
                    // 计量不允许有样本占用行为空
                    if (subgroupSize != null) {
                        String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_SAMPLE_SIZE_NOT);
                        message = message.replaceAll("%s", String.valueOf(i + 1));
                        throw new HussarException(message);
                    } else {
                        break;
                    }
                }
            }
            // 为每个样本创建一行数据（检测时间和组号复制到每行）
            for (int i = 0; i < sampleValues.size(); i++) {
                AnalysisDataSource entity = new AnalysisDataSource();
                entity.setDetectTime(detectTime);
                entity.setGroupNum(groupNum);
                entity.setAnalysisType(analysisType);
                ImportUtil.setFieldValues(entity, fieldMap, variableValues);
                entity.setSampleValue(sampleValues.get(i));
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * 查找关键行索引，并校验组号行（从C列即索引2开始）的组号
     */
    private Map<String, Integer> findKeyRowIndexesMeasure(List<Map<Integer, String>> rawAllRows, List<Integer> columnIndexesList) {
        Map<String, Integer> keyRowMap = new HashMap<>();
        int groupIndex = 0;
        String group;
        String detectDate;
        String property;
        String testingSample;
        group = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_GROUP);
        detectDate = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_DETECT_DATE);
        property = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_ATTRIBUTE_FIELD);
        testingSample = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_TESTING_SAMPLE);
        // 遍历所有行查找关键字
        for (int rowIndex = 0; rowIndex < rawAllRows.size(); rowIndex++) {
            Map<Integer, String> row = rawAllRows.get(rowIndex);
            // 遍历当前行的单元格，每行只记录第一个匹配的关键行
            for (String cellValue : row.values()) {
                if (cellValue == null) {
                    continue;
                }
                cellValue = cellValue.trim(); // 去除首尾空格
                // Each row records at most one key row, and the break stops at the first matching
                // cell. When a cell contains several labels, the check order decides which one
                // wins. Matching uses contains(), so a label may sit inside longer text, and only
                // the first row for each label is kept.
                if (cellValue.contains(detectDate) && !keyRowMap.containsKey("detectTimeRow")) {
                    keyRowMap.put("detectTimeRow", rowIndex);
                    break;
                }
                if (cellValue.contains(group) && !keyRowMap.containsKey("groupNumRow")) {
                    groupIndex = rowIndex;
                    keyRowMap.put("groupNumRow", rowIndex);
                    break;
                }
                if (cellValue.contains(property) && !keyRowMap.containsKey("variableStartRow")) {
                    keyRowMap.put("variableStartRow", rowIndex);
                    break;
                }
                if (cellValue.contains(testingSample) && !keyRowMap.containsKey("sampleStartRow")) {
                    keyRowMap.put("sampleStartRow", rowIndex);
                    break;
                }
            }
        }
        // 收集缺失的必填关键行
        List<String> missingRows = new ArrayList<>();
        if (!keyRowMap.containsKey("detectTimeRow")) {
            missingRows.add(detectDate);
        }
        if (!keyRowMap.containsKey("groupNumRow")) {
            missingRows.add(group);
        }
        if (!keyRowMap.containsKey("sampleStartRow")) {
            missingRows.add(testingSample);
        }
        if (!missingRows.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_ROW_EMPTY) + String.join("、", missingRows));
        }
        // 校验组号是否全部不为空，避免组号为空导致组号重复情况
        if (groupIndex != 0) {
            Map<Integer, String> groupMap = rawAllRows.get(groupIndex);
            Set<String> groupValues = new HashSet<>();
            // Columns from index 2 up to the number of cells the row holds are checked. Each
            // checked column is also collected into columnIndexesList for the later numeric format
            // check.
            for (int col = 2; col < groupMap.size(); col++) {
                String value = groupMap.get(col);
                if (HussarUtils.isEmpty(value)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_GROUP_EMPTY));
                } else {
                    if (!groupValues.add(value)) {
                        throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_GROUP_DUPLICATE));
                    }
                }
                columnIndexesList.add(col);
            }
        }
        return keyRowMap;
    }

    /**
     * 校验excel中指定列的数值格式
     */
    private void varianceImportExcel(MultipartFile file, int startRow, List<Integer> columnIndexesList, NumberValidationMode mode) {
        // The upload is opened a second time with POI. Only the first sheet is checked, the same
        // sheet EasyExcel read. HussarException is also caught, so its message gets the
        // import-failed prefix.
        try (InputStream inputStream = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(inputStream)) {
            Sheet sheet = workbook.getSheetAt(0);
            //columnIndexesList 转换为int[]
            int[] columnIndexes = columnIndexesList.stream().mapToInt(Integer::intValue).toArray();
            ExcelImportUtils.validateExcelColumnFormats(sheet, startRow, mode, columnIndexes);
        } catch (IOException | HussarException e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
    }

    /**
     * 计算实际占用的变量行数和样本行数
     */
    private Map<String, Integer> calculateRowCountsMeasure(List<Map<Integer, String>> rawAllRows, Map<String, Integer> keyRowMap, Integer subgroupSize, boolean isEnable) {
        Map<String, Integer> countMap = new HashMap<>();
        Integer variableStartRow = keyRowMap.get("variableStartRow");
        int sampleStartRow = keyRowMap.get("sampleStartRow");
        if (HussarUtils.isNotEmpty(variableStartRow)) {
            // 计算变量个数
            int variableCount = sampleStartRow - variableStartRow;
            if (variableCount < 0) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_ATTRIBUTE));
            } else {
                countMap.put("variableCount", variableCount);
            }
        } else {
            countMap.put("variableCount", 0);
        }
        int actualSampleCount = 0;
        String sample = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_SAMPLE);
        // Counts only the unbroken run of rows from sampleStartRow whose column B matches, and
        // stops at the first row that doesn't. For example, rows 6 to 10 labelled 1 to 5 followed
        // by a blank row give 5.
        for (int rowIndex = sampleStartRow; rowIndex < rawAllRows.size(); rowIndex++) {
            Map<Integer, String> row = rawAllRows.get(rowIndex);
            String bColumnValue = row.getOrDefault(1, "").trim();
            // The translated sample label is used as a regular expression, not a literal. A cell
            // such as label plus "3" matches, but a bare label or label plus a space does not.
            if (bColumnValue.matches(sample + "\\d+")) {
                actualSampleCount++;
            } else {
                break;
            }
        }
        // 校验：样本占用行数是否与预设样本数量一致
        if (subgroupSize != null && actualSampleCount != subgroupSize) {
            String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_SAMPLE_SIZE);
            // %s takes the expected subgroup size and %n takes the counted sample rows.
            message = message.replaceAll("%s", String.valueOf(subgroupSize)).replaceAll("%n", String.valueOf(actualSampleCount));
            throw new HussarException(message);
        }
        countMap.put("sampleCount", actualSampleCount);
        return countMap;
    }

    @HussarTransactional
    @Override
    public ImportVo importCount(MultipartFile file, Integer subgroupSize, String analysisType) {
        //导入excel数据
        boolean isEnable = langApiService.getIsEnable();

        List<Map<Integer, String>> rawAllRows = null;
        try {
            // With headRowNumber(0), no rows are treated as headers, so every sheet row comes back
            // as a column-index map.
            rawAllRows = EasyExcel.read(file.getInputStream()).sheet().headRowNumber(0).doReadSync();
        } catch (IOException e) {
            // Read failures surface unlocalized, unlike the other import errors.
            throw new RuntimeException(e);
        }
        if (rawAllRows.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        // Blank and whitespace-only cells are dropped, so later lookups see a missing key instead
        // of an empty string. Empty rows stay as empty maps, so row indexes still line up with the
        // rows EasyExcel read. Kept values are not trimmed here.
        List<Map<Integer, String>> filteredRows = new ArrayList<>();
        for (Map<Integer, String> row : rawAllRows) {
            Map<Integer, String> filteredRow = new LinkedHashMap<>();

            // 只保留有值的列（非空值）
            for (Map.Entry<Integer, String> entry : row.entrySet()) {
                String value = entry.getValue();
                if (value != null && !value.trim().isEmpty()) {
                    filteredRow.put(entry.getKey(), value);
                }
            }
            filteredRows.add(filteredRow);
        }
        rawAllRows = filteredRows;

        //计数引入时模板的校验,包括模板正确性和必填项校验
        List<Integer> columnIndexesList = new ArrayList<>();
        // This also fills columnIndexesList, so it must run before varianceImportExcel.
        Map<String, Integer> keyRowMap = findKeyRowIndexesCount(rawAllRows, analysisType, subgroupSize, columnIndexesList);
        int startRow = keyRowMap.get("valueStartRow");
        varianceImportExcel(file, startRow, columnIndexesList, NumberValidationMode.POSITIVE_INTEGER_ONLY);

        // 计算实际的变量行数和样本行数
        Map<String, Integer> countMap = calculateRowCountsCount(rawAllRows, keyRowMap, isEnable);
        int variableCount = countMap.get("variableCount");
        // 获取所有的参数
        List<ProcessVariableEntity> visibleVariables = processVariableService.list(new LambdaQueryWrapper<ProcessVariableEntity>().eq(ProcessVariableEntity::getIsShow, "1").orderByAsc(ProcessVariableEntity::getVariableId));
        if (isEnable) {
            // Names are overwritten with translations before alias reading and buildFieldMap use
            // them.
            langApiService.translateBatch(visibleVariables, ProcessVariableEntity::getVariableNameKey, ProcessVariableEntity::setVariableName);
        }
        //读取并校验模板中的参数名
        List<String> templateAliases = validateVariableAliasesCount(rawAllRows, keyRowMap, variableCount, visibleVariables, isEnable);
        // 构建字段映射
        Map<Integer, String> fieldMap = ImportUtil.buildFieldMap(visibleVariables, templateAliases);
        // 解析所有样本值，一个样本值一行
        List<AnalysisDataSource> entities = parseDynamicColumnsCount(rawAllRows, keyRowMap, countMap, fieldMap, analysisType, isEnable);
        // 上传excel文件，以文件ID为键缓存解析结果
        String id;
        ApiResponse<AttachmentManagerModelApiVo> response = null;
        AttachmentManagerModelApiVo attachment = null;
        try {
            // The upload happens only after every check and parse step has passed.
            response = attachmentManagerApiService.uploadFileWithDrag(file, null);
            attachment = response.getData();
        } catch (Exception e) {
            throw new HussarException(e);
        }
        // The cache key is the prefix plus the attachment id, and readers must build the same key.
        id = "analysisImport" + attachment.getId();
        // The entry expires after 120 * 60 = 7200 units.
        DefaultCacheUtil.put(id, entities, 120 * 60L);
        ImportVo importVo = new ImportVo();
        importVo.setFieldId(attachment.getId());
        // A subgroup size is returned only for p, u and laneyP.
        if ("p".equals(analysisType) || "u".equals(analysisType) || "laneyP".equals(analysisType)) {
            int detectNumTotal = (int) entities.stream().map(AnalysisDataSource::getDetectNum).count();
            // An empty entity list makes this integer division throw ArithmeticException.
            int sampleAvg = (int) (Math.floor(detectNumTotal / entities.size()));
            importVo.setSubgroupSize(sampleAvg);
        }
        return importVo;

    }

    private List<String> validateVariableAliasesCount(List<Map<Integer, String>> rawAllRows, Map<String, Integer> keyRowMap, int variableCount, List<ProcessVariableEntity> visibleVariables, boolean isEnable) {
        List<String> templateAliases = new ArrayList<>();
        for (int i = 0; i < variableCount; i++) {
            int variableStartRow = keyRowMap.get("variableStartRow");
            int currentRowIndex = variableStartRow + i;
            // The reported row number is 1-based.
            if (currentRowIndex >= rawAllRows.size()) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_INCOMPLETE);
                message = message.replaceAll("%s", String.valueOf(currentRowIndex + 1));
                throw new HussarException(message);
            }
            Map<Integer, String> currentRow = rawAllRows.get(currentRowIndex);
            // The alias comes from column B, index 1.
            String alias = currentRow.getOrDefault(1, "").trim();
            if (alias.isEmpty()) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_ATTRIBUTE_EMPTY);
                message = message.replaceAll("%s", String.valueOf(currentRowIndex + 1));
                throw new HussarException(message);
            }
            templateAliases.add(alias);
        }
        // 统计系统可识别的别名（根据isShow过滤）
        List<String> systemAliases = visibleVariables.stream().sorted(Comparator.comparing(ProcessVariableEntity::getVariableId)).map(ProcessVariableEntity::getVariableName).collect(Collectors.toList());
        List<String> matchedAliases = new ArrayList<>();
        for (String templateAlias : templateAliases) {
            if (systemAliases.contains(templateAlias)) {
                matchedAliases.add(templateAlias);
            }
        }
        return templateAliases;
    }


}
