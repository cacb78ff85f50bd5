package com.garnedor.spc.core.analysismsa.msarr.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;
import com.garnedor.spc.core.analysismsa.datasource.model.MsaDataSource;
import com.garnedor.spc.core.analysismsa.datasource.vo.MsaDataItem;
import com.garnedor.spc.core.analysismsa.msarr.dao.MsaRrMapper;
import com.garnedor.spc.core.analysismsa.msarr.model.MsaRr;
import com.garnedor.spc.core.analysismsa.msarr.service.IMsaRrService;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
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

    @Override
    public void downLoadMsaRrNestedTemplate(HttpServletResponse response) {
        ExcelImportUtils.downloadExcelTemplate(response, LangeTransactionEnum.MSA_RR_NESTED_IMPORT_TEMPLATE, LangeTransactionEnum.MSA_RR_NESTED_IMPORT_TEMPLATE_MESSAGE);
    }

    @Override
    @HussarTransactional
    public ApiResponse<Long> msaRrNestedImportExcel(MultipartFile file) {
        if (HussarUtils.isEmpty(file)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        List<MsaDataItem> dataSourceList = new ArrayList<>();
        MsaDataSource msaDataSource = new MsaDataSource();
        try (InputStream is = file.getInputStream()) {
            Workbook workbook = WorkbookFactory.create(is);
            Sheet sheet = workbook.getSheetAt(0);
            // 表头共3列：零件名称、操作者、测量值
            ExcelImportUtils.validateExcelColumnFormats(sheet, 2, NumberValidationMode.ANY_NUMBER, 2);
            //零件名称
            String partNameHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(0)).trim();
            if (HussarUtils.isEmpty(partNameHeader)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }
            //操作员
            String operatorHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(1)).trim();
            if (HussarUtils.isEmpty(operatorHeader)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }
            //测量值列名
            String measuredValueHeader = ExcelImportUtils.getCellStringValue(sheet.getRow(1).getCell(2)).trim();
            List<String> headerList = new ArrayList<>();
            headerList.add(partNameHeader);
            headerList.add(operatorHeader);
            headerList.add(measuredValueHeader);

            // Data starts at row index 2. Row 1 holds the headers read above.
            for (int i = 2; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                if (row != null) {
                    Cell partNameCell = row.getCell(0);
                    String partNameStr = ExcelImportUtils.getCellStringValue(partNameCell).trim();
                    // 第一列零件名称为空则跳过
                    if (HussarUtils.isEmpty(partNameStr)) {
                        continue;
                    }
                    Cell operatorCell = row.getCell(1);
                    String operatorStr = ExcelImportUtils.getCellStringValue(operatorCell).trim();
                    if (HussarUtils.isEmpty(operatorStr)) {
                        // A blank operator is kept as an empty string rather than dropping the
                        // row.
                        operatorStr = "";
                    }
                    Cell valueCell = row.getCell(2);
                    String valueStr = ExcelImportUtils.getCellStringValue(valueCell).trim();
                    if (HussarUtils.isEmpty(valueStr)) {
                        continue;
                    }
                    BigDecimal valueData = new BigDecimal(valueStr.trim());
                    // toPlainString stores values without exponent notation, e.g. "1E+3" becomes
                    // "1000".
                    MsaDataItem dataSource = new MsaDataItem(partNameStr, operatorStr, valueData.toPlainString(), null, null);
                    dataSourceList.add(dataSource);
                }
            }
            // This check also keeps the grouping below non-empty, so iterator().next() and the
            // divisor cannot fail on zero rows.
            if (dataSourceList.isEmpty()) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.NO_VALID_ANALYSIS_DATA));
            }
            //校验零部件和操作员下是否有重复的数据（即多次测量）
            //重复次数 = 数据总数 / (操作员个数 * 零件个数)
            Map<String, List<MsaDataItem>> importOperatorGroups = dataSourceList.stream().collect(Collectors.groupingBy(item -> HussarUtils.isEmpty(item.getOp()) ? "A" : item.getOp(), LinkedHashMap::new, Collectors.toList()));
            int importOperatorCount = importOperatorGroups.size();
            // The part count comes only from the first operator's group, so every operator is
            // assumed to have measured the same set of parts.
            int importPartCount = (int) importOperatorGroups.values().iterator().next().stream().map(MsaDataItem::getVar).distinct().count();
            // Integer division truncates. With 3 operators and 10 parts, 60 rows give 2 trials,
            // but 59 rows give 1 and are rejected.
            int importTrialCount = dataSourceList.size() / (importOperatorCount * importPartCount);
            if (importTrialCount < 2) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.MSA_RR_NESTED_NO_REPEAT));
            }
            msaDataSource.setMsaDataHeader(JSONObject.toJSONString(headerList));
            msaDataSource.setMsaDataItem(JSONObject.toJSONString(dataSourceList));
        } catch (HussarException he) {
            throw he;
        } catch (Exception e) {
            // Other errors, such as a non-numeric value cell failing BigDecimal parsing, are
            // reported as an import failure with the cause message.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
        // The file is uploaded only after parsing and validation pass, so rejected files are never
        // stored.
        AttachmentManagerModelApiVo attachment = uploadFile(file);
        // The key includes the returned attachment id, so a later call with that id can find the
        // parsed data.
        String cacheKey = "oneMsaRrNestedImport" + attachment.getId();
        DefaultCacheUtil.put(cacheKey, msaDataSource, 7200L);
        return ApiResponse.success(attachment.getId());
    }

}
