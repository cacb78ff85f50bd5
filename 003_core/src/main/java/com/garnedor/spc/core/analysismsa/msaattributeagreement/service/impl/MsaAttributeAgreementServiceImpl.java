/*
 * Reads an attribute-agreement spreadsheet of operator, part, rating and reference rows, checks
 * its shape, and caches the parsed rows under a key built from the uploaded attachment id; a later
 * request turns those rows into agreement statistics. The analysis entry point saves the master
 * record with a running status, recreates the single agreement row, and takes rows from the cache
 * or from the stored data source. It then runs the calculations and marks the master record
 * succeeded or failed. dataAnalysis must run first, because it writes the appraiser, part, rating,
 * standard and trial-count JSON fields and the dto display flags that every later step reads back.
 * Every result is serialized to a JSON string field on the agreement entity and written once by
 * updateById, and the two Kendall correlation steps share a type flag on that entity.
 */
package com.garnedor.spc.core.analysismsa.msaattributeagreement.service.impl;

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
import com.garnedor.spc.core.analysismsa.msaattributeagreement.dao.MsaAttributeAgreementMapper;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.dto.MsaAttributeAgreementDto;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.model.MsaAttributeAgreement;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.service.IMsaAttributeAgreementService;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.vo.AppraiserDisagreementVo;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.vo.AssessmentAgreementVo;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.vo.DisagreementItemVo;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.vo.KappaVo;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.vo.KendallConcordanceVo;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.vo.KendallCorrelationVo;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.vo.MisMatchCategoryVo;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.vo.StdMisMatchSummaryVo;
import com.garnedor.spc.core.common.constant.CommonConstant;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.msa.AttributeAgreementUtil;
import com.garnedor.spc.formula.api.util.msa.dto.CIResult;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.Collator;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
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

/**
 * <p>
 * 属性一致性表;(存放所有数据信息) 服务实现类
 * </p>
 *
 */
@Service
public class MsaAttributeAgreementServiceImpl extends HussarServiceImpl<MsaAttributeAgreementMapper, MsaAttributeAgreement> implements IMsaAttributeAgreementService {

    /**
     * Stores the uploaded workbook once it has been parsed and checked. The attachment id it
     * returns becomes both the import method's result and the suffix of the cache key.
     */
    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;

    /**
     * Master analysis table. It is saved before the calculations start, and updated afterwards
     * with the success or failure status and the error text.
     */
    @Resource
    private IAnalysisMsaService analysisMsaService;

    /**
     * Persisted copy of the imported rows and headers. It is read when the cache entry for the
     * file id is gone, and replaced when the request asks to change the data source.
     */
    @Resource
    private IMsaDataSourceService msaDataSourceService;

    /**
     * Source of the "decimal_num" setting, which is parsed as an int and passed to the interval,
     * kappa, Kendall and p-value helpers.
     */
    @Resource
    private ISpcBaseConfigService spcBaseConfigService;

    /**
     * 下载MSA属性一致性模板。
     */
    @Override
    public void downLoadMsaAttributeAgreementTemplate(HttpServletResponse response){
        // Both enum constants are handed to ExcelImportUtils unchanged; the second is the message
        // key used when the template resource itself can't be found.
        ExcelImportUtils.downloadExcelTemplate(response,LangeTransactionEnum.ATTRIBUTE_AGREEMENT_TEMPLATE,LangeTransactionEnum.ATTRIBUTE_AGREEMENT_TEMPLATE_NOT_FOUND);
    }


