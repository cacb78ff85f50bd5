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
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;
import com.garnedor.spc.core.baseManage.baseConfig.service.IProcessVariableService;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 分析信息主表 服务实现类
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
     * Builds and streams the measurement template. Row 0 holds the date label and row 1 the group
     * numbers 1 to 25. Then comes one row per visible process variable, then one row per sample.
     * Column A labels each block and is merged across it.
     */
    @Override
    public void downLoadMeasureTemplate(HttpServletResponse response, Integer subgroupSize) {
        // 判断国际化是否开启
        boolean isEnable = langApiService.getIsEnable();

        try {
            // 1. 创建Excel工作簿（使用XSSFWorkbook支持xlsx格式）
            XSSFWorkbook workbook = new XSSFWorkbook();
            String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_MEASURE_TEMPLATE);
            XSSFSheet sheet = workbook.createSheet(message);

            // 2. 定义单元格样式（居中+边框）
            XSSFCellStyle style = workbook.createCellStyle();
            // 创建字体并设置
            Font font = workbook.createFont();
            font.setFontHeightInPoints((short) 10); // 字号
            font.setFontName("宋体"); // 字体
            font.setBold(true);  // 设置加粗
            // 应用字体到样式
            style.setFont(font);
            style.setAlignment(HorizontalAlignment.CENTER); // 水平居中
            style.setVerticalAlignment(VerticalAlignment.CENTER); // 垂直居中
            // 添加边框
            style.setBorderTop(BorderStyle.THIN);
            style.setBorderBottom(BorderStyle.THIN);
            style.setBorderLeft(BorderStyle.THIN);
            style.setBorderRight(BorderStyle.THIN);

            // Only variables flagged isShow "1" become rows.
            List<ProcessVariableEntity> variables = processVariableService.list(new LambdaQueryWrapper<ProcessVariableEntity>().eq(ProcessVariableEntity::getIsShow, "1"));

            // 是否开启国际化
            if (isEnable) {
                // 处理国际化
                langApiService.translateBatch(variables, ProcessVariableEntity::getVariableNameKey, ProcessVariableEntity::setVariableName);
            }

            List<String> variablesNameList = variables.stream().map(ProcessVariableEntity::getVariableName).collect(Collectors.toList());

            List<String> samples = new ArrayList<>();
            // With a null or non-positive subgroupSize no sample rows are built, so the template
            // ends after the variable rows. With 5 the labels are the translated sample word
            // followed by 1 to 5.
            if (HussarUtils.isNotEmpty(subgroupSize) && subgroupSize > 0) {
                String sample = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_SAMPLE);
                for (int i = 1; i <= subgroupSize; i++) {
                    samples.add(sample + i);
                }
            }

            // 3. 构建要写入的数据（按行存储，每个元素为一行的数据）
            List<List<String>> rowDataList = new ArrayList<>();
            // 检测日期行（A列空，B列检测日期）
            String detectDate = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_DETECT_DATE);
            rowDataList.add(Arrays.asList("", detectDate + "(XXXX-XX-XX)")); // 0和1表示A列和B列

            // 分组序号行（A列空，B列分组，C-AA列1-25）
            List<String> groupRow = new ArrayList<>();
            groupRow.add(""); // A列空
            String group = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_GROUP);
            groupRow.add(group); // B列分组
            // These strings are never written: the write loop reads only positions 0 and 1 of each
            // row, and row index 1 gets numeric cells 1 to 25 in column indexes 2 to 26 (C to AA)
            // instead.
            for (int i = 1; i <= 25; i++) {
                groupRow.add(String.valueOf(i)); // C-AA列填充1-25
            }
            rowDataList.add(groupRow);

            // 属性字段行
            int varRowCount = variablesNameList.size();
            if (varRowCount > 0) {
                String property = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_ATTRIBUTE_FIELD);
                rowDataList.add(Arrays.asList(property, variablesNameList.get(0)));
                for (int i = 1; i < varRowCount; i++) {
                    rowDataList.add(Arrays.asList("", variablesNameList.get(i)));
                }
            }

            // 检测样品行
            int sampleRowCount = samples.size();
            if (sampleRowCount > 0) {
                String testingSample = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_TESTING_SAMPLE);
                rowDataList.add(Arrays.asList(testingSample, samples.get(0)));
                for (int i = 1; i < sampleRowCount; i++) {
                    rowDataList.add(Arrays.asList("", samples.get(i)));
                }
            }

            // A merged region needs at least two cells, and POI rejects a single-cell region, so a
            // lone variable row stays unmerged. Variable rows always begin at index 2, after the
            // date and group rows.
            if (varRowCount > 1) {
                // 属性字段在A列的合并区域
                int varStartRow = 2;
                int varEndRow = varStartRow + varRowCount - 1;
                CellRangeAddress varRegion = new CellRangeAddress(varStartRow, varEndRow, 0, 0);
                sheet.addMergedRegion(varRegion);
            }

            if (sampleRowCount > 1) {
                // 取样序号在A列的合并区域
                int sampleStartRow = 2 + varRowCount;
                int sampleEndRow = sampleStartRow + sampleRowCount - 1;
                CellRangeAddress sampleRegion = new CellRangeAddress(sampleStartRow, sampleEndRow, 0, 0);
                sheet.addMergedRegion(sampleRegion);
            }

            // 4. 写入数据到Sheet（逐行处理）
            for (int rowIndex = 0; rowIndex < rowDataList.size(); rowIndex++) {
                // 创建行（行索引从0开始）
                Row row = sheet.createRow(rowIndex);
                List<String> rowData = rowDataList.get(rowIndex);

                // 设置行高
                row.setHeightInPoints(30);

                // 处理A列和B列（索引0和1）
                Cell cellA = row.createCell(0);
                cellA.setCellStyle(style);
                cellA.setCellValue(rowData.get(0));
                Cell cellB = row.createCell(1);
                cellB.setCellStyle(style);
                cellB.setCellValue(rowData.get(1));

                // 对于分组序号行（第2行，索引1），在C-AA列（索引2-26）填充1-25
                if (rowIndex == 1) {
                    // C列索引为2，到AA列索引为26
                    for (int colIndex = 2; colIndex < 27; colIndex++) {
                        Cell cell = row.createCell(colIndex);
                        cell.setCellStyle(style);
                        // 填充数字1-25，colIndex-1对应数字1-25
                        cell.setCellValue(colIndex - 1);
                    }
                }

                // 自适应列宽（A/B列）
                sheet.setColumnWidth(0, Math.max(sheet.getColumnWidth(0), (rowData.get(0).getBytes().length + 2) * 256));
                // Width is in 1/256 of a character and is based on the byte length of the text in
                // the platform default charset, plus 2. For example, 6 bytes gives (6 + 2) * 256 =
                // 2048. Max keeps the widest row seen so far, so widths never shrink.
                sheet.setColumnWidth(1, Math.max(sheet.getColumnWidth(1), (rowData.get(1).getBytes().length + 2) * 256));
            }

            // 5. 输出文件流
            response.reset();
            // 文件名（编码避免中文乱码）
            String fileName = message ;
            // URLEncoder turns spaces into '+', which the filename* parameter would show
            // literally, so they become %20 to keep plain percent-encoding.
            String encodedFileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20");

            // 设置响应头（指定xlsx格式）
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setHeader("Content-disposition", "attachment; filename*=utf-8''" + encodedFileName + ".xlsx");

            // 写入响应流
            workbook.write(response.getOutputStream());
            workbook.close(); // 关闭工作簿释放资源

        } catch (IOException e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_MEASURE_TEMPLATE_FAIL));
        } catch (Exception e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_MEASURE_TEMPLATE_ERROR));
        }
    }

    /**
     * Same layout as the measurement template, except that the last block is always two rows,
     * defect quantity then the count chosen by countingType, instead of subgroupSize sample rows.
     */
    @Override
    public void downLoadCountTemplate(HttpServletResponse response, Integer subgroupSize, String countingType) {
        // 判断国际化是否开启
        boolean isEnable = langApiService.getIsEnable();
        String templateName = "";
        try {
            // 1. 创建Excel工作簿
            XSSFWorkbook workbook = new XSSFWorkbook();
            // 取样
            List<String> samples = new ArrayList<>();
            // Only "1" selects the unqualified-count label and template name; null or any other
            // value falls to the defect-count ones.
            if ("1".equals(countingType)) {
                // 不合格数
                String unqualifiedCount = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_UNQUALIFIED_COUNT);
                samples.add(unqualifiedCount);
                String template = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAIL_TEMPLATE);
                templateName = template;
            } else {
                // 缺陷数
                String defectCount = LangeTransactionUtil.transactionString(LangeTransactionEnum.DEFECT_COUNT);
                samples.add(defectCount);
                String template = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_DEFECT_COUNT);
                templateName = template;
            }
            // 缺陷数（点）
            String defectQuantity = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_DEFECT_QUANTITY);
            // Inserting at 0 puts the defect-quantity row before the unqualified or defect count
            // row; the prefill below relies on that order.
            samples.add(0, defectQuantity);

            XSSFSheet sheet = workbook.createSheet(templateName);

            // 2. 定义单元格样式（居中+边框）
            XSSFCellStyle style = workbook.createCellStyle();
            // 创建字体并设置
            Font font = workbook.createFont();
            font.setFontHeightInPoints((short) 10); // 字号
            font.setFontName("宋体"); // 字体
            font.setBold(true);  // 设置加粗
            // 应用字体到样式
            style.setFont(font);
            style.setAlignment(HorizontalAlignment.CENTER); // 水平居中
            style.setVerticalAlignment(VerticalAlignment.CENTER); // 垂直居中
            // 添加边框
            style.setBorderTop(BorderStyle.THIN);
            style.setBorderBottom(BorderStyle.THIN);
            style.setBorderLeft(BorderStyle.THIN);
            style.setBorderRight(BorderStyle.THIN);

            List<ProcessVariableEntity> variables = processVariableService.list(new LambdaQueryWrapper<ProcessVariableEntity>().eq(ProcessVariableEntity::getIsShow, "1"));

            // 是否开启国际化
            if (isEnable) {
                // 处理国际化
                langApiService.translateBatch(variables, ProcessVariableEntity::getVariableNameKey, ProcessVariableEntity::setVariableName);
            }

            List<String> variablesNameList = variables.stream().map(ProcessVariableEntity::getVariableName).collect(Collectors.toList());

            // 3. 构建要写入的数据（按行存储，每个元素为一行的数据）
            List<List<String>> rowDataList = new ArrayList<>();
            // 检测日期行（A列空，B列检测日期）
            String detectDate = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_DETECT_DATE);
            rowDataList.add(Arrays.asList("", detectDate + "(XXXX-XX-XX)")); // 0和1表示A列和B列

            // 分组序号行（A列空，B列分组，C-AA列1-25）
            List<String> groupRow = new ArrayList<>();
            groupRow.add(""); // A列空
            String group = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_GROUP);
            groupRow.add(group); // B列分组
            for (int i = 1; i <= 25; i++) {
                groupRow.add(String.valueOf(i)); // C-AA列填充1-25
            }
            rowDataList.add(groupRow);

            // 属性字段行
            int varRowCount = variablesNameList.size();
            if (varRowCount > 0) {
                String property = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_ATTRIBUTE_FIELD);
                rowDataList.add(Arrays.asList(property, variablesNameList.get(0)));
                for (int i = 1; i < varRowCount; i++) {
                    rowDataList.add(Arrays.asList("", variablesNameList.get(i)));
                }
            }

            // 测量值行
            int sampleRowCount = samples.size();
            if (sampleRowCount > 0) {
                String measuredValue = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_MEASURED_VALUE);
                rowDataList.add(Arrays.asList(measuredValue, samples.get(0)));
                for (int i = 1; i < sampleRowCount; i++) {
                    rowDataList.add(Arrays.asList("", samples.get(i)));
                }
            }

            if (varRowCount > 1) {
                // 属性字段在A列的合并区域
                int varStartRow = 2;
                int varEndRow = varStartRow + varRowCount - 1;
                CellRangeAddress varRegion = new CellRangeAddress(varStartRow, varEndRow, 0, 0);
                sheet.addMergedRegion(varRegion);
            }

            if (sampleRowCount > 1) {
                // 缺陷数量在A列的合并区域
                int sampleStartRow = 2 + varRowCount;
                int sampleEndRow = sampleStartRow + sampleRowCount - 1;
                CellRangeAddress sampleRegion = new CellRangeAddress(sampleStartRow, sampleEndRow, 0, 0);
                sheet.addMergedRegion(sampleRegion);
            }

            // 4. 写入数据到Sheet（逐行处理）
            for (int rowIndex = 0; rowIndex < rowDataList.size(); rowIndex++) {
                // 创建行（行索引从0开始）
                Row row = sheet.createRow(rowIndex);
                List<String> rowData = rowDataList.get(rowIndex);

                // 设置行高
                row.setHeightInPoints(30);

                // 处理A列和B列（索引0和1）
                Cell cellA = row.createCell(0);
                cellA.setCellStyle(style);
                cellA.setCellValue(rowData.get(0));
                Cell cellB = row.createCell(1);
                cellB.setCellStyle(style);
                cellB.setCellValue(rowData.get(1));

                // 对于分组序号行（第2行，索引1），在C-AA列（索引2-26）填充1-25
                if (rowIndex == 1) {
                    // C列索引为2，到AA列索引为26
                    for (int colIndex = 2; colIndex < 27; colIndex++) {
                        Cell cell = row.createCell(colIndex);
                        cell.setCellStyle(style);
                        // 填充数字1-25，colIndex-1对应数字1-25
                        cell.setCellValue(colIndex - 1);
                    }
                }

                // 对于缺陷数量行，如果有样本量，在C-AA列默认填写样本量
                if (HussarUtils.isNotEmpty(subgroupSize) && rowIndex == 2 + varRowCount && rowData.get(1).equals(defectQuantity)) {
                    // This branch runs only for the first measured row (index 2 + varRowCount),
                    // which holds the defect-quantity label because that label was inserted at
                    // position 0 of samples. With 4 variables this is row index 6, and columns C
                    // to AA each get subgroupSize as a default, zero or negative included.
                    for (int colIndex = 2; colIndex < 27; colIndex++) {
                        Cell cell = row.createCell(colIndex);
                        cell.setCellStyle(style);
                        cell.setCellValue(subgroupSize.intValue());
                    }
                }

                // 自适应列宽（A/B列）
                sheet.setColumnWidth(0, Math.max(sheet.getColumnWidth(0), (rowData.get(0).getBytes().length + 2) * 256));
                sheet.setColumnWidth(1, Math.max(sheet.getColumnWidth(1), (rowData.get(1).getBytes().length + 2) * 256));
            }

            // 5. 输出文件流
            response.reset();
            // 文件名（编码避免中文乱码）
            String fileName = templateName ;
            String encodedFileName = URLEncoder.encode(fileName, StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20");

            // 设置响应头（指定xlsx格式）
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setHeader("Content-disposition", "attachment; filename*=utf-8''" + encodedFileName + ".xlsx");

            // 写入响应流
            workbook.write(response.getOutputStream());
            workbook.close(); // 关闭工作簿释放资源

        } catch (IOException e) {
            // templateName is still "" if the failure happens before the count type is resolved,
            // so the message then starts directly with the translated text.
            throw new HussarException(templateName + LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_EXPORT_FAILED) + e.getMessage());
        } catch (Exception e) {
            throw new HussarException(templateName + LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_GENERATE_EXCEPTIONS) + e.getMessage());
        }
    }

    /**
     * Reads the uploaded sheet, validates and parses it, uploads the file as an attachment and
     * caches the parsed rows. Returns the attachment id as the handle to that cache.
     */
    @Override
    @HussarTransactional
    public Long importMeasure(MultipartFile file, Integer subgroupSize, String analysisType) {
        // 判断国际化是否开启
        boolean isEnable = langApiService.getIsEnable();

        // 读取文件所有数据
        List<Map<Integer, String>> rawAllRows = null;
        try {
            // headRowNumber(0) makes EasyExcel return the first sheet row as data, so index 0 here
            // is sheet row 1 and no row is skipped as a header.
            rawAllRows = EasyExcel.read(file.getInputStream()).sheet().headRowNumber(0).doReadSync();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // 文件没有数据时报错
        if (rawAllRows.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }

        // 过滤每行中的空单元格（后端侧，防止前端过滤失效直接导入）
        List<Map<Integer, String>> filteredRows = new ArrayList<>();
        for (Map<Integer, String> row : rawAllRows) {
            Map<Integer, String> filteredRow = new LinkedHashMap<>();
            for (Map.Entry<Integer, String> entry : row.entrySet()) {
                String value = entry.getValue();
                // 只保留非空单元格（忽略 null、空字符串、纯空白字符）
                if (value != null && !value.trim().isEmpty()) {
                    filteredRow.put(entry.getKey(), value);
                }
            }
            filteredRows.add(filteredRow);
        }
        // Empty rows are kept and only their blank cells are dropped. This keeps list index equal
        // to the 0-based sheet row index, and each remaining cell keeps its original column key.
        // The key-row lookup and every later row offset depend on both.
        rawAllRows = filteredRows;

        // 模板字段（取样字段）列表
        List<Integer> columnIndexesList = new ArrayList<>();
        // 关键行（检测日期、属性字段、检测样品）索引
        Map<String, Integer> keyRowMap = findKeyRowIndexesMeasure(rawAllRows, columnIndexesList);
        // 检测样品开始行
        int startRow = keyRowMap.get("sampleStartRow");
        // 校验Excel数值列
        varianceImportExcel(file, startRow, columnIndexesList, NumberValidationMode.ANY_NUMBER);

        // "rawAllRows" 是所有的模板数据
        // 下面不再进行数据变化，只是对数据进行切割取得需要的内容
        // 计算行数
        Map<String, Integer> countMap = calculateRowCountsMeasure(rawAllRows, keyRowMap, subgroupSize, isEnable);
        int variableCount = countMap.get("variableCount");
        List<ProcessVariableEntity> visibleVariables = processVariableService.list(
                new LambdaQueryWrapper<ProcessVariableEntity>()
                        .eq(ProcessVariableEntity::getIsShow, "1")
                        .orderByAsc(ProcessVariableEntity::getVariableId)
        );

        // 是否开启国际化
        if (isEnable) {
            // 处理国际化
            langApiService.translateBatch(visibleVariables, ProcessVariableEntity::getVariableNameKey, ProcessVariableEntity::setVariableName);
        }

        // 模板显示字段的信息（分析信息维护中的显示字段）
        List<String> templateAliases = new ArrayList<>();
        // 校验模板的显示字段（是否为空）
        // 根据获取模板中的字符转化为字段映射名称
        for (int i = 0; i < variableCount; i++) {
            int variableStartRow = keyRowMap.get("variableStartRow");
            // Variable rows are read consecutively from variableStartRow. A file with fewer rows
            // than variableCount fails here, reporting the missing row's number instead of an
            // index error.
            int currentRowIndex = variableStartRow + i;

            // 添加边界检查
            if (currentRowIndex >= rawAllRows.size()) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_INCOMPLETE);
                // Row indexes are 0-based; +1 gives the row number shown in Excel. replaceAll
                // treats "%s" as a regex, which matches the literal text.
                message = message.replaceAll("%s", String.valueOf(currentRowIndex + 1));
                throw new HussarException(message);
            }

            // Column index 1 is column B, where the template places each variable name.
            Map<Integer, String> currentRow = rawAllRows.get(currentRowIndex);

            // 使用 getOrDefault 避免空指针，默认空字符串
            String alias = currentRow.getOrDefault(1, "").trim();
            if (alias.isEmpty()) {
                String message = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_ATTRIBUTE_EMPTY);
                message = message.replaceAll("%s", String.valueOf(currentRowIndex + 1));
                throw new HussarException(message);
            }

            templateAliases.add(alias);
        }

        // 模板字段和数据库字段的映射
        Map<Integer, String> fieldMap = ImportUtil.buildFieldMap(visibleVariables, templateAliases);

        // The minimum checked below is three times subgroupSize: with subgroupSize 5, at least 15
        // parsed entities are needed. A null subgroupSize sets no minimum.
        List<AnalysisDataSource> entities = parseDynamicColumnsMeasure(rawAllRows, keyRowMap, countMap, fieldMap, analysisType, isEnable, subgroupSize);

        // 如果样本量不为空，取样数量至少要是样本量的三倍
        if (subgroupSize != null && entities.size() < 3 * subgroupSize) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_POINT));
        }

        // 上传附件
        ApiResponse<AttachmentManagerModelApiVo> response = null;
        AttachmentManagerModelApiVo attachment = null;
        try {
            // The upload happens only after parsing and every check have passed, so a rejected
            // file is never stored.
            response = attachmentManagerApiService.uploadFileWithDrag(file, null);
            attachment = response.getData();
        } catch (Exception e) {
            throw new HussarException(e);
        }

        // The parsed rows are not saved here. They are cached under "analysisImport" plus the
        // attachment id, and the returned id is the key a later step needs to fetch them before
        // the two hours run out.
        String cacheKey = "analysisImport" + attachment.getId();
        // 缓存时间为两个小时
        DefaultCacheUtil.put(cacheKey, entities, 2 * 60 * 60L);

        return attachment.getId();
    }
}
