/*
 * Serves Excel import endpoints in two ways: it streams a localized .xlsx template from the
 * classpath to an HTTP response, and it checks uploaded sheets. The checks read cells as trimmed
 * text through getCellStringValue, parse them and gather every bad cell into one localized error
 * before throwing. Message text comes from LangeTransactionUtil, so each result and error follows
 * the current multi-language setting. parseBigDecimal and getHeaderOrFallback are row-level
 * helpers that use the same cell-to-text rules.
 */
package com.garnedor.spc.core.common.util;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.formula.api.util.aviator.Calc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Excel导入工具类
 */
public class ExcelImportUtils {

    /**
     * 下载统一的Excel模板
     * @param response HTTP响应对象
     * @param templateNameEnum 模板名称枚举
     * @param templateNotFoundEnum 模板不存在时的提示枚举
     */
    public static void downloadExcelTemplate(HttpServletResponse response, LangeTransactionEnum templateNameEnum, LangeTransactionEnum templateNotFoundEnum) {
        String fileName = LangeTransactionUtil.transactionString(templateNameEnum);
        // The file name is translated first, so the resource looked up depends on the language
        // setting; for example a translated name "X" resolves to template/X.xlsx.
        String templatePath = "template/" + fileName + ".xlsx";
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();

        // try-with-resources closes the classpath stream on success, on a missing template and on
        // an I/O failure.
        try (InputStream in = classLoader.getResourceAsStream(templatePath)) {
            if (in == null) {
                String notFoundMsg = LangeTransactionUtil.transactionString(templateNotFoundEnum);
                throw new HussarException(notFoundMsg + ": " + templatePath);
            }

            // 设置响应头
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setCharacterEncoding("utf-8");
            // filename* carries the UTF-8 percent-encoded name; URLEncoder turns spaces into "+",
            // so "a b.xlsx" becomes "a+b.xlsx" and then "a%20b.xlsx".
            response.setHeader("Content-Disposition", "attachment; filename*=utf-8''" + URLEncoder.encode(fileName + ".xlsx", "UTF-8").replaceAll("\\+", "%20"));

            // 输出文件
            try (OutputStream out = response.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int len;
                // Copies in 8 KB chunks until read returns -1, so the template is never held whole
                // in memory.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.flush();
            }

        } catch (IOException e) {
            // Any I/O failure while reading the template or writing the response is wrapped with
            // the localized download-failure prefix and the cause kept.
            String downloadFailMsg = LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_FAIL);
            throw new HussarException(downloadFailMsg + ": " + e.getMessage(), e);
        }
    }

    /**
     * 校验Excel表格数值格式
     * @param sheet Excel工作表对象
     * @param startRowIndex 数据起始行（0-based）
     * @param mode 校验模式（枚举）
     * @param columnIndexes 需要校验的列索引（0-based）
     */
    public static void validateExcelColumnFormats(Sheet sheet, int startRowIndex, NumberValidationMode mode, int... columnIndexes) {
        if (sheet == null) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_SHEET_EMPTY));
        }
        // With no columns to check, nothing is read and no error is raised.
        if (columnIndexes == null || columnIndexes.length == 0) {
            return;
        }

        List<String> errorItems = new ArrayList<>();

        // Rows run from startRowIndex up to and including getLastRowNum; rows that were never
        // created come back null and are skipped.
        for (int rowIndex = startRowIndex; rowIndex <= sheet.getLastRowNum(); rowIndex++) {
            Row row = sheet.getRow(rowIndex);
            if (row == null) continue;

            // Converts to the 1-based row number users see in Excel, e.g. index 4 is reported as
            // row 5.
            int excelRowNum = rowIndex + 1;

            for (int colIndex : columnIndexes) {
                Cell cell = row.getCell(colIndex);
                String cellValue = getCellStringValue(cell).trim();

                // Blank or whitespace-only cells are accepted in every mode; required-field checks
                // are left to callers.
                if (HussarUtils.isEmpty(cellValue)) {
                    continue;
                }

                try {
                    BigDecimal bd = Calc.getBigDecimal(cellValue);

                    switch (mode) {
                        case POSITIVE_INTEGER_ONLY:
                            // stripTrailingZeros makes "5.00" have scale 0 so it passes, while
                            // "5.5" keeps scale 1 and fails; zero and negatives fail on the sign
                            // check.
                            if (bd.compareTo(BigDecimal.ZERO) <= 0 || bd.stripTrailingZeros().scale() > 0) {
                                throw new IllegalArgumentException("Non-positive-integer number not allowed: " + cellValue);
                            }
                            break;

                        case POSITIVE_ONLY:
                            if (bd.compareTo(BigDecimal.ZERO) <= 0) {
                                throw new IllegalArgumentException("Non-positive number not allowed: " + cellValue);
                            }
                            break;

                        case NON_NEGATIVE:
                            if (bd.compareTo(BigDecimal.ZERO) < 0) {
                                throw new IllegalArgumentException("Negative number not allowed: " + cellValue);
                            }
                            break;

                        case ANY_NUMBER:
                            // 任意数字都允许（已通过 Calc.getBigDecimal 解析）
                            break;

                        default:
                            throw new AssertionError("Unhandled mode: " + mode);
                    }

                } catch (Exception e) {
                    int excelColNum = colIndex + 1;
                    String msg = LangeTransactionUtil.formatMessage(LangeTransactionEnum.IMPORT_ERROR_CELL, excelRowNum, excelColNum);
                    errorItems.add(msg);
                }
            }
        }

        // All bad cells across all rows are collected before one exception is thrown, so the user
        // sees every error at once.
        if (HussarUtils.isNotEmpty(errorItems)) {
            String prefix = LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_ERRORS_PREFIX);
            String fullMessage = prefix + "\n" + HussarUtils.join(errorItems, "\n");

            // 根据实际分隔符选择替换方式
            if (fullMessage.endsWith("；")) {
                fullMessage = fullMessage.substring(0, fullMessage.length() - 1) + "。";
            } else if (fullMessage.endsWith(";")) {
                fullMessage = fullMessage.substring(0, fullMessage.length() - 1) + ".";
            }

            throw new HussarException(fullMessage);
        }
    }

    /**
     * 获取 Excel 单元格的字符串值（支持多种类型）
     */
    public static String getCellStringValue(Cell cell) {
        if (cell == null) return "";

        switch (cell.getCellType()) {
            case STRING:
                return cell.getStringCellValue();
            case NUMERIC:
                // Date-formatted numeric cells are rendered as text like 2024/01/31 08:05 rather
                // than as the underlying serial number.
                if (DateUtil.isCellDateFormatted(cell)) {
                    Date date = cell.getDateCellValue();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                    return sdf.format(date);
                } else {
                    double value = cell.getNumericCellValue();
                    // Whole numbers drop the ".0", so 3.0 becomes "3" while 2.5 stays "2.5".
                    if (value == Math.floor(value) && !Double.isInfinite(value)) {
                        return String.valueOf((long) value);
                    } else {
                        return String.valueOf(value);
                    }
                }
            case BOOLEAN:
                return String.valueOf(cell.getBooleanCellValue());
            case FORMULA:
                try {
                    // Formula cells with a numeric result keep the double text, e.g. "5.0"; when
                    // POI cannot give a numeric value, the formula text itself is returned.
                    return String.valueOf(cell.getNumericCellValue());
                } catch (Exception e) {
                    return cell.getCellFormula();
                }
            default:
                return "";
        }
    }

    /**
     * Returns null for empty input, otherwise a non-negative BigDecimal; both a negative value and
     * unparseable text raise a localized error naming the row, field and raw text.
     */
    public static BigDecimal parseBigDecimal(String str, String fieldName, int rowNum) {
        if (HussarUtils.isEmpty(str)) return null;
        try {
            BigDecimal bd = new BigDecimal(str.trim());
            // The HussarException thrown here is not a NumberFormatException, so it passes through
            // the catch below unchanged.
            if (bd.compareTo(BigDecimal.ZERO) < 0) {
                throw new HussarException(LangeTransactionUtil.formatMessage(
                        LangeTransactionEnum.NEGATIVE_NUMBER_NOT_ALLOWED, rowNum, fieldName, str));
            }
            return bd;
        } catch (NumberFormatException e) {
            throw new HussarException(LangeTransactionUtil.formatMessage(
                    LangeTransactionEnum.NUMBER_FORMAT_ERROR, rowNum, fieldName, str));
        }
    }

    /**
     * Uses the header cell's trimmed text as a column label, falling back when the row or cell is
     * missing or blank.
     */
    public static String getHeaderOrFallback(Row headerRow, int colIndex, String fallback) {
        if (headerRow == null) return fallback;
        Cell cell = headerRow.getCell(colIndex);
        String header = getCellStringValue(cell).trim();
        return HussarUtils.isEmpty(header) ? fallback : header;
    }
}
