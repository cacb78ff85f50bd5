/*
 * Reads the first sheet of an uploaded Excel file into one map per row, keyed by zero-based column
 * index. Header rows are kept as data, blank cells are dropped and the remaining values are
 * trimmed. An empty upload, an empty sheet or an I/O failure raises HussarException with a
 * localized message, so callers receive either parsed rows or an exception.
 */
package com.garnedor.spc.core.analysisInstrument.tInspection.util;

import com.alibaba.excel.EasyExcel;
import com.garnedor.hussar.core.exception.HussarException;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.multipart.MultipartFile;

/**
 * 箱形图分析工具类
 */
public class InstrumentBoxplotUtil {

    /**
     * 解析Excel内容
     */
    public static List<Map<Integer, String>> extractFilteredExcelRows(MultipartFile file) {
        // 校验文件非空
        if (file.isEmpty()) {
            // Checked before opening the stream, so an upload with no content fails with the
            // empty-measure message rather than the generic import failure.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        // 读取全量原始数据（headRowNumber=0：把所有行当作数据，不丢弃标题）
        List<Map<Integer, String>> rawAllRows;
        // doReadSync loads the whole sheet into memory at once, so file size bounds memory use.
        try {
            rawAllRows = EasyExcel.read(file.getInputStream())
                    .sheet()
                    .headRowNumber(0)
                    .doReadSync();
        } catch (IOException e) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED),e);
        }
        if (rawAllRows.isEmpty()) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        // 移除空白单元格
        List<Map<Integer, String>> filteredRows = new ArrayList<>();
        // Column keys keep their original indexes, so gaps may appear: {0:" 5 ",1:" ",2:"x"}
        // becomes {0:"5",2:"x"}.
        for (Map<Integer, String> row : rawAllRows) {
            Map<Integer, String> filteredRow = new LinkedHashMap<>();
            // 遍历当前行的所有单元格
            for (Map.Entry<Integer, String> entry : row.entrySet()) {
                String value = entry.getValue();
                if (value != null && !value.trim().isEmpty()) {
                    // 非空单元格：保留并对值做 trim
                    filteredRow.put(entry.getKey(), value.trim());
                }
            }
            // A row whose cells are all blank is added as an empty map rather than dropped.
            filteredRows.add(filteredRow);
        }
        return filteredRows;
    }

}