    /**
     * 导入excel数据，读取内容并进行校验。
     * @param file excel文件
     * @return 文件id
     */
    @HussarTransactional
    @Override
    public Long msaAttributeAgreementImportExcel(MultipartFile file){
        // 1. 校验文件是否为空
        if (HussarUtils.isEmpty(file)) {
            // Thrown before the workbook is opened, so nothing is uploaded or cached for an empty
            // upload.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        // Filled only after every row check below has passed; the upload and cache steps further
        // down work on this object.
        MsaDataSource msaDataSource = new MsaDataSource();
        List<MsaDataItem> dataSourceList = new ArrayList<>();
        // try-with-resources closes both the stream and the workbook even when a check throws
        // inside the block. WorkbookFactory detects the spreadsheet format from the stream itself.
        try (InputStream is = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(is)) {
            // Only the first sheet is read. Row index 1 holds the headers and data starts at index
            // 2, so the sheet's top row is never read.
            Sheet sheet = workbook.getSheetAt(0);
            Row headerRow = sheet.getRow(1);
            if (headerRow == null) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
            }
            List<String> headerList = new ArrayList<>();
            // Four header cells are read, but only the first three must be filled; the fourth, the
            // reference column, may be blank because a reference is optional. The header texts are
            // kept because saveMsaDataSourceList uses them to name missing columns in its error
            // message.
            for (int i = 0; i < 4; i++) {
                Cell cell = headerRow.getCell(i);
                String header = ExcelImportUtils.getCellStringValue(cell).trim();
                if (i < 3 && HussarUtils.isEmpty(header)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TEMPLATE_HEADER_MISSING));
                }
                headerList.add(header);
            }
            // getLastRowNum is the zero-based index of the last row, so the bound is inclusive.
            // Rows that are physically absent come back as null and are skipped.
            for (int i = 2; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                if (row == null) {
                    continue;
                }
                // Column order is operator, part, rating, reference. Every value is read through
                // ExcelImportUtils.getCellStringValue, so each is kept as a string.
                String op = ExcelImportUtils.getCellStringValue(row.getCell(0));
                String var = ExcelImportUtils.getCellStringValue(row.getCell(1));
                String meas = ExcelImportUtils.getCellStringValue(row.getCell(2));
                String ref = ExcelImportUtils.getCellStringValue(row.getCell(3));
                // A row whose four cells are all empty counts as padding and is dropped. A row
                // with only some cells empty is kept, and its blank fields are reported later by
                // saveMsaDataSourceList, not here.
                if (
                        HussarUtils.isEmpty(op) &&
                        HussarUtils.isEmpty(var) &&
                        HussarUtils.isEmpty(meas) &&
                        HussarUtils.isEmpty(ref)
                ) {
                    continue;
                }
                // The constructor takes the part first and the operator second, the reverse of the
                // column order read above; the fifth argument is left null.
                MsaDataItem dataSource = new MsaDataItem(var, op, meas, ref, null);
                dataSourceList.add(dataSource);
            }
            // Reached when every data row was absent or entirely blank.
            if (dataSourceList.isEmpty()) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.NO_VALID_ANALYSIS_DATA));
            }
            // 同一零件的标准值应相同
            verifyReferValueSame(dataSourceList);
            // 每个测量员测试的零件应相同，且每个测量员测试每个零件的次数也应相同
            verifyEqualOperatorAndOperatorTrialCount(dataSourceList);
            // Headers and rows are stored as JSON text, so the same MsaDataSource can sit in the
            // cache now and be saved unchanged by saveMsaDataSourceList later.
            msaDataSource.setMsaDataHeader(JSONObject.toJSONString(headerList));
            msaDataSource.setMsaDataItem(JSONObject.toJSONString(dataSourceList));
        } catch(HussarException e) {
            // This clause must stay ahead of the general catch. It re-raises the messages from the
            // checks above with their text intact, while any other exception is reported as a
            // generic import failure.
            throw new HussarException(e.getMessage());
        } catch (Exception e) {
            // Unreadable files, wrong formats and other parsing errors all end here. The original
            // exception is not attached; only the localized import-failed text is kept.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED));
        }
        // The upload runs only after parsing and every check have succeeded, so a rejected
        // workbook is not stored as an attachment.
        ApiResponse<AttachmentManagerModelApiVo> response = null;
        AttachmentManagerModelApiVo attachment = null;
        try {
            response = attachmentManagerApiService.uploadFileWithDrag(file, null);
            attachment = response.getData();
        } catch (Exception e) {
            // Any error from the upload call or from reading its data is wrapped in a
            // HussarException.
            throw new HussarException(e);
        }
        // saveMsaDataSourceList rebuilds this key from dto.getFileId(), so the prefix must stay
        // identical in both places. Example: attachment id 1001 gives the key
        // "attributeAgreementImport1001".
        String cacheKey = "attributeAgreementImport"+attachment.getId();
        // 将解析后的内容缓存起来
        DefaultCacheUtil.put(cacheKey, msaDataSource, CommonConstant.CACHE_EXPIRE_TWO_HOURS);
        // A later analysis request finds these cached rows only when its fileId equals this id.
        return attachment.getId();
    }

    /**
     * 判定零件对应的参考值相同。
     * @param msaDataItemList 导入的内容列表
     */
    private void verifyReferValueSame(List<MsaDataItem> msaDataItemList) {
        // Maps each part to the first reference seen for it; every later row of the same part must
        // carry an equal string or the import is rejected. The comparison is exact, so "OK" and
        // "ok" differ. Example: rows (P1, OK), (P1, OK), (P1, NG) fail on the third row.
        Map<String, String> varReferMap = new HashMap<>();
        for (MsaDataItem msaDataItem : msaDataItemList) {
            String varName = msaDataItem.getVar();
            String referValue = msaDataItem.getRef();

            if (varReferMap.containsKey(varName)) {
                String existingReferValue = varReferMap.get(varName);
                if (!existingReferValue.equals(referValue)) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ATTRIBUTE_AGREEMENT_STANDARD_DIFFERENT_TIP));
                }
                // A part already seen needs no new map entry; its first reference stays the
                // baseline for all later rows.
                continue;
            }
            varReferMap.put(varName, referValue);
        }
    }

    /**
     * 每个测量员测试的零件应相同，且每个测量员测试每个零件的次数也应相同
     * @param msaDataItemList 导入的内容列表
     */
    private void verifyEqualOperatorAndOperatorTrialCount(List<MsaDataItem> msaDataItemList) {
        // 按测量员分组
        Map<String, List<String>> operatorSampleMap = new HashMap<>();
        // 收集每个测量员的测试次数
        for (MsaDataItem msaDataItem : msaDataItemList) {
            // Parts are collected per operator as a list, not a set, so each repeated trial of the
            // same part stays visible to the count checks below.
            String operator = msaDataItem.getOp();
            String sample = msaDataItem.getVar();
            operatorSampleMap.computeIfAbsent(operator, k -> new ArrayList<>()).add(sample);
        }
        // Only an empty row list leaves the map empty, and the import rejects that case before
        // calling this method.
        if (operatorSampleMap.isEmpty()){
            return;
        }

        // 获取第一个测量员的数据作为基准
        Map.Entry<String, List<String>> baseEntry = operatorSampleMap.entrySet().iterator().next();
        List<String> baseSampleList = baseEntry.getValue();
        int baseSampleCount = baseSampleList.size();
        Set<String> baseSampleSet = new HashSet<>(baseSampleList);

        // 校验每个测量员的data个数和每一个data内容
        for (Map.Entry<String, List<String>> entry : operatorSampleMap.entrySet()) {
            // The loop includes the baseline operator itself, so a baseline with unbalanced trials
            // is still rejected by the per-part frequency test.
            List<String> sampleList = entry.getValue();
            int sampleCount = sampleList.size();
            // Three checks follow: the total number of rows per operator must be equal, the set
            // of parts per operator must be equal, and each part must appear equally often. Any
            // failure gives the same EQUAL_NUMBER message.
            Set<String> sampleSet = new HashSet<>(sampleList);

            // 检查data个数
            if (sampleCount != baseSampleCount) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ATTRIBUTE_AGREEMENT_EQUAL_NUMBER_TIP));
            }

            // 检查data内容
            if (!sampleSet.equals(baseSampleSet)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ATTRIBUTE_AGREEMENT_EQUAL_NUMBER_TIP));
            }

            for (String sample : sampleSet) {
                // Frequency times the number of distinct parts must equal the total row count,
                // which holds only when every part appears total/distinct times. Example: a
                // baseline of 6 rows over 3 parts means 2 trials each. An operator with P1 three
                // times, P2 twice and P3 once has 6 rows and the same parts, but 3 × 3 = 9 ≠ 6, so
                // it fails.
                if (Collections.frequency(sampleList, sample) * baseSampleSet.size() != baseSampleCount) {
                    throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ATTRIBUTE_AGREEMENT_EQUAL_NUMBER_TIP));
                }
            }
        }
    }

    /**
     * 与完整的MSA分析关联。
     * @param dto 传入参数
     * @return msa分析的id
     */
    @Override
    public Long analysisMsaAttributeAgreement(MsaAttributeAgreementDto dto) {
        // 获取当前登录用户以及当前时间
        SecurityUser user = BaseSecurityUtil.getUser();
        // Taken once, so every audit timestamp written for the data source in this run shares the
        // same value.
        LocalDateTime now = LocalDateTime.now();

        // 创建或更新分析信息
        AnalysisMsa analysisMsa = saveOrUpdateAnalysisMsa(dto, user);

        // 删除旧的属性一致性数据并保存新的
        MsaAttributeAgreement msaAttributeAgreement = saveMsaAttributeAgreement(analysisMsa, dto);

        // Only the data-source step and the calculations are inside this try. An exception from
        // the two saves above propagates unchanged and leaves the status that
        // saveOrUpdateAnalysisMsa wrote.
        try {
            // 处理数据源
            List<MsaDataItem> dataSourceList = saveMsaDataSourceList(analysisMsa, dto, user, now);

            // Runs every calculation on the in-memory agreement entity, which is written with a
            // single updateById at the end of that method.
            analysisMsaAttributeAgreement(msaAttributeAgreement, dataSourceList, dto);

            // 更新分析状态为成功
            analysisMsaService.update(new LambdaUpdateWrapper<AnalysisMsa>()
                    .set(AnalysisMsa::getAnalysisStatus, "0")
                    .set(AnalysisMsa::getAnalysisResult, "")
                    .eq(AnalysisMsa::getAnalysisMsaId, analysisMsa.getAnalysisMsaId()));
        } catch (Exception e) {
            // 更新分析状态为失败
            analysisMsaService.update(new LambdaUpdateWrapper<AnalysisMsa>()
                    .set(AnalysisMsa::getAnalysisStatus, "1")
                    .set(AnalysisMsa::getAnalysisResult, CommonUtils.getStackTraceAsString(e))
                    .eq(AnalysisMsa::getAnalysisMsaId, analysisMsa.getAnalysisMsaId()));
            // 抛出异常
            throw new HussarException(analysisMsa.getAnalysisMsaId() + "##" +e.getMessage());
        }
        // For a new record, this id is the one saveOrUpdate set on the entity during insert. On
        // failure the catch above stores the stack trace in analysisResult. It then throws a
        // message made of this id, "##" and the cause's message, so the caller can still tell
        // which record was marked failed.
        return analysisMsa.getAnalysisMsaId();
    }

    /**
     * 根据传递的信息，新增或更新分析信息
     * @param dto 传入参数
     * @param user 当前登录用户
     * @return 分析信息
     */
    private AnalysisMsa saveOrUpdateAnalysisMsa(MsaAttributeAgreementDto dto, SecurityUser user) {
        // BeanUtil.copy builds the master record from the request's matching properties, including
        // analysisMsaId. An empty id makes saveOrUpdate insert, and a filled one makes it update
        // that record.
        AnalysisMsa analysisMsa = BeanUtil.copy(dto, AnalysisMsa.class);

        // 新增数据时记录创建人相关信息
        if (HussarUtils.isEmpty(dto.getAnalysisMsaId())) {
            // The creator name is set only for a new record, so an update from this code does not
            // supply one.
            analysisMsa.setCreatorName(user.getUserName());
        }

        // 无论新增还是更新，都记录最后编辑人相关信息
        analysisMsa.setLastEditorName(user.getUserName());
        // 设置状态为开始
        analysisMsa.setAnalysisStatus("2");
        // The started status is saved before any calculation, so a record exists for the success
        // or failure update that follows.
        analysisMsaService.saveOrUpdate(analysisMsa);
        return analysisMsa;
    }

    /**
     * 保存属性一致性分析的信息
     * @param analysisMsa 主表信息
     * @param dto 传入参数
     * @return 属性一致性分析的信息
     */
    private MsaAttributeAgreement saveMsaAttributeAgreement(AnalysisMsa analysisMsa, MsaAttributeAgreementDto dto) {
        // 删除旧的数据开始分析时，再一次性进行保存
        remove(new LambdaUpdateWrapper<MsaAttributeAgreement>()
                .eq(MsaAttributeAgreement::getAnalysisMsaId, analysisMsa.getAnalysisMsaId()));
        // The remove just above deletes any earlier row for this analysis, so each run leaves a
        // single agreement row, created afresh.
        MsaAttributeAgreement msaAttributeAgreement = new MsaAttributeAgreement();
        msaAttributeAgreement.setAnalysisMsaId(analysisMsa.getAnalysisMsaId());
        msaAttributeAgreement.setStandardAttribute(dto.getStandardAttribute());
        msaAttributeAgreement.setAttributeDataCategory(dto.getAttributeDataCategory());
        msaAttributeAgreement.setConfidenceLevel(dto.getConfidenceLevel());
        msaAttributeAgreement.setCohenKappa(dto.getCohenKappa());
        msaAttributeAgreement.setAssessmentDisagreement(dto.getAssessmentDisagreement());
        msaAttributeAgreement.setComparisonResultsShow(dto.getComparisonResultsShow());
        // Saved now, holding only the request options, so that it gets an id. The calculated JSON
        // fields are added later and written by updateById, which needs that id.
        save(msaAttributeAgreement);
        return msaAttributeAgreement;
    }

    /**
     * 保存数据参数列表
     * @param analysisMsa 主表信息
     * @param dto 传入参数
     * @param user 当前登录用户
     * @param now 当前时间
     * @return 数据参数
     */
    private List<MsaDataItem> saveMsaDataSourceList(
            AnalysisMsa analysisMsa,
            MsaAttributeAgreementDto dto,
            SecurityUser user,
            LocalDateTime now
    ) {
        // Same prefix as the import method. The request's fileId must be the attachment id that
        // import returned, or the cached rows are not found.
        String cache = "attributeAgreementImport"+dto.getFileId();
        List<MsaDataItem> dataSourceList = new ArrayList<>();
        // Null when the entry has expired or the file was never imported into this cache.
        MsaDataSource msaDataSource = DefaultCacheUtil.get(cache, MsaDataSource.class);

        // 如果更新数据源没有模板信息则不给更新
        if("1".equals(dto.getChangeAnalysisDataSource()) && HussarUtils.isEmpty(msaDataSource)) {
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
        }
        // With no cached rows, the data stored for this analysis is read instead. A new analysis
        // that has no stored data source fails here.
        if(HussarUtils.isEmpty(msaDataSource)) {
            // 缓存中不存在模板数据时取原保存的数据源
            msaDataSource = msaDataSourceService.getOne(new LambdaQueryWrapper<MsaDataSource>()
                    .eq(MsaDataSource::getAnalysisMsaId, analysisMsa.getAnalysisMsaId()));
            if (HussarUtils.isEmpty(msaDataSource)) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DATA_SOURCE_EMPTY));
            }
            String dataSourceItem = msaDataSource.getMsaDataItem();
            dataSourceList = JSON.parseArray(dataSourceItem,MsaDataItem.class);
        } else {
            // 取缓存中的数据进行属性一致性的分析
            String msaDataItem = msaDataSource.getMsaDataItem();
            dataSourceList = JSON.parseArray(msaDataItem,MsaDataItem.class);
        }
        Set<String> missingColumnNameSet = new HashSet<>();
        // The header list saved with the rows names the columns; indexes 0 to 3 match the four
        // header cells read during import.
        List<String> msaDataHeaderList = JSON.parseArray(msaDataSource.getMsaDataHeader(), String.class);
        // Every row is checked, and each missing column name is collected once in a set, so the
        // message names each column at most once, in HashSet order. Example: two rows without an
        // operator and one without a part give one message naming both headers, joined with "、".
        for(MsaDataItem msaDataItem : dataSourceList) {
            if(HussarUtils.isEmpty(msaDataItem.getOp())) {
                missingColumnNameSet.add(msaDataHeaderList.get(0));
            }
            if(HussarUtils.isEmpty(msaDataItem.getVar())) {
                missingColumnNameSet.add(msaDataHeaderList.get(1));
            }
            if(HussarUtils.isEmpty(msaDataItem.getMeas())) {
                missingColumnNameSet.add(msaDataHeaderList.get(2));
            }
            // The reference column counts as required only when standardAttribute is "1";
            // otherwise blank references pass.
            if("1".equals(dto.getStandardAttribute()) && HussarUtils.isEmpty(msaDataItem.getRef())) {
                missingColumnNameSet.add(msaDataHeaderList.get(3));
            }
        }
        if(!missingColumnNameSet.isEmpty()) {
            String missingColumnName = String.join("、", missingColumnNameSet);
            throw new HussarException(LangeTransactionUtil.formatMessage(LangeTransactionEnum.ATTRIBUTE_AGREEMENT_MISSING_TIP, missingColumnName));
        }
        if("1".equals(dto.getStandardAttribute())) {
            boolean allRefEmpty = dataSourceList.stream().allMatch(item -> HussarUtils.isEmpty(item.getRef()));
            if(allRefEmpty) {
                throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ATTRIBUTE_AGREEMENT_STANDARD_EMPTY_TIP));
            }
        }

        // 判断是否更新数据源的模板
        // 更新数据源模板为当前上传的excel根据暂时数据进行更新
        if("1".equals(dto.getChangeAnalysisDataSource())) {
            // 删除数据源的数据信息
            msaDataSourceService.remove(new LambdaUpdateWrapper<MsaDataSource>()
                    .eq(MsaDataSource::getAnalysisMsaId, analysisMsa.getAnalysisMsaId()));
            // On a data-source change, the remove above deletes the stored rows for this analysis,
            // and the cached object is saved again with this analysis id and fresh audit fields.
            // Without a change, the stored source is left as it is, even when the cached rows were
            // used for this run.
            msaDataSource.setAnalysisMsaId(analysisMsa.getAnalysisMsaId());
            msaDataSource.setCreateTime(now);
            msaDataSource.setCreator(user.getUserId());
            msaDataSource.setCreatorName(user.getUserName());
            msaDataSource.setLastTime(now);
            msaDataSource.setLastEditor(user.getUserId());
            msaDataSource.setLastEditorName(user.getUserName());
            msaDataSourceService.save(msaDataSource);
        }
        // Rows come back in stored order. The grouping steps later keep that order per operator
        // and part, and it defines which rating counts as trial 1, trial 2 and so on.
        return dataSourceList;
    }

    /**
     * Runs the calculation steps in a fixed order on the in-memory entity. dataAnalysis must come
     * first, because the other steps read the JSON fields and dto flags it sets. Inside the
     * Kendall step, the all-appraiser correlation reads a flag written by the per-appraiser one.
     */
    private void analysisMsaAttributeAgreement(MsaAttributeAgreement msaAttributeAgreement, List<MsaDataItem> dataSourceList, MsaAttributeAgreementDto dto) {
        // A missing config entry or a non-numeric value throws here, and the caller's catch then
        // marks the analysis failed.
        SpcBaseConfigVo decimalNumConfig = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        int decimalNum = Integer.parseInt(decimalNumConfig.getConfigValue());
        // 数据分析
        dataAnalysis(msaAttributeAgreement, dataSourceList, dto);
        // 评估一致性
        analysisAssessmentAgreement(msaAttributeAgreement, dataSourceList, dto, decimalNum);
        // 评估员差异
        analysisAppraiserDisagreement(msaAttributeAgreement, dataSourceList);
        // 与标准的不匹配汇总
        analysisStdMisMatchSummary(msaAttributeAgreement, dataSourceList, dto);
        // Kappa and Kendall tables are computed only when comparisonResultsShow is "1"; otherwise
        // their fields stay null on the freshly created row.
        if("1".equals(dto.getComparisonResultsShow())){
            // 分析kappa值
            analysisKappa(decimalNum, msaAttributeAgreement, dto, dataSourceList);
            // 肯达尔系数
            analysisKendallCoefficient(msaAttributeAgreement, dataSourceList, dto, decimalNum);
        }

        // The only write of the calculated fields; until here every step only set values on the
        // entity.
        updateById(msaAttributeAgreement);
    }

    /**
     * 分析所有数据的信息，保存其中评估员、标准、测量次数、样本等信息，并确定一些相关的控制显示。
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param dataSourceList 数据源列表
     * @param dto 传入参数
     */
    private void dataAnalysis(MsaAttributeAgreement msaAttributeAgreement, List<MsaDataItem> dataSourceList, MsaAttributeAgreementDto dto) {
        // 评估员、测量值、标准、零件
        Set<String> operators = new HashSet<>(), measList = new HashSet<>(), refs = new HashSet<>(), samples = new HashSet<>();
        // The HashSets dedupe operators, ratings, references and parts, so the stored JSON arrays
        // have no fixed order, and later steps sort what they need. This map keeps every part
        // occurrence per operator, one per trial.
        Map<String, List<String>> operatorSampleMapAll = new HashMap<>();
        for (MsaDataItem item : dataSourceList) {
            operators.add(item.getOp());
            measList.add(item.getMeas());
            refs.add(item.getRef());
            samples.add(item.getVar());
            operatorSampleMapAll.computeIfAbsent(item.getOp(), k -> new ArrayList<>()).add(item.getVar());
        }
        // 存储评估员、标准、零件、测量值
        msaAttributeAgreement.setAppraisers(JSON.toJSONString(operators));
        msaAttributeAgreement.setStandard(JSON.toJSONString(refs));
        msaAttributeAgreement.setTestResult(JSON.toJSONString(measList));
        msaAttributeAgreement.setSamples(JSON.toJSONString(samples));

        // 测量次数在校验中已经确认每个测量员都相同
        List<String> operatorSampleList = operatorSampleMapAll.get(operators.iterator().next());
        // The trial count is taken from one operator's first part. This relies on the import
        // checks that every operator rates every part equally often. Example: rows for one
        // operator P1, P2, P1, P2 give firstSample P1 counted twice, so testSize is "2".
        if(!operatorSampleList.isEmpty()) {
            String firstSample = operatorSampleList.get(0);
            int testSize = (int) operatorSampleList.stream()
                    .filter(sample -> sample.equals(firstSample))
                    .count();
            msaAttributeAgreement.setTestSize(String.valueOf(testSize));
        }
        // allSamplesUnique is true only when no operator rated any part twice; then there are no
        // repeats to compare, and the within-appraiser tables are switched off. Between-appraiser
        // tables need at least two operators, standard tables need standardAttribute "1", and
        // allRatingsIdentical is true when only one distinct rating occurs in the whole data.
        boolean allSamplesUnique = operators.stream()
                .allMatch(operator -> {
                    List<String> sampleList = operatorSampleMapAll.get(operator);
                    return sampleList.size() == sampleList.stream().distinct().count();
                });
        // 设置显示零件内的一致性
        dto.setShowWithin(!allSamplesUnique);
        // 设置显示零件间的一致性
        dto.setShowBetween(operators.size() > 1);
        // 标准方式 1：填参考值， 2：不填参考值
        dto.setShowStandard("1".equals(dto.getStandardAttribute()));
        // 设置所有评级是否相同
        dto.setAllRatingsIdentical(measList.size() == 1);
    }

    /**
     * 分析评估一致性
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param dataSourceList 数据源列表
     * @param dto 前端传入参数
     * @param decimalNum 精度
     */
    private void analysisAssessmentAgreement(MsaAttributeAgreement msaAttributeAgreement, List<MsaDataItem> dataSourceList, MsaAttributeAgreementDto dto, int decimalNum) {
        // Operators are read back from the stored JSON and sorted with a Chinese-locale Collator,
        // so result rows come out in a fixed order regardless of the HashSet order used when
        // storing them.
        List<String> operators = JSON.parseArray(msaAttributeAgreement.getAppraisers(), String.class)
                .stream()
                .sorted(Collator.getInstance(java.util.Locale.CHINA))
                .collect(Collectors.toList());
        // 按测量员分组的样本集合
        Map<String, Set<String>> operatorSampleMap = new HashMap<>();
        // 按样本分组的测量数据列表
        Map<String, List<MsaDataItem>> sampleListMap = new HashMap<>();

        // operatorSampleMap keeps each operator's distinct parts, whose size is the inspected
        // count. sampleListMap keeps every row of a part across all operators and trials, for the
        // between and all-versus-standard checks.
        for (MsaDataItem item : dataSourceList) {
            String operator = item.getOp();
            String sample = item.getVar();
            operatorSampleMap.computeIfAbsent(operator, k -> new HashSet<>()).add(sample);
            sampleListMap.computeIfAbsent(sample, k -> new ArrayList<>()).add(item);
        }

        // The confidence level is a percentage, turned into alpha = 1 − level/100. Example: "95"
        // gives 0.95 and alpha 0.05, which the interval helper receives.
        BigDecimal confidenceLevel = new BigDecimal(dto.getConfidenceLevel());
        BigDecimal alpha = BigDecimal.ONE.subtract(confidenceLevel.divide(new BigDecimal("100")));

        // Each section runs only when dataAnalysis enabled it, so a disabled section leaves its
        // field null.
        if (dto.getShowWithin()) {
            analysisWithinConsistency(msaAttributeAgreement, dataSourceList, operators, operatorSampleMap, alpha, decimalNum);
        }

        if (dto.getShowBetween()) {
            analysisBetweenConsistency(msaAttributeAgreement, sampleListMap, operators, operatorSampleMap, alpha, decimalNum);
        }

        // 我们现在一致性与属性数据无关，也就是标准直接查-导入的配置
        if (dto.getShowStandard()) {
            analysisEachStdConsistency(msaAttributeAgreement, dataSourceList, sampleListMap, operators, operatorSampleMap, alpha, decimalNum);
        }

        // The all-appraisers-versus-standard row needs both more than one operator and references.
        if (dto.getShowBetween() && dto.getShowStandard()) {
            analysisAllStdConsistency(msaAttributeAgreement, sampleListMap, operators, operatorSampleMap, alpha, decimalNum);
        }

    }

    /**
     * 分析每个测量员评估零件内部的一致性
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param dataSourceList 数据源列表
     * @param operators 评估员列表
     * @param operatorSampleMap 评估员测量的零件的map
     * @param alpha 1-置信度
     * @param decimalNum 精度
     */
    private void analysisWithinConsistency(MsaAttributeAgreement msaAttributeAgreement, List<MsaDataItem> dataSourceList, List<String> operators, Map<String, Set<String>> operatorSampleMap, BigDecimal alpha, int decimalNum) {
        // One row per operator, in the sorted order.
        List<AssessmentAgreementVo> withinConsistencyList = new ArrayList<>();
        operators.forEach(operator -> {
            AssessmentAgreementVo assessmentAgreementVo = new AssessmentAgreementVo();
            assessmentAgreementVo.setAppraiser(operator);
            // 计算被检验的项目数
            int inspected = operatorSampleMap.get(operator).size();
            // Inspected is the number of distinct parts the operator rated, not the number of
            // rows.
            assessmentAgreementVo.setInspected(inspected);
            // 计算符合的项目数
            int matched = (int) operatorSampleMap.get(operator).stream()
                    .filter(sample -> {
                        // A part matches when every trial the operator gave it is non-empty and
                        // equal to the first trial. Example: operator A rates P1 OK, OK and P2 OK,
                        // NG; inspected is 2 and matched is 1. The full row list is filtered again
                        // for every part.
                        List<MsaDataItem> operatorSampleData = dataSourceList.stream()
                                .filter(data -> operator.equals(data.getOp()) && sample.equals(data.getVar()))
                                .collect(Collectors.toList());

                        if (operatorSampleData.isEmpty()) {
                            return false;
                        }

                        String firstMeasurement = operatorSampleData.get(0).getMeas();
                        return operatorSampleData.stream()
                                .allMatch(dataItem -> !HussarUtils.isEmpty(dataItem.getMeas()) && dataItem.getMeas().equals(firstMeasurement));
                    })
                    .count();
            assessmentAgreementVo.setMatched(matched);
            // 计算百分比
            String percent = AttributeAgreementUtil.calculatePercent(inspected, matched);
            assessmentAgreementVo.setPercent(percent);
            // 计算置信区间
            CIResult calculateCIResult = AttributeAgreementUtil.calculateAssessmentAgreementCi(matched, inspected, alpha, decimalNum);
            assessmentAgreementVo.setCi(calculateCIResult);
            withinConsistencyList.add(assessmentAgreementVo);
        });
        // 将评估一致性的数据存储起来
        msaAttributeAgreement.setWithinConsistency(JSON.toJSONString(withinConsistencyList));
    }

    /**
     * 分析评估员零件之间的一致性
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param sampleListMap 每个零件都有哪些人测量的以及测量的数据
     * @param operators 评估员
     * @param operatorSampleMap 评估员测量的零件的map
     * @param alpha 1-置信度
     * @param decimalNum 精度
     */
    private void analysisBetweenConsistency(MsaAttributeAgreement msaAttributeAgreement, Map<String, List<MsaDataItem>> sampleListMap, List<String> operators, Map<String, Set<String>> operatorSampleMap, BigDecimal alpha, int decimalNum) {
        List<AssessmentAgreementVo> betweenConsistencyList = new ArrayList<>();
        // A single summary row without an appraiser, since this compares all operators at once.
        AssessmentAgreementVo assessmentAgreementVo = new AssessmentAgreementVo();
        // 计算所有项目数
        int inspected = operatorSampleMap.get(operators.iterator().next()).size();
        // Inspected uses the first sorted operator's distinct parts; the import checks make that
        // count the same for every operator.
        assessmentAgreementVo.setInspected(inspected);

        // 计算符合的项目数
        int matched = (int) sampleListMap.keySet().stream()
                .filter(sample -> {
                    // A part matches only when every rating from every operator and trial is
                    // non-empty and identical. Example: P1 rated OK twice by A and OK twice by B
                    // matches, while a single NG from either makes it a miss.
                    if (sampleListMap.get(sample).isEmpty()) {
                        return false;
                    }
                    String firstMeasurement = sampleListMap.get(sample).get(0).getMeas();
                    return sampleListMap.get(sample).stream()
                            .allMatch(dataItem -> !HussarUtils.isEmpty(dataItem.getMeas()) && dataItem.getMeas().equals(firstMeasurement));
                })
                .count();
        assessmentAgreementVo.setMatched(matched);
        // 计算百分比
        String percent = AttributeAgreementUtil.calculatePercent(inspected, matched);
        assessmentAgreementVo.setPercent(percent);
        // 计算置信区间
        CIResult calculateCIResult = AttributeAgreementUtil.calculateAssessmentAgreementCi(matched, inspected, alpha, decimalNum);
        assessmentAgreementVo.setCi(calculateCIResult);
        betweenConsistencyList.add(assessmentAgreementVo);
        // 将零件间一致性的数据存储起来
        msaAttributeAgreement.setBetweenConsistency(JSON.toJSONString(betweenConsistencyList));
    }

    /**
     * 分析每个测量员与标准一致性
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param dataSourceList 数据源列表
     * @param sampleListMap 每个零件都有哪些人测量的以及测量的数据
     * @param operators 评估员
     * @param operatorSampleMap 评估员测量的零件的map
     * @param alpha 1-置信度
     * @param decimalNum 精度
     */
    private void analysisEachStdConsistency(MsaAttributeAgreement msaAttributeAgreement, List<MsaDataItem> dataSourceList, Map<String, List<MsaDataItem>> sampleListMap, List<String> operators, Map<String, Set<String>> operatorSampleMap, BigDecimal alpha, int decimalNum) {
        List<AssessmentAgreementVo> eachStdConsistencyList = new ArrayList<>();
        operators.forEach(operator -> {
            AssessmentAgreementVo assessmentAgreementVo = new AssessmentAgreementVo();
            assessmentAgreementVo.setAppraiser(operator);
            // 计算被检验的项目数
            int inspected = operatorSampleMap.get(operator).size();
            assessmentAgreementVo.setInspected(inspected);
            // 计算符合的项目数
            int matched = (int) operatorSampleMap.get(operator).stream()
                    .filter(sample -> {
                        List<MsaDataItem> operatorSampleData = dataSourceList.stream()
                                .filter(data -> operator.equals(data.getOp()) && sample.equals(data.getVar()))
                                .collect(Collectors.toList());
                        // Each trial is compared with the reference on its own row, and a blank
                        // rating or reference counts as a mismatch. The part is matched only when
                        // all of the operator's trials on it equal the reference. Example:
                        // reference OK with trials OK, OK matches; OK, NG doesn't.
                        List<Boolean> matchResults = operatorSampleData.stream()
                                .map(dataItem -> !HussarUtils.isEmpty(dataItem.getMeas()) &&
                                        !HussarUtils.isEmpty(dataItem.getRef()) &&
                                        dataItem.getMeas().equals(dataItem.getRef()))
                                .collect(Collectors.toList());
                        // An empty trial list counts as not matched; allMatch alone would return
                        // true for it.
                        return !matchResults.isEmpty() && matchResults.stream().allMatch(result -> result);
                    })
                    .count();
            assessmentAgreementVo.setMatched(matched);
            // 计算百分比
            String percent = AttributeAgreementUtil.calculatePercent(inspected, matched);
            assessmentAgreementVo.setPercent(percent);
            // 计算置信区间
            CIResult calculateCIResult = AttributeAgreementUtil.calculateAssessmentAgreementCi(matched, inspected, alpha, decimalNum);
            assessmentAgreementVo.setCi(calculateCIResult);
            eachStdConsistencyList.add(assessmentAgreementVo);
        });
        // 将每个测量员与标准一致性的数据存储起来
        msaAttributeAgreement.setEachStdConsistency(JSON.toJSONString(eachStdConsistencyList));
    }

    /**
     * 分析所有人与标准一致性
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param sampleListMap 每个零件都有哪些人测量的以及测量的数据
     * @param operators 评估员
     * @param operatorSampleMap 评估员测量的零件的map
     * @param alpha 1-置信度
     * @param decimalNum 精度
     */
    private void analysisAllStdConsistency(MsaAttributeAgreement msaAttributeAgreement, Map<String, List<MsaDataItem>> sampleListMap, List<String> operators, Map<String, Set<String>> operatorSampleMap, BigDecimal alpha, int decimalNum) {
        List<AssessmentAgreementVo> allStdConsistencyList = new ArrayList<>();
        AssessmentAgreementVo assessmentAgreementVo = new AssessmentAgreementVo();
        // 计算所有项目数
        int inspected = operatorSampleMap.get(operators.iterator().next()).size();
        assessmentAgreementVo.setInspected(inspected);
        // 计算符合的项目数
        int matched = (int) sampleListMap.keySet().stream()
                .filter(sample -> {
                    // Same rule as the per-operator version, but applied to every row of the part
                    // from all operators. Example: P1 with reference OK, rated OK, OK by A and OK,
                    // NG by B, is not matched.
                    List<Boolean> matchResults = sampleListMap.get(sample).stream()
                            .map(dataItem -> !HussarUtils.isEmpty(dataItem.getMeas()) &&
                                    !HussarUtils.isEmpty(dataItem.getRef()) &&
                                    dataItem.getMeas().equals(dataItem.getRef()))
                            .collect(Collectors.toList());
                    return !matchResults.isEmpty() && matchResults.stream().allMatch(result -> result);
                })
                .count();
        assessmentAgreementVo.setMatched(matched);
        // 计算百分比
        String percent = AttributeAgreementUtil.calculatePercent(inspected, matched);
        assessmentAgreementVo.setPercent(percent);
        // 计算置信区间
        CIResult calculateCIResult = AttributeAgreementUtil.calculateAssessmentAgreementCi(matched, inspected, alpha, decimalNum);
        assessmentAgreementVo.setCi(calculateCIResult);
        allStdConsistencyList.add(assessmentAgreementVo);
        // 将所有人与标准一致性的数据存储起来
        msaAttributeAgreement.setAllStdConsistency(JSON.toJSONString(allStdConsistencyList));
    }

    /**
     * 分析评估员差异
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param dataSourceList 数据源列表
     */
    private void analysisAppraiserDisagreement(MsaAttributeAgreement msaAttributeAgreement,
            List<MsaDataItem> dataSourceList) {
        // Same sorted operator order as the agreement tables. The rating, reference and part lists
        // are the deduplicated JSON arrays written by dataAnalysis.
        List<String> operators = JSON.parseArray(msaAttributeAgreement.getAppraisers(), String.class)
                .stream()
                .sorted(Collator.getInstance(java.util.Locale.CHINA))
                .collect(Collectors.toList());
        List<String> measList = JSON.parseArray(msaAttributeAgreement.getTestResult(), String.class);
        List<String> refs = JSON.parseArray(msaAttributeAgreement.getStandard(), String.class);
        List<String> samples = JSON.parseArray(msaAttributeAgreement.getSamples(), String.class);
        // 按测量员分组的测量数据列表
        Map<String, List<MsaDataItem>> operatorListMap = new HashMap<>();
        // 按零件分组的标准列表
        Map<String, Set<String>> sampleStandardMap = new HashMap<>();
        // 按样本分组的测量数据列表
        Map<String, List<MsaDataItem>> sampleListMap = new HashMap<>();
        for (MsaDataItem item : dataSourceList) {
            String operator = item.getOp();
            String ref = item.getRef();
            String sample = item.getVar();
            operatorListMap.computeIfAbsent(operator, k -> new ArrayList<>()).add(item);
            // After the import check each part's reference set holds a single value, and later
            // code reads only its first element.
            sampleStandardMap.computeIfAbsent(sample, k -> new HashSet<>()).add(ref);
            sampleListMap.computeIfAbsent(sample, k -> new ArrayList<>()).add(item);
        }

        // The number of distinct references decides which of the three category shapes below can
        // apply.
        int standardCount = refs.size();

        // 检查 measList 中的所有元素是否都在 refs 中
        boolean allMeasInRange = new HashSet<>(refs).containsAll(measList);
        // 检查 measList 中是否有至少一个元素在 refs 中
        boolean hasMeasInRange = measList.stream().anyMatch(refs::contains);
        // 方法1：
        // 1. 2个标准值2个测量值，全都在标准值中
        // 方法2：
        // 1. 1个标准值2个测量值，有1个测量值在标准值中
        // 方法3：
        // 1. 1个标准值1个测量值，标准值和测量值全都一样不行
        if ((standardCount == 2 && allMeasInRange) || (standardCount == 1 && measList.size() == 2 && hasMeasInRange) || (standardCount == 1 && measList.size() == 1 && !measList.get(0).equals(refs.get(0)))) {
            // The table needs exactly two categories to compare. They come from two references
            // with every rating among them, from one reference and two ratings where one rating
            // matches it, or from one reference and one different rating. Example: references {OK}
            // with ratings {NG} pass through the third case, while references {OK} with ratings
            // {OK} pass none, and then eachStdDisagreement is not set.
            List<AppraiserDisagreementVo> assessmentDisagreementList = new ArrayList<>();
            // Both lists are sorted with CommonUtils.comparingByChineseNullsFirst reversed. The
            // first element after sorting becomes standard1 and the second standard2.
            List<String> sortedRefs = refs.stream()
                    .sorted(CommonUtils.comparingByChineseNullsFirst(String::valueOf).reversed())
                    .collect(Collectors.toList());
            List<String> sortedMeasList = measList.stream()
                    .sorted(CommonUtils.comparingByChineseNullsFirst(String::valueOf).reversed())
                    .collect(Collectors.toList());
            List<String> standardArray = new ArrayList<>();
            // In the one-reference, one-rating case the pair is built from that rating and that
            // reference, then sorted the same way.
            if (standardCount == 1 && measList.size() == 1) {
                standardArray.add(sortedMeasList.get(0));
                standardArray.add(sortedRefs.get(0));
            }
            standardArray = standardArray.stream()
                    .sorted(CommonUtils.comparingByChineseNullsFirst(String::valueOf).reversed())
                    .collect(Collectors.toList());
            // 标准值
            List<String> sourceList = standardCount == 2 ? sortedRefs : (measList.size() == 2 ? sortedMeasList : standardArray);
            // The pair comes from the references when there are two of them, otherwise from the
            // two ratings, otherwise from the pair built above.
            String standard1 = sourceList.get(0);
            String standard2 = sourceList.get(1);
            // 第一个参考值在属性列表中的数量
            int countStandard1Matches = (int) sampleStandardMap.values().stream()
                    .filter(standardSet -> {
                        // Each count is the number of parts whose single reference equals that
                        // category. These counts are the percentage denominators below, and "*" is
                        // shown when one is zero.
                        String standard = standardSet.iterator().next();
                        return standard.equals(standard1);
                    })
                    .count();
            // 第二个参考值在属性列表中的数量
            int countStandard2Matches = (int) sampleStandardMap.values().stream()
                    .filter(standardSet -> {
                        String standard = standardSet.iterator().next();
                        return standard.equals(standard2);
                    })
                    .count();
            // Each operator gets three items in fixed order: one for each direction between the
            // two categories, then a final mixed item.
            operators.forEach(operator -> {
                AppraiserDisagreementVo appraiserDisagreementVo = new AppraiserDisagreementVo();
                appraiserDisagreementVo.setAppraiser(operator);
                appraiserDisagreementVo.setCategories(new ArrayList<>(refs));
                List<DisagreementItemVo> disagreementItemVoList = new ArrayList<>();
                List<MsaDataItem> measData = operatorListMap.get(operator);
                for(int i = 0; i < 3; i++) {
                    DisagreementItemVo disagreementItemVo = new DisagreementItemVo();
                    // This item is labelled from standard1 to standard2 and counts parts whose
                    // reference is standard2 that the operator never rated standard2 in any trial.
                    // Example: 4 parts have reference standard2 and the operator never gave
                    // standard2 on one of them, so count is 1 and percent comes from
                    // calculatePercent(4, 1).
                    if (i == 0) {
                        // 统计标准2被测量员评为标准1的次数
                        disagreementItemVo.setFrom(standard1);
                        disagreementItemVo.setTo(standard2);
                        
                        // With no part referenced as standard2 there is no denominator, so both
                        // count and percent show "*".
                        if(countStandard2Matches == 0) {
                            disagreementItemVo.setCount("*");
                            disagreementItemVo.setPercent("*");
                        } else {
                            int count = (int) sampleListMap.keySet().stream()
                                    .filter(sample -> {
                                        if(sampleListMap.get(sample).isEmpty()) {
                                            return false;
                                        }
                                        // The part's reference is read from its first row; the
                                        // import check makes it the same on every row of the part.
                                        if (sampleListMap.get(sample).get(0).getRef().equals(standard2)) {
                                            List<String> measResults = sampleListMap.get(sample).stream()
                                                    .filter(dataItem -> dataItem.getOp().equals(operator))
                                                    .map(MsaDataItem::getMeas)
                                                    .collect(Collectors.toList());
                                            return measResults.stream().noneMatch(measResult -> measResult.equals(standard2));
                                        } else {
                                            return false;
                                        }
                                    })
                                    .count();
                            disagreementItemVo.setCount(String.valueOf(count));
                            String percent = AttributeAgreementUtil.calculatePercent(countStandard2Matches, count);
                            disagreementItemVo.setPercent(percent);    
                        }
                    } else if(i == 1) {
                        // 统计标准1被测量员评为标准2的次数
                        disagreementItemVo.setFrom(standard2);
                        disagreementItemVo.setTo(standard1);
                        
                        // Mirror of the first item with the categories swapped. It is labelled
                        // from standard2 to standard1 and counts parts referenced standard1 that
                        // the operator never rated standard1, with "*" when no part has that
                        // reference.
                        if(countStandard1Matches == 0) {
                            disagreementItemVo.setCount("*");
                            disagreementItemVo.setPercent("*");
                        } else {
                            int count = (int) sampleListMap.keySet().stream()
                                    .filter(sample -> {
                                        if(sampleListMap.get(sample).isEmpty()) {
                                            return false;
                                        }
                                        if (sampleListMap.get(sample).get(0).getRef().equals(standard1)) {
                                            List<String> measResults = sampleListMap.get(sample).stream()
                                                    .filter(dataItem -> dataItem.getOp().equals(operator) && dataItem.getRef().equals(standard1))
                                                    .map(MsaDataItem::getMeas)
                                                    .collect(Collectors.toList());
                                            return measResults.stream().noneMatch(measResult -> measResult.equals(standard1));
                                        } else {
                                            return false;
                                        }
                                    })
                                    .count();
                            disagreementItemVo.setCount(String.valueOf(count));
                            String percent = AttributeAgreementUtil.calculatePercent(countStandard1Matches, count);
                            disagreementItemVo.setPercent(percent);    
                        }
                    } else {
                        // 统计在多少个零件中测量员至少存在两次测量不一致
                        if (!measData.isEmpty()) {
                            // The mixed item needs repeated trials. The trial count is read from
                            // the operator's first part, and with a single trial the item shows
                            // "0" and "0.00".
                            String firstSample = measData.get(0).getVar();
                            int testSize = (int) measData.stream()
                                    .filter(item -> item.getVar().equals(firstSample))
                                    .count();
                            if (testSize > 1) {
                                // Counts parts where any of the operator's trials differs from the
                                // first trial, dividing by all distinct parts. Example: P1 rated
                                // OK, NG is counted and P2 rated OK, OK is not, so with 10 parts
                                // the percent comes from calculatePercent(10, 1).
                                int count = (int) sampleListMap.keySet().stream()
                                        .filter(sample -> {
                                            List<MsaDataItem> operatorTestData = sampleListMap.get(sample).stream()
                                                    .filter(dataItem -> dataItem.getOp().equals(operator))
                                                    .collect(Collectors.toList());
                                            if (operatorTestData.isEmpty()) {
                                                return false;
                                            }
                                            String firstMeasurement = operatorTestData.get(0).getMeas();
                                            return operatorTestData.stream()
                                                    .anyMatch(item -> !firstMeasurement.equals(item.getMeas()));
                                        })
                                        .count();
                                disagreementItemVo.setCount(String.valueOf(count));
                                int sampleCount = samples.size();
                                String percent = AttributeAgreementUtil.calculatePercent(sampleCount, count);
                                disagreementItemVo.setPercent(percent);
                            } else {
                                disagreementItemVo.setCount("0");
                                disagreementItemVo.setPercent("0.00");
                            }
                        } else {
                            disagreementItemVo.setCount("0");
                            disagreementItemVo.setPercent("0.00");
                        }
                        // Only this third item is flagged as mixed.
                        disagreementItemVo.setMixed(true);
                    }
                    disagreementItemVoList.add(disagreementItemVo);
                }
                appraiserDisagreementVo.setItems(disagreementItemVoList);
                assessmentDisagreementList.add(appraiserDisagreementVo);
            });
            // Written only when one of the three category shapes applied; otherwise the field
            // stays null.
            msaAttributeAgreement.setEachStdDisagreement(JSON.toJSONString(assessmentDisagreementList));
        }
    }

    /**
     * 与标准的不匹配汇总
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param dataSourceList 数据源列表
     * @param dto 传递相关分析信息参数
     */
    private void analysisStdMisMatchSummary(MsaAttributeAgreement msaAttributeAgreement, List<MsaDataItem> dataSourceList, MsaAttributeAgreementDto dto) {
        // Runs only when references are in use and assessmentDisagreement is not "2".
        if (dto.getShowStandard() && !"2".equals(dto.getAssessmentDisagreement())) {
            // 按样本分组的测量数据列表
            Map<String, List<MsaDataItem>> sampleListMap = new HashMap<>();
            for (MsaDataItem item : dataSourceList) {
                sampleListMap.computeIfAbsent(item.getVar(), k -> new ArrayList<>()).add(item);
            }
            List<StdMisMatchSummaryVo> stdMisMatchSummaryList = new ArrayList<>();
            // One summary per part, taken from a HashMap, so the order is fixed by the sort
            // further down. The part's standard is read from its first row.
            sampleListMap.forEach((sample, items) -> {
                StdMisMatchSummaryVo stdMisMatchSummaryVo = new StdMisMatchSummaryVo();
                stdMisMatchSummaryVo.setSample(sample);
                stdMisMatchSummaryVo.setStandard(!items.isEmpty() ? items.get(0).getRef() : null);
                // Collectors.groupingBy throws on a null key, so every row here needs an operator
                // value.
                Map<String, List<MsaDataItem>> operatorListMap = items.stream()
                        .collect(Collectors.groupingBy(MsaDataItem::getOp));
                List<MisMatchCategoryVo> mismatchCategoryVoList = new ArrayList<>();
                // 排序
                List<String> sortedOperators = operatorListMap.keySet().stream()
                        .sorted(Collator.getInstance(Locale.CHINA))
                        .collect(Collectors.toList());
                sortedOperators.forEach(operator -> {
                    List<MsaDataItem> operatorItems = operatorListMap.get(operator);
                    MisMatchCategoryVo mismatchCategoryVo = new MisMatchCategoryVo();
                    mismatchCategoryVo.setAppraiser(operator);
                    // Counts the operator's trials on this part whose rating differs from the
                    // reference, and divides by the operator's trial count on the part. Example:
                    // reference OK with ratings OK and NG gives count 1 and percent from
                    // calculatePercent(2, 1).
                    int count = (int) operatorItems.stream()
                            .filter(item -> !item.getRef().equals(item.getMeas()))
                            .count();
                    mismatchCategoryVo.setCount(count);
                    String percent = AttributeAgreementUtil.calculatePercent(operatorItems.size(), count);
                    mismatchCategoryVo.setPercent(percent);
                    mismatchCategoryVoList.add(mismatchCategoryVo);
                });
                stdMisMatchSummaryVo.setCategories(mismatchCategoryVoList);
                stdMisMatchSummaryList.add(stdMisMatchSummaryVo);
            });
            // 使用自然排序比较器对 sample 字段进行排序
            stdMisMatchSummaryList.sort(Comparator.comparing(StdMisMatchSummaryVo::getSample, new AlphanumComparator()));

            // The list was sorted just before this with AlphanumComparator, so "P2" lands before
            // "P10"; plain string order would put "P10" first.
            msaAttributeAgreement.setStdMismatchSummary(JSON.toJSONString(stdMisMatchSummaryList));
        }
    }

    /**
     * 自然排序比较器，用于处理字符串中的数字部分
     */
    public static class AlphanumComparator implements Comparator<String> {

        /**
         * Each match is either a run of digits in group 1 or a run of non-digits in group 2, never
         * both, so every token has exactly one non-null group.
         */
        private final Pattern pattern = Pattern.compile("(\\d+)|([^\\d]+)");

        @Override
        public int compare(String s1, String s2) {
            // Nulls sort first, and two nulls compare equal.
            if (s1 == null && s2 == null) return 0;
            if (s1 == null) return -1;
            if (s2 == null) return 1;

            Matcher m1 = pattern.matcher(s1);
            Matcher m2 = pattern.matcher(s2);

            boolean found1;
            boolean found2;
            // The non-short-circuit & makes both matchers advance every round and assigns both
            // flags. Once either string runs out of tokens, the final Boolean.compare puts the one
            // that ran out first ahead and returns 0 when both end together. Example: "P1" against
            // "P1A" returns −1.
            while ((found1 = m1.find()) & (found2 = m2.find())) {
                // Digit tokens are compared by value, so "2" is less than "10", and "007" equals
                // "7" at this token, so comparison moves on. A run too long for a long makes
                // parseLong throw NumberFormatException.
                if (m1.group(1) != null && m2.group(1) != null) {
                    // 如果两个部分都是数字
                    Long num1 = Long.parseLong(m1.group(1));
                    Long num2 = Long.parseLong(m2.group(1));
                    int cmp = num1.compareTo(num2);
                    if (cmp != 0) return cmp;
                } else if (m1.group(2) != null && m2.group(2) != null) {
                    // 如果两个部分都是非数字
                    int cmp = m1.group(2).compareTo(m2.group(2));
                    // Text tokens are compared with plain String.compareTo, so uppercase letters
                    // sort before lowercase. When one token is digits and the other text, the else
                    // branch compares the whole strings instead, putting "1A" before "A1".
                    if (cmp != 0) return cmp;
                } else {
                    // 如果一个是数字，另一个不是
                    return s1.compareTo(s2);
                }
            }
            // 如果一个字符串先结束
            return Boolean.compare(found1, found2);
        }
    }

    /**
     * 计算kappa值
     * @param decimalNum 精度
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param dto 传递相关分析信息参数
     * @param dataSourceList 数据源列表
     */
    private void analysisKappa(int decimalNum, MsaAttributeAgreement msaAttributeAgreement, MsaAttributeAgreementDto dto, List<MsaDataItem> dataSourceList) {
        // The localized label for summary rows is kept on the dto, so the WithOverall methods can
        // tag their summary entries with it.
        String overAll = LangeTransactionUtil.transactionString(LangeTransactionEnum.ATTRIBUTE_AGREEMENT_OVERALL);
        dto.setOverAll(overAll);
        List<String> appraisers = JSON.parseArray(msaAttributeAgreement.getAppraisers(), String.class)
                .stream()
                .sorted(Collator.getInstance(java.util.Locale.CHINA))
                .collect(Collectors.toList());
        List<String> samples = JSON.parseArray(msaAttributeAgreement.getSamples(), String.class);
        // Categories made only of the ratings, in String order; within- and between-appraiser
        // kappa use this list and its size.
        List<String> resultOnlyCategories = JSON.parseArray(msaAttributeAgreement.getTestResult(), String.class).stream()
                .sorted()
                .collect(Collectors.toList());
        Set<String> categorySet = new HashSet<>(resultOnlyCategories);
        // With references in use, references join the category set, so comparisons against the
        // standard also cover values that no operator gave.
        if (dto.getShowStandard()) {
            for (MsaDataItem item : dataSourceList) {
                if (!HussarUtils.isEmpty(item.getRef())) {
                    categorySet.add(item.getRef());
                }
            }
        }
        List<String> categories = categorySet.stream().sorted().collect(Collectors.toList());
        // Trial count written by dataAnalysis, read back from its string field.
        int trialCount = Integer.parseInt(msaAttributeAgreement.getTestSize());
        boolean calcCohen = "1".equals(dto.getCohenKappa());
        // k counts the combined categories and kResult the rating-only ones; the branch below is
        // chosen on these two numbers.
        int k = categories.size();
        int kResult = resultOnlyCategories.size();

        // 构建评估员-零件-测量结果的3-Map：Map<评估员, Map<零件, List<测量值>>>
        Map<String, Map<String, List<String>>> appSampleTrials = new HashMap<>();
        // Each part's list holds the operator's ratings in row order, so index t is that
        // operator's t-th trial on the part. The trial-array and pair-matrix helpers rely on this
        // order.
        for (MsaDataItem item : dataSourceList) {
            appSampleTrials
                    .computeIfAbsent(item.getOp(), x -> new HashMap<>())
                    .computeIfAbsent(item.getVar(), x -> new ArrayList<>())
                    .add(item.getMeas());
        }

        // 构建零件-标准的Map
        Map<String, String> stdMap = new HashMap<>();
        // The last non-empty reference seen for a part is kept; after the import check it equals
        // the others.
        if (dto.getShowStandard()) {
            for (MsaDataItem item : dataSourceList) {
                if (!HussarUtils.isEmpty(item.getRef())) {
                    stdMap.put(item.getVar(), item.getRef());
                }
            }
        }

        // With fewer than two categories no kappa is computed, and every kappa field stays null.
        if (k < 2) {
            return;
        }

        // More than two rating categories use the WithOverall variants, which add a row per
        // category plus a summary row. With two or fewer rating categories but more than two
        // combined ones, within and between use the plain methods while the standard comparisons
        // still use WithOverall. Example: ratings {NG, OK} and references {NG, OK, RW} give
        // kResult 2 and k 3, which is the middle branch. With k equal to 2, every table uses the
        // plain methods.
        if (kResult > 2) {
            // 默认汇总数据计算分析
            if (dto.getShowWithin() && !dto.getAllRatingsIdentical()) {
                calcWithinAppraiserWithOverall(msaAttributeAgreement, appraisers, samples, resultOnlyCategories, appSampleTrials, trialCount, kResult, calcCohen, decimalNum, dto);
            }
            if (dto.getShowStandard()) {
                calcEachVsStandardWithOverall(msaAttributeAgreement, appraisers, samples, categories, appSampleTrials, stdMap, trialCount, k, calcCohen, decimalNum, dto);
            }
            if (dto.getShowBetween() && !dto.getAllRatingsIdentical()) {
                calcBetweenAppraisersWithOverall(msaAttributeAgreement, appraisers, samples, resultOnlyCategories, appSampleTrials, trialCount, kResult, calcCohen, decimalNum, dto);
            }
            if (dto.getShowStandard() && dto.getShowBetween()) {
                calcAllVsStandardWithOverall(msaAttributeAgreement, appraisers, samples, categories, appSampleTrials, stdMap, trialCount, k, calcCohen, decimalNum, dto);
            }
        } else if (k > 2) {
            // 所有评级都是一样，双评级，但是总项大于2
            // 录入的总项大于2 发现excel中存在2个或者1个值的情况也会走默认的
            if (dto.getShowWithin() && !dto.getAllRatingsIdentical()) {
                calcWithinAppraiser(msaAttributeAgreement, appraisers, samples, resultOnlyCategories, appSampleTrials, trialCount, kResult, calcCohen, decimalNum, dto);
            }
            if (dto.getShowStandard()) {
                calcEachVsStandardWithOverall(msaAttributeAgreement, appraisers, samples, categories, appSampleTrials, stdMap, trialCount, k, calcCohen, decimalNum, dto);
            }
            if (dto.getShowBetween() && !dto.getAllRatingsIdentical()) {
                calcBetweenAppraisers(msaAttributeAgreement, appraisers, samples, resultOnlyCategories, appSampleTrials, trialCount, kResult, calcCohen, decimalNum, dto);
            }
            if (dto.getShowStandard() && dto.getShowBetween()) {
                calcAllVsStandardWithOverall(msaAttributeAgreement, appraisers, samples, categories, appSampleTrials, stdMap, trialCount, k, calcCohen, decimalNum, dto);
            }
        } else {
            // 所有评级都是一样的，k=2的情况，两个好其中一个好等，走的原来的逻辑
            if (dto.getShowWithin() && !dto.getAllRatingsIdentical()) {
                calcWithinAppraiser(msaAttributeAgreement, appraisers, samples, resultOnlyCategories, appSampleTrials, trialCount, kResult, calcCohen, decimalNum, dto);
            }
            if (dto.getShowStandard()) {
                calcEachVsStandard(msaAttributeAgreement, appraisers, samples, categories, appSampleTrials, stdMap, trialCount, k, calcCohen, decimalNum);
            }
            if (dto.getShowBetween() && !dto.getAllRatingsIdentical()) {
                calcBetweenAppraisers(msaAttributeAgreement, appraisers, samples, resultOnlyCategories, appSampleTrials, trialCount, kResult, calcCohen, decimalNum, dto);
            }
            if (dto.getShowStandard() && dto.getShowBetween()) {
                calcAllVsStandard(msaAttributeAgreement, appraisers, samples, categories, appSampleTrials, stdMap, trialCount, k, calcCohen, decimalNum);
            }
        }
    }

    /**
     * 评估员内部：每评估员vs自己
     */
    private void calcWithinAppraiser(MsaAttributeAgreement result, List<String> appraisers, List<String> samples, List<String> categories,
            Map<String, Map<String, List<String>>> appSampleTrials, int trialCount, int k, boolean calcCohen, int decimalNum,
            MsaAttributeAgreementDto dto) {
        // One list across all operators, with each entry carrying its appraiser name.
        List<KappaVo> fleissList = new ArrayList<>();
        List<KappaVo> cohenList = new ArrayList<>();
        for (String appraiser : appraisers) {
            Map<String, List<String>> sampleTrials = appSampleTrials.get(appraiser);

            // Fleiss's Kappa
            int[][] ratingMatrix = buildWithinRatingMatrix(samples, categories, sampleTrials);
            // Fleiss treats the operator's repeated trials as the raters of each part, so
            // trialCount is passed as the number of ratings per part.
            fleissList.addAll(convertResults(appraiser,
                    AttributeAgreementUtil.calculateFleissKappa(ratingMatrix, categories, trialCount, decimalNum)));

            // Cohen's Kappa (需要2次测量)
            if (calcCohen && trialCount == 2 && !dto.getAllRatingsIdentical()) {
                // Cohen's kappa compares trial against trial, so it runs only with exactly two
                // trials and yields a single pair matrix. That matrix is merged at size k, and
                // samples.size() is passed as the subject count.
                List<int[][]> pairMatrices = buildPairwiseMatrices(samples, sampleTrials, categories, trialCount);
                int[][] merged = AttributeAgreementUtil.mergeConfusionMatrices(pairMatrices, k);
                cohenList.addAll(convertResults(appraiser,
                        AttributeAgreementUtil.calculateCohenKappa(merged, categories, samples.size(), decimalNum)));
            }
        }
        result.setWithinFleiss(JSON.toJSONString(fleissList));
        // Same condition as inside the loop, so withinCohen is left null whenever Cohen was
        // skipped.
        if (calcCohen && trialCount == 2 && !dto.getAllRatingsIdentical()) {
            result.setWithinCohen(JSON.toJSONString(cohenList));
        }
    }

    /**
     * 每评估员vs标准：每评估员的评定结果与标准进行一致性分析
     */
    private void calcEachVsStandard(MsaAttributeAgreement result, List<String> appraisers, List<String> samples, List<String> categories,
            Map<String, Map<String, List<String>>> appSampleTrials, Map<String, String> stdMap, int trialCount, int k, boolean calcCohen, int decimalNum) {
        List<KappaVo> fleissList = new ArrayList<>();
        List<KappaVo> cohenList = new ArrayList<>();
        for (String appraiser : appraisers) {
            Map<String, List<String>> sampleTrials = appSampleTrials.get(appraiser);

            // The standard array doesn't depend on the operator; it is rebuilt with the same
            // content on every pass.
            String[] stdRatings = buildStandardRatings(samples, stdMap);
            // One array per trial index, each holding that trial's rating for every part in
            // samples order.
            List<String[]> trials = buildTrialRatings(samples, sampleTrials, trialCount);

            fleissList.addAll(convertResults(appraiser,
                    AttributeAgreementUtil.calculateFleissKappaVsStandard(trials, stdRatings, categories, decimalNum)));

            // Unlike the within case, Cohen against the standard is not limited to two trials.
            if (calcCohen) {
                cohenList.addAll(convertResults(appraiser,
                        AttributeAgreementUtil.calculateCohenKappaVsStandard(trials, stdRatings, categories, decimalNum)));
            }
        }
        result.setEachStdFleiss(JSON.toJSONString(fleissList));
        if (calcCohen) {
            result.setEachStdCohen(JSON.toJSONString(cohenList));
        }
    }

    /**
     * 评估员间：不同评估员的零件之间评定结果的一致性
     */
    private void calcBetweenAppraisers(MsaAttributeAgreement result, List<String> appraisers, List<String> samples, List<String> categories,
            Map<String, Map<String, List<String>>> appSampleTrials, int trialCount, int k, boolean calcCohen, int decimalNum,
            MsaAttributeAgreementDto dto) {
        // Every operator's trials count as raters of a part. Example: 3 operators with 2 trials
        // each give n = 6.
        int n = appraisers.size() * trialCount;
        int[][] ratingMatrix = new int[samples.size()][k];

        for (int s = 0; s < samples.size(); s++) {
            for (String appraiser : appraisers) {
                List<String> trials = appSampleTrials.get(appraiser).get(samples.get(s));
                for (String rating : trials) {
                    int idx = categories.indexOf(rating);
                    // Ratings missing from the category list are skipped, so a row can sum to less
                    // than n.
                    if (idx >= 0) ratingMatrix[s][idx]++;
                }
            }
        }

        // Fleiss's Kappa
        result.setBetweenFleiss(JSON.toJSONString(convertResults(null,
                AttributeAgreementUtil.calculateFleissKappa(ratingMatrix, categories, n, decimalNum))));

        // Cohen's Kappa (需要2个评估员且每人1次测量)
        if (calcCohen && appraisers.size() == 2 && trialCount == 1 && !dto.getAllRatingsIdentical()) {
            // Cohen needs exactly two raters, so this block runs only for two operators with one
            // trial each, and the loops then produce a single matrix comparing the first sorted
            // operator with the second.
            List<int[][]> pairMatrices = new ArrayList<>();
            for (int a1 = 0; a1 < appraisers.size(); a1++) {
                for (int a2 = a1 + 1; a2 < appraisers.size(); a2++) {
                    for (int t = 0; t < trialCount; t++) {
                        String[] r1 = new String[samples.size()];
                        String[] r2 = new String[samples.size()];
                        for (int s = 0; s < samples.size(); s++) {
                            r1[s] = appSampleTrials.get(appraisers.get(a1)).get(samples.get(s)).get(t);
                            r2[s] = appSampleTrials.get(appraisers.get(a2)).get(samples.get(s)).get(t);
                        }
                        pairMatrices.add(AttributeAgreementUtil.buildConfusionMatrix(r1, r2, categories));
                    }
                }
            }
            int[][] merged = AttributeAgreementUtil.mergeConfusionMatrices(pairMatrices, k);
            result.setBetweenCohen(JSON.toJSONString(convertResults(null,
                    AttributeAgreementUtil.calculateCohenKappa(merged, categories, samples.size(), decimalNum))));
        }
    }

    /**
     * 全部vs标准：全部评估员对标准之间评定结果的一致性
     */
    private void calcAllVsStandard(MsaAttributeAgreement result, List<String> appraisers, List<String> samples, List<String> categories,
            Map<String, Map<String, List<String>>> appSampleTrials, Map<String, String> stdMap, int trialCount, int k, boolean calcCohen, int decimalNum) {
        // 构建标准序列
        String[] stdRatings = buildStandardRatings(samples, stdMap);

        // 构建所有评估员的trials
        List<String[]> trials = new ArrayList<>();
        // Trial arrays of all operators are appended in sorted operator order. Example: 3
        // operators with 2 trials each give 6 arrays, each compared with the same standard array.
        for (String appraiser : appraisers) {
            trials.addAll(buildTrialRatings(samples, appSampleTrials.get(appraiser), trialCount));
        }

        // Fleiss's Kappa
        result.setAllStdFleiss(JSON.toJSONString(convertResults(null,
                AttributeAgreementUtil.calculateFleissKappaVsStandard(trials, stdRatings, categories, decimalNum))));

        // Cohen's Kappa
        if (calcCohen) {
            result.setAllStdCohen(JSON.toJSONString(convertResults(null,
                    AttributeAgreementUtil.calculateCohenKappaVsStandard(trials, stdRatings, categories, decimalNum))));
        }
    }

    // ===== 辅助方法 =====

    private int[][] buildWithinRatingMatrix(List<String> samples, List<String> categories, Map<String, List<String>> sampleTrials) {
        // Rows are parts in samples order and columns are categories in list order, with each cell
        // counting ratings. Example: trials OK, NG, OK with categories [NG, OK] give the row [1,
        // 2]; a rating outside the list is skipped.
        int[][] matrix = new int[samples.size()][categories.size()];
        for (int s = 0; s < samples.size(); s++) {
            List<String> trials = sampleTrials.get(samples.get(s));
            for (String rating : trials) {
                int idx = categories.indexOf(rating);
                if (idx >= 0) matrix[s][idx]++;
            }
        }
        return matrix;
    }

    /**
     * Builds one confusion matrix for each unordered trial pair with t1 < t2. Example: 3 trials
     * give the pairs (0,1), (0,2) and (1,2), so 3 matrices, while 2 trials give one.
     */
    private List<int[][]> buildPairwiseMatrices(List<String> samples, Map<String, List<String>> sampleTrials, List<String> categories, int trialCount) {
        List<int[][]> pairMatrices = new ArrayList<>();
        for (int t1 = 0; t1 < trialCount; t1++) {
            for (int t2 = t1 + 1; t2 < trialCount; t2++) {
                String[] r1 = new String[samples.size()];
                String[] r2 = new String[samples.size()];
                for (int s = 0; s < samples.size(); s++) {
                    List<String> trials = sampleTrials.get(samples.get(s));
                    // Each part needs at least trialCount ratings; a shorter list throws
                    // IndexOutOfBoundsException, which the outer catch reports as a failed
                    // analysis.
                    r1[s] = trials.get(t1);
                    r2[s] = trials.get(t2);
                }
                pairMatrices.add(AttributeAgreementUtil.buildConfusionMatrix(r1, r2, categories));
            }
        }
        return pairMatrices;
    }

    private String[] buildStandardRatings(List<String> samples, Map<String, String> stdMap) {
        // A part without a stored reference gets null in its slot.
        String[] stdRatings = new String[samples.size()];
        for (int s = 0; s < samples.size(); s++) {
            stdRatings[s] = stdMap.get(samples.get(s));
        }
        return stdRatings;
    }

    private List<String[]> buildTrialRatings(List<String> samples, Map<String, List<String>> sampleTrials, int trialCount) {
        List<String[]> trials = new ArrayList<>();
        // Transposes the per-part trial lists into per-trial arrays, so entry t holds every part's
        // t-th rating; a part with fewer than trialCount ratings throws here as well.
        for (int t = 0; t < trialCount; t++) {
            String[] trialRatings = new String[samples.size()];
            for (int s = 0; s < samples.size(); s++) {
                trialRatings[s] = sampleTrials.get(samples.get(s)).get(t);
            }
            trials.add(trialRatings);
        }
        return trials;
    }

    /**
     * 将AttributeAgreementUtil.FleissKappaResult列表转换为KappaVo列表
     */
    private List<KappaVo> convertResults(String appraiser, List<AttributeAgreementUtil.FleissKappaResult> results) {
        // Keeps the helper's result order. Group-level tables pass null as the appraiser.
        List<KappaVo> voList = new ArrayList<>();
        for (AttributeAgreementUtil.FleissKappaResult result : results) {
            voList.add(toKappaVo(appraiser, result));
        }
        return voList;
    }

    /**
     * Copies the helper's public fields; callers may overwrite the response label for category or
     * summary rows.
     */
    private KappaVo toKappaVo(String appraiser, AttributeAgreementUtil.FleissKappaResult fr) {
        KappaVo vo = new KappaVo();
        vo.setAppraiser(appraiser);
        vo.setResponse(fr.response);
        vo.setKappa(fr.kappa);
        vo.setSeKappa(fr.seKappa);
        vo.setZ(fr.z);
        vo.setP(fr.p);
        return vo;
    }

    /**
     * 分析肯达尔系数
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param dataSourceList 数据源列表
     * @param dto 传递相关分析信息参数
     * @param decimalNum 精度
     */
    private void analysisKendallCoefficient(MsaAttributeAgreement msaAttributeAgreement, List<MsaDataItem> dataSourceList, MsaAttributeAgreementDto dto, int decimalNum) {
        // Uses the same sorted appraiser order as the other tables. The rating and reference lists
        // are the deduplicated arrays from dataAnalysis, so their order is arbitrary until sorted
        // below.
        List<String> appraisers = JSON.parseArray(msaAttributeAgreement.getAppraisers(), String.class)
                .stream()
                .sorted(Collator.getInstance(java.util.Locale.CHINA))
                .collect(Collectors.toList());
        // 测量结果
        List<String> meas = JSON.parseArray(msaAttributeAgreement.getTestResult(), String.class);
        List<String> samples = JSON.parseArray(msaAttributeAgreement.getSamples(), String.class);

        // 参考值
        List<String> standard = JSON.parseArray(msaAttributeAgreement.getStandard(), String.class);
        // 属性数据类别为2时视为无序数据，不计算肯达尔系数
        boolean unordered = "2".equals(dto.getAttributeDataCategory());
        // 只有一个零件或无序数据时不需要进行计算
        if (samples.size() > 1 && !unordered) {
            // 肯达尔一致性
            if (meas.size() > 2) {
                // Concordance needs more than two distinct ratings. Like every Kendall result
                // here, it also needs at least two parts and ordered data, meaning
                // attributeDataCategory other than "2".
                if (dto.getShowWithin()) {
                    calculateWithinKendallCon(msaAttributeAgreement, dataSourceList, decimalNum, appraisers, meas);
                }
                if (dto.getShowBetween()){
                    calculateBetweenKendallCon(msaAttributeAgreement, dataSourceList, decimalNum);
                }
            }
            // 与标准的肯达尔相关性
            List<String> standardAndMeas = new ArrayList<>(standard);
            // Correlation with the standard counts distinct values across references and ratings
            // together. Example: ratings {1, 2} and references {1, 2, 3} give 3 values, so
            // correlation is computed even though concordance is not.
            standardAndMeas.addAll(meas);
            standardAndMeas=standardAndMeas.stream().distinct().collect(Collectors.toList());
             if (standardAndMeas.size()>2){
                 if (dto.getShowStandard()){
                     // The per-appraiser correlation runs before the all-appraiser one because it
                     // sets the stdKendallCorrType flag that the latter reads.
                     calculateEachStdKendallCorr(msaAttributeAgreement, dataSourceList, decimalNum, appraisers,meas,standard);
                 }
                 if (dto.getShowBetween() && dto.getShowStandard()){
                     calculateAllStdKendallCorr(msaAttributeAgreement, dataSourceList, decimalNum,meas,standard);
                 }
             }
        }
    }

    /**
     * 计算评估员内部肯达尔一致性
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param dataSourceList 数据源列表
     * @param decimalNum 精度
     */
    private void calculateWithinKendallCon(MsaAttributeAgreement msaAttributeAgreement, List<MsaDataItem> dataSourceList, int decimalNum, List<String> appraisers, List<String> meas) {
        List<KendallConcordanceVo> withinKendallConcordance = new ArrayList<>();
        appraisers.forEach(appraiser -> {
            // This operator's rows are grouped by part in first-appearance order, giving one
            // rating list per part.
            KendallConcordanceVo vo = new KendallConcordanceVo();
            vo.setAppraiser(appraiser);
            // 按测量员和零件分组
            Map<String, List<MsaDataItem>> sampleData = dataSourceList.stream()
                    .filter(item -> item != null && appraiser.equals(item.getOp()))
                    .collect(Collectors.groupingBy(MsaDataItem::getVar, LinkedHashMap::new, Collectors.toList()));

            // 计算自由度
            BigDecimal df = AttributeAgreementUtil.calculateDf(sampleData.size());
            // Degrees of freedom come from the number of parts this operator rated.
            vo.setDf(String.valueOf(df));

            // 检查是否对于相同测量评估员对每个零件评定结果均相同，若相同则卡方值，p值置空
            List<String> resultData = dataSourceList.stream()
                    .filter(dataItem -> dataItem.getOp().equals(appraiser))
                    .map(MsaDataItem::getMeas)
                    .collect(Collectors.toList());
            // If the operator gave a single value across all parts and trials, the coefficient,
            // chi-square and p are left null and withinKendallConType becomes "1", while df is
            // still filled.
            boolean isConsistent = resultData.stream().distinct().count() == 1;

            if (isConsistent) {
                vo.setCoef(null);
                vo.setChiSq(null);
                vo.setP(null);
                if(!"1".equals(msaAttributeAgreement.getWithinKendallConType())){
                    msaAttributeAgreement.setWithinKendallConType("1");
                }
            } else {
                // 准备 ratings 数组
                String[][] ratings = sampleData.values().stream()
                        .map(items -> items.stream()
                                .map(MsaDataItem::getMeas)
                                .filter(measValue -> measValue != null && !measValue.isEmpty())
                                .toArray(String[]::new))
                        .toArray(String[][]::new);

                // 计算评级次数
                int trialCount = ratings.length > 0 ? ratings[0].length : 0;

                // 使用排序后的评估结果列表
                List<String> sortedMeas = meas.stream()
                        .sorted()
                        .collect(Collectors.toList());

                // 计算评估员肯达尔系数
                double coef = AttributeAgreementUtil.calculateKendallW(ratings, sortedMeas);
                // Ratings form one row per part with blank values filtered out, and the trial
                // count used for chi-square is the first part's row length. Category ranks follow
                // plain String sort, so "10" ranks before "9".
                vo.setCoef(String.valueOf(Calc.tidyDecimal(BigDecimal.valueOf(coef), decimalNum, true)));

                // 计算肯达尔系数的卡方值
                double chiSquare = AttributeAgreementUtil.calculateChiSquare(trialCount, sampleData.size(), coef);
                // Chi-square is derived from the trial count, the part count and the coefficient
                // just computed.
                vo.setChiSq(String.valueOf(Calc.tidyDecimal(BigDecimal.valueOf(chiSquare), decimalNum, true)));

                // 计算 p 值
                BigDecimal p = AttributeAgreementUtil.calculatePValue(chiSquare, df, decimalNum);
                // The p value combines that chi-square with the degrees of freedom at decimalNum
                // precision.
                vo.setP(String.valueOf(p));
            }
            withinKendallConcordance.add(vo);
        });
        msaAttributeAgreement.setWithinKendallCon(JSON.toJSONString(withinKendallConcordance));
    }

    /**
     * 计算评估员间肯达尔一致性系数
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param dataSourceList 数据源列表
     * @param decimalNum 精度
     */
    private void calculateBetweenKendallCon(MsaAttributeAgreement msaAttributeAgreement, List<MsaDataItem> dataSourceList, int decimalNum) {
        List<KendallConcordanceVo> betweenKendallConcordance = new ArrayList<>();
        KendallConcordanceVo vo = new KendallConcordanceVo();

        // 获取评级结果和零件信息，使用 LinkedHashSet 保持插入顺序
        Set<String> meas = new LinkedHashSet<>();
        Set<String> samples = new LinkedHashSet<>();
        // LinkedHashSets keep first-appearance order, and the part order here decides the column
        // order of the rating array.
        for (MsaDataItem item : dataSourceList) {
            meas.add(item.getMeas());
            samples.add(item.getVar());
        }

        // 按零件分组并收集所有评级次数
        // 这里使用 LinkedHashMap 确保每个零件对应的评级次数按顺序存储
        Map<String, List<String>> sampleAllRatingsMap = new LinkedHashMap<>();
        // Each part's list holds all ratings from every operator and trial, in row order.
        for (MsaDataItem item : dataSourceList) {
            sampleAllRatingsMap.computeIfAbsent(item.getVar(), k -> new ArrayList<>()).add(item.getMeas());
        }

        // 准备ratings数据
        // 这里将零件按顺序转换为列表
        List<String> sampleList = new ArrayList<>(samples);
        // 每个零件的评级次数
        int totalRatingsPerSample = sampleAllRatingsMap.get(sampleList.get(0)).size();
        // 初始化ratings二维数组
        String[][] ratings = new String[totalRatingsPerSample][sampleList.size()];
        // 遍历所有零件和对应的评级结果，依次填充ratings二维数组
        for (int j = 0; j < sampleList.size(); j++) {
            // The array is transposed relative to the within method: rows are rating positions and
            // columns are parts. Position i pairs the i-th rating of every part, so it lines up
            // only when all parts list operators and trials in the same order. Example: 3
            // operators with 2 trials over 10 parts give a 6 × 10 array.
            String sample = sampleList.get(j);
            List<String> allRatings = sampleAllRatingsMap.get(sample);
            // 确保评级次数相等，填充ratings数组
            for (int i = 0; i < totalRatingsPerSample; i++) {
                // The row count comes from the first part, so a part with fewer ratings throws
                // IndexOutOfBoundsException, which the outer catch reports as a failed analysis.
                ratings[i][j] = allRatings.get(i);
            }
        }

        // 评估结果已通过 Set 去重，这里进行排序
        List<String> sortedMeas = new ArrayList<>(meas);
        // Plain String order decides the ranks of the rating categories.
        Collections.sort(sortedMeas);

        // 计算评估员间肯达尔一致性系数
        double coef = AttributeAgreementUtil.calculateKendallWBetweenAppraisers(ratings, sortedMeas);
        vo.setCoef(String.valueOf(Calc.tidyDecimal(BigDecimal.valueOf(coef), decimalNum, true)));

        // 计算卡方值
        double chiSquare = AttributeAgreementUtil.calculateChiSquare(totalRatingsPerSample, sampleList.size(), coef);
        vo.setChiSq(String.valueOf(Calc.tidyDecimal(BigDecimal.valueOf(chiSquare), decimalNum, true)));

        // 计算自由度
        BigDecimal df = AttributeAgreementUtil.calculateDf(sampleList.size());
        // Degrees of freedom come from the part count, as in the within case.
        vo.setDf(String.valueOf(df));

        // 计算 p 值
        BigDecimal p = AttributeAgreementUtil.calculatePValue(chiSquare, df, decimalNum);
        vo.setP(String.valueOf(p));

        betweenKendallConcordance.add(vo);
        msaAttributeAgreement.setBetweenKendallCon(JSON.toJSONString(betweenKendallConcordance));
    }

    /**
     * 计算评估员与标准间肯达尔相关系数
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param dataSourceList 数据源列表
     * @param decimalNum 精度
     * @param meas 测量结果列表
     * @param standard 标准列表
     */
    private void calculateEachStdKendallCorr(MsaAttributeAgreement msaAttributeAgreement, List<MsaDataItem> dataSourceList, int decimalNum, List<String> appraisers,List<String> meas,List<String> standard) {
        List<KendallCorrelationVo> eachStdKendallCorr = new ArrayList<>();
        // Ratings and references get separate sorted category lists, so each axis ranks only its
        // own values.
        List<String> trialCategories = meas.stream()
                .sorted()
                .collect(Collectors.toList());
        List<String> stdCategories = standard.stream()
                .sorted()
                .collect(Collectors.toList());

        appraisers.forEach(appraiser -> {
            KendallCorrelationVo vo = new KendallCorrelationVo();
            vo.setAppraiser(appraiser);

            // 筛选该测量员的数据并按零件分组，保持插入顺序
            Map<String, List<MsaDataItem>> sampleMap = dataSourceList.stream()
                    .filter(item -> appraiser.equals(item.getOp()))
                    .collect(Collectors.groupingBy(MsaDataItem::getVar, LinkedHashMap::new, Collectors.toList()));
            // 获取ratings和standards
            List<String> sampleList = new ArrayList<>(sampleMap.keySet());
            int numSamples = sampleList.size();
            // 用于存储标准值
            String[] standards = new String[numSamples];
            // 遍历样本并设置标准值
            for (int i = 0; i < numSamples; i++) {
                // The reference is read from the part's first row; the import check keeps it equal
                // on every row.
                String sample = sampleList.get(i);
                // 获取第一个记录的标准值
                standards[i] = sampleMap.get(sample).iterator().next().getRef();
            }

            // The longest per-part list sets the number of trial arrays, and a part with fewer
            // ratings leaves null at the missing positions.
            int maxTrials = sampleMap.values().stream().mapToInt(List::size).max().orElse(0);
            // 存储所有评估结果
            List<String[]> trials = new ArrayList<>();

            for (int trialIdx = 0; trialIdx < maxTrials; trialIdx++) {
                String[] trial = new String[numSamples];
                for (int i = 0; i < numSamples; i++) {
                    String sample = sampleList.get(i);
                    List<MsaDataItem> items = sampleMap.get(sample);
                    if (trialIdx < items.size()) {
                        trial[i] = items.get(trialIdx).getMeas();
                    }
                }
                trials.add(trial);
            }

            // 检查每次评级结果是否都相同
            boolean allTrialsValid = true;
            // One trial array with the same non-null value for every part is enough to turn all
            // four outputs into "*" and set stdKendallCorrType to "1". Example: if trial 0 rates
            // every part OK, the operator's row shows "*".
            for (String[] trial : trials) {
                if (trial != null && trial.length > 0) {
                    // 获取第一个结果
                    String firstValue = trial[0];
                    // 检查所有元素是否都相同
                    boolean allSame = Arrays.stream(trial).allMatch(value -> value != null && value.equals(firstValue));
                    if (allSame) {
                        allTrialsValid = false;
                        break;
                    }
                }
            }

            if (!allTrialsValid) {
                vo.setCoef("*");
                vo.setSeCoef("*");
                vo.setZ("*");
                vo.setP("*");
                if(!"1".equals(msaAttributeAgreement.getStdKendallCorrType())){
                    msaAttributeAgreement.setStdKendallCorrType("1");
                }
            } else {
                // 计算平均 Kendall's Tau
                double coef = AttributeAgreementUtil.calculateAverageKendallTauTwoAxis(trials, standards, trialCategories, stdCategories);
                // The coefficient is averaged over the trial arrays against the standard array.
                // The standard error depends only on the part and trial counts, and Z and p follow
                // from the coefficient.
                vo.setCoef(String.valueOf(Calc.tidyDecimal(BigDecimal.valueOf(coef), decimalNum, true)));

                // 计算标准误差
                String se = AttributeAgreementUtil.calculateKendallTauSEWithStandard(numSamples, maxTrials, decimalNum);
                vo.setSeCoef(se);

                // 计算 Z 分数
                double z = AttributeAgreementUtil.calculateKendallTauZWithStandard(coef, numSamples, maxTrials);
                vo.setZ(String.valueOf(Calc.tidyDecimal(BigDecimal.valueOf(z), decimalNum, true)));

                //  计算 P 值
                String p = AttributeAgreementUtil.calculateKendallTauP(z, decimalNum);
                vo.setP(p);
            }
            eachStdKendallCorr.add(vo);
        });
        msaAttributeAgreement.setEachStdKendallCorr(JSON.toJSONString(eachStdKendallCorr));
    }

    /**
     * 计算所有人与标准间肯达尔相关系数
     * @param msaAttributeAgreement 属性一致性保存参数
     * @param dataSourceList 数据源列表
     * @param decimalNum 精度
     * @param meas 测量结果列表
     * @param standard 标准列表
     */
    private void calculateAllStdKendallCorr(MsaAttributeAgreement msaAttributeAgreement, List<MsaDataItem> dataSourceList, int decimalNum,List<String> meas,List<String> standard) {
        List<KendallCorrelationVo> allStdKendallCorr = new ArrayList<>();
        // If any operator hit the identical-trial case in the per-appraiser method, the summary
        // row is "*" as well; this relies on that method having run first on the same entity.
        KendallCorrelationVo vo = new KendallCorrelationVo();

        // 若存在某次评级结果全部相同的评估员，则不计算全部数据的肯达尔相关系数
        if ("1".equals(msaAttributeAgreement.getStdKendallCorrType())) {
            vo.setCoef("*");
            vo.setSeCoef("*");
            vo.setZ("*");
            vo.setP("*");
        } else {
            // 返回所有数据的肯达尔相关系数
            List<String> trialCategories = meas.stream()
                    .sorted()
                    .collect(Collectors.toList());
            List<String> stdCategories = standard.stream()
                    .sorted()
                    .collect(Collectors.toList());

            // 按样本分组并保持插入顺序
            Map<String, List<MsaDataItem>> sampleMap = dataSourceList.stream()
                    .collect(Collectors.groupingBy(MsaDataItem::getVar, LinkedHashMap::new, Collectors.toList()));

            // 获取ratings和standards
            List<String> sampleList = new ArrayList<>(sampleMap.keySet());
            int numSamples = sampleList.size();
            // 用于存储标准值
            String[] standards = new String[numSamples];
            // 遍历样本并设置标准值
            for (int i = 0; i < numSamples; i++) {
                String sample = sampleList.get(i);
                // 获取第一个记录的标准值
                standards[i] = sampleMap.get(sample).iterator().next().getRef();
            }

            // 存储所有评估结果
            List<String[]> allTrials = new ArrayList<>();
            int totalTrials = 0;

            // 按评估员分组
            Map<String, List<MsaDataItem>> appraiserMap = dataSourceList.stream()
                    .collect(Collectors.groupingBy(MsaDataItem::getOp));

            // Operators come from a HashMap here, so their trial arrays are appended in map order,
            // not the sorted order used elsewhere.
            for (Map.Entry<String, List<MsaDataItem>> appraiserEntry : appraiserMap.entrySet()) {
                // 每个评估员按样本分组
                Map<String, List<MsaDataItem>> appraiserSampleMap = appraiserEntry.getValue().stream()
                        .collect(Collectors.groupingBy(MsaDataItem::getVar, LinkedHashMap::new, Collectors.toList()));

                // Each operator adds as many trial arrays as its longest part list, and the sum
                // becomes the trial count for the standard error and Z. Example: 3 operators with
                // 2 trials each give totalTrials 6.
                int appraiserTrials = appraiserSampleMap.values().stream().mapToInt(List::size).max().orElse(0);
                totalTrials += appraiserTrials;

                for (int trialIdx = 0; trialIdx < appraiserTrials; trialIdx++) {
                    String[] trial = new String[numSamples];
                    for (int i = 0; i < numSamples; i++) {
                        String sample = sampleList.get(i);
                        List<MsaDataItem> items = appraiserSampleMap.get(sample);
                        // Parts this operator never rated leave null in the array.
                        if (items != null && trialIdx < items.size()) {
                            trial[i] = items.get(trialIdx).getMeas();
                        }
                    }
                    allTrials.add(trial);
                }
            }

            // 计算平均 Kendall's Tau
            double coef = AttributeAgreementUtil.calculateAverageKendallTauTwoAxis(allTrials, standards, trialCategories, stdCategories);
            vo.setCoef(String.valueOf(Calc.tidyDecimal(BigDecimal.valueOf(coef), decimalNum, true)));

            // 计算标准误差
            String se = AttributeAgreementUtil.calculateKendallTauSEWithStandard(numSamples, totalTrials, decimalNum);
            vo.setSeCoef(se);

            // 计算 Z 分数
            double z = AttributeAgreementUtil.calculateKendallTauZWithStandard(coef, numSamples, totalTrials);
            vo.setZ(String.valueOf(Calc.tidyDecimal(BigDecimal.valueOf(z), decimalNum, true)));

            // 计算 P 值
            String p = AttributeAgreementUtil.calculateKendallTauP(z, decimalNum);
            vo.setP(p);
        }
        allStdKendallCorr.add(vo);
        msaAttributeAgreement.setAllStdKendallCorr(JSON.toJSONString(allStdKendallCorr));
    }

    // ==================== 汇总数据计算方法 ====================

    /**
     * 评估员内部：每评估员内的所有trial vs trial（每1类vs剩余类，共k项），以及总体汇总一项
     * 共 k+1 项结果
     */
    private void calcWithinAppraiserWithOverall(MsaAttributeAgreement result, List<String> appraisers, List<String> samples, List<String> categories,
            Map<String, Map<String, List<String>>> appSampleTrials, int trialCount, int k, boolean calcCohen, int decimalNum,
            MsaAttributeAgreementDto dto) {
        List<KappaVo> fleissList = new ArrayList<>();
        List<KappaVo> cohenList = new ArrayList<>();
        for (String appraiser : appraisers) {
            Map<String, List<String>> sampleTrials = appSampleTrials.get(appraiser);

            // Fleiss's Kappa: 先处理每一类单独计算（1vs剩余全部）
            for (String category : categories) {
                // For each category, a two-column matrix counts ratings equal to it against all
                // others. Fleiss runs on it with the labels "1" and "0", and only the first result
                // is kept, relabelled with the category name.
                int[][] binaryMatrix = buildBinaryRatingMatrix(samples, sampleTrials, category);
                List<AttributeAgreementUtil.FleissKappaResult> results = AttributeAgreementUtil.calculateFleissKappa(binaryMatrix,
                        Arrays.asList("1", "0"), trialCount, decimalNum);
                if (!results.isEmpty()) {
                    KappaVo vo = toKappaVo(appraiser, results.get(0));
                    vo.setResponse(category);
                    fleissList.add(vo);
                }
            }
            // Fleiss's Kappa: 汇总数据（放在最后）
            int[][] ratingMatrix = buildWithinRatingMatrix(samples, categories, sampleTrials);
            // The summary uses the full multi-category matrix and the localized overall label. It
            // is appended after the category rows, giving k + 1 rows per operator.
            AttributeAgreementUtil.FleissKappaResult overallResult = AttributeAgreementUtil.calculateOverallFleissKappa(ratingMatrix, categories, trialCount, decimalNum,
                    dto.getOverAll());
            fleissList.add(toKappaVo(appraiser, overallResult));

            // Cohen's Kappa (需要2次测量)
            if (calcCohen && trialCount == 2 && !dto.getAllRatingsIdentical()) {
                // Cohen's Kappa: 先处理每一类单独计算（1vs剩余全部）
                for (String category : categories) {
                    // Each trial pair is reduced to the category or "0" before building 2 × 2
                    // matrices, which are merged at size 2; only the first Cohen result per
                    // category is kept.
                    List<int[][]> pairMatrices = buildBinaryPairwiseMatrices(samples, sampleTrials, category, trialCount);
                    int[][] merged = AttributeAgreementUtil.mergeConfusionMatrices(pairMatrices, 2);
                    List<AttributeAgreementUtil.FleissKappaResult> cohenResults = AttributeAgreementUtil.calculateCohenKappa(merged,
                            Arrays.asList(category, "0"), samples.size(), decimalNum);
                    if (!cohenResults.isEmpty()) {
                        cohenList.add(toKappaVo(appraiser, cohenResults.get(0)));
                    }
                }
                // Cohen's Kappa: 汇总数据（放在最后）
                List<int[][]> pairMatrices = buildPairwiseMatrices(samples, sampleTrials, categories, trialCount);
                // The summary Cohen entry uses the full multi-category pair matrices.
                AttributeAgreementUtil.FleissKappaResult overallCohenResult = AttributeAgreementUtil.calculateOverallCohenKappaWithin(pairMatrices, categories,
                        samples.size(), dto.getOverAll(), decimalNum);
                cohenList.add(toKappaVo(appraiser, overallCohenResult));
            }
        }
        result.setWithinFleiss(JSON.toJSONString(fleissList));
        if (calcCohen && trialCount == 2 && !dto.getAllRatingsIdentical()) {
            result.setWithinCohen(JSON.toJSONString(cohenList));
        }
    }

    /**
     * 构建二分类评级矩阵（用于1vs剩余全部的计算）
     * @param samples 零件列表
     * @param sampleTrials 每个零件的多次测量结果
     * @param targetCategory 目标类别
     * @return 二分类矩阵：[n n1(是目标类) n2(不是目标类)]
     */
    private int[][] buildBinaryRatingMatrix(List<String> samples, Map<String, List<String>> sampleTrials, String targetCategory) {
        // Example: trials OK, NG, OK with target OK give [2, 1]. Unlike buildWithinRatingMatrix
        // every rating counts, since anything other than the target goes to the second column.
        int[][] matrix = new int[samples.size()][2];
        for (int s = 0; s < samples.size(); s++) {
            List<String> trials = sampleTrials.get(samples.get(s));
            for (String rating : trials) {
                if (rating.equals(targetCategory)) {
                    matrix[s][0]++;
                } else {
                    matrix[s][1]++;
                }
            }
        }
        return matrix;
    }

    /**
     * 构建二分类类别的配对混淆矩阵（用于1vs剩余全部的Cohen's Kappa计算）
     */
    private List<int[][]> buildBinaryPairwiseMatrices(List<String> samples, Map<String, List<String>> sampleTrials, String targetCategory, int trialCount) {
        List<int[][]> pairMatrices = new ArrayList<>();
        for (int t1 = 0; t1 < trialCount; t1++) {
            for (int t2 = t1 + 1; t2 < trialCount; t2++) {
                String[] r1 = new String[samples.size()];
                String[] r2 = new String[samples.size()];
                for (int s = 0; s < samples.size(); s++) {
                    List<String> trials = sampleTrials.get(samples.get(s));
                    // A rating equal to the target keeps its name and every other rating becomes
                    // "0", matching the two labels passed to buildConfusionMatrix.
                    r1[s] = trials.get(t1).equals(targetCategory) ? targetCategory : "0";
                    r2[s] = trials.get(t2).equals(targetCategory) ? targetCategory : "0";
                }
                pairMatrices.add(AttributeAgreementUtil.buildConfusionMatrix(r1, r2, Arrays.asList(targetCategory, "0")));
            }
        }
        return pairMatrices;
    }

    /**
     * 每评估员vs标准：每评估员视角下，不管该评估员在每一个零件中测量的次数是多少，将其所有测量的计数做分子vs标准的计数为分母。
     * 1. 类别: 每一类vs标准，应用的是二分类公式
     * 2. 汇总: 将整体类别都当作是标准：应用的是多分类公式
     * 每评估员vs标准的块中，一个评估员内部结果为类别个数 + 1(汇总)个参考值
     */
    private void calcEachVsStandardWithOverall(MsaAttributeAgreement result, List<String> appraisers, List<String> samples, List<String> categories,
            Map<String, Map<String, List<String>>> appSampleTrials, Map<String, String> stdMap, int trialCount, int k, boolean calcCohen, int decimalNum,
            MsaAttributeAgreementDto dto) {
        List<KappaVo> fleissList = new ArrayList<>();
        List<KappaVo> cohenList = new ArrayList<>();

        for (String appraiser : appraisers) {
            Map<String, List<String>> sampleTrials = appSampleTrials.get(appraiser);

            // The standard array is the same for every operator; only the trial arrays change per
            // pass.
            String[] stdRatings = buildStandardRatings(samples, stdMap);
            List<String[]> trials = buildTrialRatings(samples, sampleTrials, trialCount);

            // Fleiss's Kappa: 先处理每一类单独计算（1vs剩余全部）
            for (String category : categories) {
                // Every result the per-category helper returns is added, not only the first.
                List<AttributeAgreementUtil.FleissKappaResult> categoryResults = AttributeAgreementUtil.calculateFleissKappaVsStandardByCategoryV2(trials, stdRatings, category, decimalNum);
                for (AttributeAgreementUtil.FleissKappaResult res : categoryResults) {
                    fleissList.add(toKappaVo(appraiser, res));
                }
            }
            // Fleiss's Kappa: 汇总数据（放在最后）
            List<AttributeAgreementUtil.FleissKappaResult> overallResults = AttributeAgreementUtil.calculateFleissKappaVsStandard(trials, stdRatings, categories, decimalNum);
            // Only the first overall result is kept, relabelled with the localized overall text.
            if (!overallResults.isEmpty()) {
                KappaVo overallVo = toKappaVo(appraiser, overallResults.get(0));
                overallVo.setResponse(dto.getOverAll());
                fleissList.add(overallVo);
            }

            // Cohen's Kappa
            if (calcCohen) {
                // Cohen's Kappa: 先处理每一类单独计算（1vs剩余全部）
                for (String category : categories) {
                    List<AttributeAgreementUtil.FleissKappaResult> categoryCohenResults = AttributeAgreementUtil.calculateCohenKappaVsStandardByCategoryV2(trials, stdRatings, category, decimalNum);
                    for (AttributeAgreementUtil.FleissKappaResult res : categoryCohenResults) {
                        cohenList.add(toKappaVo(appraiser, res));
                    }
                }
                // Cohen's Kappa: 汇总数据（放在最后）
                List<AttributeAgreementUtil.FleissKappaResult> overallCohenResults = AttributeAgreementUtil.calculateCohenKappaVsStandard(trials, stdRatings, categories, decimalNum);
                if (!overallCohenResults.isEmpty()) {
                    KappaVo overallVo = toKappaVo(appraiser, overallCohenResults.get(0));
                    overallVo.setResponse(dto.getOverAll());
                    cohenList.add(overallVo);
                }
            }
        }
        result.setEachStdFleiss(JSON.toJSONString(fleissList));
        if (calcCohen) {
            result.setEachStdCohen(JSON.toJSONString(cohenList));
        }
    }

    /**
     * 评估员间：不同评估员的零件之间评定结果的一致性
     * 1. 类别: 每一类单独计算，应用二分类公式(按照属于该类+不属于该类两类统计)
     * 2. 汇总: 按照类别个数进行计算，应用多分类公式
     * 评估员间的块有1+k个结果
     */
    private void calcBetweenAppraisersWithOverall(MsaAttributeAgreement result, List<String> appraisers, List<String> samples, List<String> categories,
            Map<String, Map<String, List<String>>> appSampleTrials, int trialCount, int k, boolean calcCohen, int decimalNum,
            MsaAttributeAgreementDto dto) {
        List<KappaVo> fleissList = new ArrayList<>();
        // As in calcBetweenAppraisers, n counts every operator's trials per part, and ratings
        // outside the list are skipped.
        int n = appraisers.size() * trialCount;
        int[][] ratingMatrix = new int[samples.size()][k];

        for (int s = 0; s < samples.size(); s++) {
            for (String appraiser : appraisers) {
                List<String> trials = appSampleTrials.get(appraiser).get(samples.get(s));
                for (String rating : trials) {
                    int idx = categories.indexOf(rating);
                    if (idx >= 0) ratingMatrix[s][idx]++;
                }
            }
        }

        // Fleiss's Kappa: 每一类单独计算，应用二分类公式
        List<AttributeAgreementUtil.FleissKappaResult> categoryResults = AttributeAgreementUtil.calculateFleissKappaByCategoryOverall(ratingMatrix, categories, n, decimalNum);
        // Per-category results come from the same count matrix; the summary entry is appended
        // after them with the overall label.
        fleissList.addAll(convertResults(null, categoryResults));

        // Fleiss's Kappa: 汇总数据，应用多分类公式
        AttributeAgreementUtil.FleissKappaResult overallResult = AttributeAgreementUtil.calculateOverallFleissKappa(ratingMatrix, categories, n, decimalNum, dto.getOverAll());
        KappaVo overallVo = toKappaVo(null, overallResult);
        overallVo.setResponse(dto.getOverAll());
        fleissList.add(overallVo);
        result.setBetweenFleiss(JSON.toJSONString(fleissList));

        // Cohen's Kappa (需要2个评估员且每人1次测量)
        if (calcCohen && appraisers.size() == 2 && trialCount == 1 && !dto.getAllRatingsIdentical()) {
            // Runs only for two operators with one trial each, so every part has exactly one
            // rating per operator, read at index 0.
            List<KappaVo> cohenList = new ArrayList<>();

            // Cohen's Kappa: 每一类单独计算，应用二分类公式
            for (String category : categories) {
                String[] r1 = new String[samples.size()];
                String[] r2 = new String[samples.size()];
                // Each rating becomes the category or "0", giving one 2 × 2 matrix per category,
                // and every result for it is kept.
                for (int s = 0; s < samples.size(); s++) {
                    String rating1 = appSampleTrials.get(appraisers.get(0)).get(samples.get(s)).get(0);
                    String rating2 = appSampleTrials.get(appraisers.get(1)).get(samples.get(s)).get(0);
                    r1[s] = rating1.equals(category) ? category : "0";
                    r2[s] = rating2.equals(category) ? category : "0";
                }
                // 构建二分类混淆矩阵
                int[][] confusionMatrix = AttributeAgreementUtil.buildConfusionMatrix(r1, r2, Arrays.asList(category, "0"));
                List<AttributeAgreementUtil.FleissKappaResult> categoryCohenResults = AttributeAgreementUtil.calculateCohenKappa(confusionMatrix, Arrays.asList(category, "0"), samples.size(),
                        decimalNum);
                cohenList.addAll(convertResults(null, categoryCohenResults));
            }

            // Cohen's Kappa: 汇总数据，应用多分类公式
            String[] r1 = new String[samples.size()];
            String[] r2 = new String[samples.size()];
            for (int s = 0; s < samples.size(); s++) {
                r1[s] = appSampleTrials.get(appraisers.get(0)).get(samples.get(s)).get(0);
                r2[s] = appSampleTrials.get(appraisers.get(1)).get(samples.get(s)).get(0);
            }
            // The summary matrix uses the original ratings over all rating categories.
            int[][] confusionMatrix = AttributeAgreementUtil.buildConfusionMatrix(r1, r2, categories);
            List<AttributeAgreementUtil.FleissKappaResult> overallCohenResults = AttributeAgreementUtil.calculateCohenKappa(confusionMatrix, categories, samples.size(), decimalNum);
            if (!overallCohenResults.isEmpty()) {
                KappaVo cohenOverallVo = toKappaVo(null, overallCohenResults.get(0));
                cohenOverallVo.setResponse(dto.getOverAll());
                cohenList.add(cohenOverallVo);
            }

            result.setBetweenCohen(JSON.toJSONString(cohenList));
        }
    }

    /**
     * 全部vs标准：全部评估员对标准之间评定结果的一致性
     * 1. 类别: 每一类vs标准，应用的是二分类公式
     * 2. 汇总: 将整体类别都当作是标准：应用的是多分类公式
     * 全部vs标准的块中，全部评估员的结果为类别个数 + 1(汇总)个参考值
     */
    private void calcAllVsStandardWithOverall(MsaAttributeAgreement result, List<String> appraisers, List<String> samples, List<String> categories,
            Map<String, Map<String, List<String>>> appSampleTrials, Map<String, String> stdMap, int trialCount, int k, boolean calcCohen, int decimalNum,
            MsaAttributeAgreementDto dto) {
        List<KappaVo> fleissList = new ArrayList<>();
        List<KappaVo> cohenList = new ArrayList<>();

        String[] stdRatings = buildStandardRatings(samples, stdMap);
        List<String[]> allTrials = new ArrayList<>();
        for (String appraiser : appraisers) {
            // All operators' trial arrays are pooled against one standard array, so each category
            // and the summary are computed over everyone's ratings together.
            allTrials.addAll(buildTrialRatings(samples, appSampleTrials.get(appraiser), trialCount));
        }

        // Fleiss's Kappa: 先处理每一类单独计算（每一类vs标准，应用二分类公式），每个评估员所有的测量值都当作评级数组，然后vs标准
        for (String category : categories) {
            List<AttributeAgreementUtil.FleissKappaResult> categoryResults = AttributeAgreementUtil.calculateFleissKappaVsStandardByCategoryV2(allTrials, stdRatings, category, decimalNum);
            fleissList.addAll(convertResults(null, categoryResults));
        }

        // Fleiss's Kappa: 汇总数据，应用多分类公式
        List<AttributeAgreementUtil.FleissKappaResult> overallResults = AttributeAgreementUtil.calculateFleissKappaVsStandard(allTrials, stdRatings, categories, decimalNum);
        if (!overallResults.isEmpty()) {
            KappaVo overallVo = toKappaVo(null, overallResults.get(0));
            // This label comes from the same enum that analysisKappa stored on the dto, so the
            // Fleiss and Cohen summaries carry the same text.
            overallVo.setResponse(LangeTransactionUtil.transactionString(LangeTransactionEnum.ATTRIBUTE_AGREEMENT_OVERALL));
            fleissList.add(overallVo);
        }
        result.setAllStdFleiss(JSON.toJSONString(fleissList));

        // Cohen's Kappa
        if (calcCohen) {
            // Cohen's Kappa: 先处理每一类单独计算（每一类vs标准，应用二分类公式）
            for (String category : categories) {
                List<AttributeAgreementUtil.FleissKappaResult> categoryCohenResults = AttributeAgreementUtil.calculateCohenKappaVsStandardByCategoryV2(allTrials, stdRatings, category, decimalNum);
                cohenList.addAll(convertResults(null, categoryCohenResults));
            }

            // Cohen's Kappa: 汇总数据，应用多分类公式
            List<AttributeAgreementUtil.FleissKappaResult> overallCohenResults = AttributeAgreementUtil.calculateCohenKappaVsStandard(allTrials, stdRatings, categories, decimalNum);
            if (!overallCohenResults.isEmpty()) {
                KappaVo overallVo = toKappaVo(null, overallCohenResults.get(0));
                overallVo.setResponse(dto.getOverAll());
                cohenList.add(overallVo);
            }

            // allStdCohen is written only when Cohen was requested; otherwise it stays null.
            result.setAllStdCohen(JSON.toJSONString(cohenList));
        }
    }

}
