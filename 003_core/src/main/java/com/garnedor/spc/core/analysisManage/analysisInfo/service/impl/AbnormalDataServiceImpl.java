/*
 * Serves abnormal-data records: two paged queries, marking records as handled, storing and reading
 * chart snapshots, and loading one record's detail. Both page queries first run the dto through
 * transfer, which turns the date range into datetime bounds and the scene code into a handle-state
 * filter. They then parse each row's data-source JSON and apply dictionary labels with
 * transferDict. When language switching is on, they also rebuild the rule explanation from
 * comma-separated keys and K/L/M values through getReplaceColumn. saveSnapshot stores one
 * control-data JSON per chart type and returns the stored ids, which getSnapshot later reads back
 * through the snapshot id on an abnormal record.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.CollectionUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;
import com.garnedor.spc.adapter.lang.service.ILangApiService;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisDataSource.service.IAnalysisDataSourceService;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AbnormalDataMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AbnormalDataDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AbnormalSnapshotDocument;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.repository.AbnormalSnapshotRepository;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.AbnormalDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ControlDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AbnormalDataVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.analysisTool.dto.KlmValueDto;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.util.TimeFlagTransferUtil;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

@Service
public class AbnormalDataServiceImpl extends ServiceImpl<AbnormalDataMapper, AbnormalData> implements AbnormalDataService {

    @Autowired
    private AbnormalDataMapper abnormalDataMapper;
    @Autowired
    private AbnormalSnapshotRepository abnormalSnapshotRepository;
    @Autowired
    private ControlDataService controlDataService;
    @Resource
    private IAnalysisDataSourceService analysisDataSourceService;
    @Resource
    private IDictAPIService dictAPIService;
    @Resource
    private MongoTemplate mongoTemplate;
    @Resource
    private ILangApiService langApiService;
    @Override
    public Page<AbnormalDataVo> queryPageByAnalysisId(AbnormalDataDto dto) {
        // The page is taken from the dto before transfer runs; the mapper fills this same page's
        // records and total.
        Page<AbnormalDataVo> page = dto.getPage();
        // transfer rewrites the dto's time and handle-state filters in place, so it must run
        // before the mapper reads the dto.
        transfer(dto);
        Page<AbnormalDataVo> abnormalDataVoPage = abnormalDataMapper.queryPageByAnalysisId(page, dto);
        List<AbnormalDataVo> abnormalDataVoList = abnormalDataVoPage.getRecords();
        for (AbnormalDataVo abnormalDataVo : abnormalDataVoList) {
            String analysisDataSource = abnormalDataVo.getAnalysisDataSource();
            if (HussarUtils.isNotEmpty(analysisDataSource)) {
                // The stored data-source column is a JSON array string; rows with an empty value
                // keep no parsed list.
                abnormalDataVo.setAnalysisDataSourcesList(JSONObject.parseArray(analysisDataSource, AnalysisDataSource.class));
            }
        }
        // transferDict runs first, so isWarning may already hold the yes_no dictionary label when
        // the translation block below compares it with "是".
        transferDict(abnormalDataVoList);
            //国际化      进行国际化判定
            if (LangeTransactionUtil.getEnableLange()) {
                for (AbnormalDataVo abnormalDataVo : abnormalDataVoList) {
                        if (HussarUtils.isNotEmpty(abnormalDataVo.getRuleExplainKey())) {
                        // Key i is paired with KLM entry i, so the klmValue JSON array must hold
                        // at least as many entries as there are keys, in the same order.
                        String[] keys = abnormalDataVo.getRuleExplainKey().split(",");
                        List<KlmValueDto> klmValueDtos = JSONObject.parseArray(abnormalDataVo.getKlmValue(), KlmValueDto.class);
                        StringBuilder judgmentRuleNameBuilder = new StringBuilder();
                        int num = 1;
                        for (int i = 0; i < keys.length; i++) {
                                // The current explanation is passed as the second argument to the
                                // translation lookup. With keys "a,b" the result reads "【1】<a
                                // text>;\n【2】<b text>", with placeholders filled from the matching
                                // KLM entry.
                                judgmentRuleNameBuilder.append("【").append(num).append("】")
                                        .append(getReplaceColumn(langApiService.getTranslateName(keys[i], abnormalDataVo.getJudgmentRuleExplain())
                                                ,klmValueDtos.get(i)));
                            num++;
                            if (i < keys.length - 1) {
                                    judgmentRuleNameBuilder.append(";\n");
                            }
                        }
                        abnormalDataVo.setJudgmentRuleExplain(judgmentRuleNameBuilder.toString());
                    }
                        if (HussarUtils.isNotEmpty(abnormalDataVo.getIsWarning())) {
                        // "是" picks the spc.yes key and any other value picks spc.no; the field is
                        // replaced only when the lookup returns a non-empty label.
                        String isWarnLabel = langApiService.getTranslateName("是".equals(abnormalDataVo.getIsWarning()) ? "spc.yes" : "spc.no", abnormalDataVo.getIsWarning());
                            if (HussarUtils.isNotEmpty(isWarnLabel)) {
                                abnormalDataVo.setIsWarning(isWarnLabel);
                        }
                    }
                }
            }
        //国际化结束
        return abnormalDataVoPage;
    }

    @Override
    public boolean handle(AbnormalDataDto dto) {
        // The handler identity and time come from the current security user, not from the dto.
        SecurityUser user = BaseSecurityUtil.getUser();
        LambdaUpdateWrapper<AbnormalData> updateWrapper = new LambdaUpdateWrapper<>();
        // Every id in the list gets the same handle measure, reason and handler, and handle state
        // "1", which transfer's scene "2" later filters on.
        updateWrapper.in(AbnormalData::getAbnormalDataId, dto.getAbnormalDataIdList());
        updateWrapper.set(AbnormalData::getHandleState, "1");
        updateWrapper.set(AbnormalData::getHandleMeasure, dto.getHandleMeasure());
        updateWrapper.set(AbnormalData::getAbnormalReason, dto.getAbnormalReason());
        updateWrapper.set(AbnormalData::getHandlerId, user.getUserId());
        updateWrapper.set(AbnormalData::getHandlerName, user.getUserName());
        updateWrapper.set(AbnormalData::getHandleTime, LocalDateTime.now());
        // Returns the boolean from the framework update, which reports whether rows were affected
        // rather than how many.
        return this.update(updateWrapper);
    }

    @Override
    public Map<String, String> saveSnapshot(AnalysisResultVO analysisResultVO) {
        List<AbnormalData> abnormalDataList = analysisResultVO.getAbnormalData();
        List<ControlData> controlDataList = analysisResultVO.getControlData();
        // groupingBy needs a non-null chart type on every abnormal and control item.
        Map<String, List<AbnormalData>> abnormalDataMap = abnormalDataList.stream().collect(Collectors.groupingBy(AbnormalData::getChartType));
        Map<String, List<ControlData>> controlDataMap = controlDataList.stream().collect(Collectors.groupingBy(ControlData::getChartType));
        Map<String, String> abnormalSnapshotMap = new HashMap<>();
        for (Map.Entry<String, List<AbnormalData>> map : abnormalDataMap.entrySet()) {
            if (HussarUtils.isNotEmpty(map.getValue())) {
                // Chart types that have abnormal data but no control data get no snapshot and no
                // entry in the returned map.
                List<ControlData> thisControlDataList = controlDataMap.get(map.getKey());
                if (CollectionUtil.isNotEmpty(thisControlDataList)) {
                    AbnormalSnapshotDocument abnormalSnapshotDocument = new AbnormalSnapshotDocument();
                    // Only the first control-data item of each chart type is serialized into the
                    // snapshot.
                    String controlDataJson = JSONObject.toJSONString(thisControlDataList.get(0));
                    abnormalSnapshotDocument.setAbnormalData(controlDataJson);
                    // save returns the stored document, which carries the generated id read on the
                    // next line; that is why the variable is reassigned.
                    abnormalSnapshotDocument = abnormalSnapshotRepository.save(abnormalSnapshotDocument);
                    abnormalSnapshotMap.put(map.getKey(), abnormalSnapshotDocument.getId());
                }
            }
        }
        return abnormalSnapshotMap;
    }



    @Override
    public Page<AbnormalDataVo> queryPage(AbnormalDataDto dto) {



        Page<AbnormalDataVo> page = dto.getPage();
        transfer(dto);
        if (HussarUtils.isNotEmpty(dto.getKeyword())) {
            // Puts '/' before '/' itself and the LIKE wildcards % and _ so they can match literally, e.g. "5%_a"
            // becomes "5/%/_a". This must happen before prepareRelationAnalysisFilter adds its own
            // unescaped % wildcards.
            dto.setKeyword(dto.getKeyword().replaceAll("/", "//").replaceAll("%", "/%").replaceAll("_", "/_"));
        }
        // typePath gets the same literal escaping as the keyword, but
        // prepareRelationAnalysisFilter wraps no wildcards around it.
        if (HussarUtils.isNotEmpty(dto.getTypePath())) {
            dto.setTypePath(dto.getTypePath().replaceAll("/", "//").replaceAll("%", "/%").replaceAll("_", "/_"));
        }

        // Overrides any caller value, so both the count and the list query filter on isWarning
        // "1".
        dto.setIsWarning("1");
        prepareRelationAnalysisFilter(dto);
        // When a relation filter was requested but matched no analysis ids, an empty page is
        // returned without running the count or list query.
        if (Boolean.TRUE.equals(dto.getRelationFilterApplied()) && HussarUtils.isEmpty(dto.getAnalysisIdFilterList())) {
            page.setRecords(Collections.emptyList());
            page.setTotal(0);
            return page;
        }

        // The count runs first; a null count is treated as 0, and a zero total skips the list
        // query.
        Long total = abnormalDataMapper.countOptimizedPage(dto);
        page.setTotal(total == null ? 0L : total);
        if (page.getTotal() == 0L) {
            page.setRecords(Collections.emptyList());
            return page;
        }

        long size = page.getSize();
        // current is 1-based: page 3 with size 10 gives offset (3 - 1) * 10 = 20.
        long offset = (page.getCurrent() - 1L) * size;
        List<AbnormalDataVo> abnormalDataVoList = abnormalDataMapper.listOptimizedPage(dto, offset, size);
        page.setRecords(abnormalDataVoList);
        // This is the same page object that was filled above, not a copy.
        Page<AbnormalDataVo> abnormalDataVoPage = page;
        for (AbnormalDataVo abnormalDataVo : abnormalDataVoList) {
            String analysisDataSource = abnormalDataVo.getAnalysisDataSource();
            if (HussarUtils.isNotEmpty(analysisDataSource)) {
                abnormalDataVo.setAnalysisDataSourcesList(JSONObject.parseArray(analysisDataSource, AnalysisDataSource.class));
            }
        }
        transferDict(abnormalDataVoList);
        //国际化      进行国际化判定
        if (LangeTransactionUtil.getEnableLange()) {
            // Same rule-text rebuild and warning-label translation as in queryPageByAnalysisId,
            // with the same key-to-KLM pairing rule.
            for (AbnormalDataVo abnormalDataVo : abnormalDataVoList) {
                if (HussarUtils.isNotEmpty(abnormalDataVo.getRuleExplainKey())) {
                    String[] keys = abnormalDataVo.getRuleExplainKey().split(",");
                    List<KlmValueDto> klmValueDtos = JSONObject.parseArray(abnormalDataVo.getKlmValue(), KlmValueDto.class);
                    StringBuilder judgmentRuleNameBuilder = new StringBuilder();
                    int num = 1;
                    for (int i = 0; i < keys.length; i++) {
                        judgmentRuleNameBuilder.append("【").append(num).append("】")
                                .append(getReplaceColumn(langApiService.getTranslateName(keys[i], abnormalDataVo.getJudgmentRuleExplain())
                                        ,klmValueDtos.get(i)));
                        num++;
                        if (i < keys.length - 1) {
                            judgmentRuleNameBuilder.append(";\n");
                        }
                    }
                    abnormalDataVo.setJudgmentRuleExplain(judgmentRuleNameBuilder.toString());
                }
                if (HussarUtils.isNotEmpty(abnormalDataVo.getIsWarning())) {
                    String isWarnLabel = langApiService.getTranslateName("是".equals(abnormalDataVo.getIsWarning()) ? "spc.yes" : "spc.no", abnormalDataVo.getIsWarning());
                    if (HussarUtils.isNotEmpty(isWarnLabel)) {
                        abnormalDataVo.setIsWarning(isWarnLabel);
                    }
                }
            }
        }
        //国际化结束
        return abnormalDataVoPage;
    }

    @Override
    public ControlData getSnapshot(Long abnormalDataId) {
        // A missing abnormal record returns null without touching the snapshot repository.
        AbnormalData abnormalData = this.getById(abnormalDataId);
        if (abnormalData != null) {
            try {
                // A missing snapshot document makes get() throw, as does a parse failure; the
                // outer catch then returns null.
                AbnormalSnapshotDocument document = abnormalSnapshotRepository.findById(abnormalData.getAbnormalSnapshotId()).get();
                ControlData controlData = JSONObject.parseObject(document.getAbnormalData(), ControlData.class);
                // The inner try keeps translation failures from dropping the snapshot: on any
                // error the untranslated controlData is still returned.
                try {
                if (LangeTransactionUtil.getEnableLange()) {
                    //获取请求头中的语言标识
                    Locale locale = LocaleContextHolder.getLocale();
                    String lang = locale.toLanguageTag();
                    // Only the exact tag "zh-CN" skips translation; any other tag, such as "en-US"
                    // or "zh-TW", translates.
                    if (!"zh-CN".equals(lang)) {
                        // judgmentResult must be a JSON array of objects; each object's
                        // ruleExplainKey is translated in one batch into a judgmentNameInternation
                        // field, and the array is then re-serialized over the original.
                        JSONArray jsonArray = JSON.parseArray(controlData.getJudgmentResult());
                        List<JSONObject> jsonObjectList = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            jsonObjectList.add(jsonArray.getJSONObject(i));
                        }
                        if (HussarUtils.isNotEmpty(jsonObjectList)) {
                            langApiService.translateBatch(jsonObjectList,
                                    obj -> obj.getString("ruleExplainKey"),
                                    (obj, value) -> obj.put("judgmentNameInternation", value));
                            controlData.setJudgmentResult(JSON.toJSONString(jsonObjectList));
                        }
                    }
                }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return controlData;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private void transfer(AbnormalDataDto dto) {
        // createTime is first passed through TimeFlagTransferUtil.transfer, and the day bounds
        // below are taken from its result.
        dto.setCreateTime(TimeFlagTransferUtil.transfer(dto.getCreateTime()));
        if (dto.getCreateTime() != null) {
            if (dto.getCreateTime().getStart() != null) {
                dto.setCreateTimeStartTime(dto.getCreateTime().getStart().atStartOfDay());
            }
            if (dto.getCreateTime().getEnd() != null) {
                // An end day D becomes midnight at the start of D+1, so it is an exclusive upper
                // bound that still covers all of day D.
                dto.setCreateTimeEndExclusive(dto.getCreateTime().getEnd().plusDays(1).atStartOfDay());
            }
        }
        // Scene "1" selects handle state "0" and scene "2" selects "1", the value handle writes.
        // Any other scene leaves the handle-state list as sent.
        if ("1".equals(dto.getAbnormalScenes())) {
            dto.setHandlerStateList(Collections.singletonList("0"));
        } else if ("2".equals(dto.getAbnormalScenes())) {
            dto.setHandlerStateList(Collections.singletonList("1"));
        }
    }

    private void prepareRelationAnalysisFilter(AbnormalDataDto dto) {
        // The relation lookup is needed only when at least one of keyword, type path or type-name
        // path list is present.
        boolean needRelationFilter = HussarUtils.isNotEmpty(dto.getKeyword())
                || HussarUtils.isNotEmpty(dto.getTypePath())
                || HussarUtils.isNotEmpty(dto.getTypeNamePathList());
        if (!needRelationFilter) {
            dto.setRelationFilterApplied(false);
            return;
        }
        dto.setRelationFilterApplied(true);
        if (HussarUtils.isNotEmpty(dto.getKeyword())) {
            // The keyword is already escaped by queryPage, so only these added % signs act as
            // wildcards: "ab" gives "ab%" and "%ab%".
            dto.setKeywordPrefixLike(dto.getKeyword() + "%");
            dto.setKeywordFuzzyLike("%" + dto.getKeyword() + "%");
        }
        // The matched analysis ids are stored on the dto; queryPage treats an empty result as no
        // matches.
        dto.setAnalysisIdFilterList(abnormalDataMapper.listMatchedAnalysisIds(dto));
    }

    /**
     * 获取异常数据详情
     * @param abnormalDataId
     * @return
     */
    @Override
    public AbnormalDataVo getAbnormalDataDetailById(Long abnormalDataId) {
        AbnormalData abnormalData = this.getById(abnormalDataId);
        if(HussarUtils.isNotEmpty(abnormalData)) {
            // The record is copied into a VO, and its data sources are then loaded from the
            // data-source table by analysis id rather than parsed from a stored JSON column.
            AbnormalDataVo abnormalDataVo = BeanUtil.copyProperties(abnormalData, AbnormalDataVo.class);
            List<AnalysisDataSource> analysisDataSourcesList = analysisDataSourceService.list(new LambdaQueryWrapper<AnalysisDataSource>()
                    .eq(AnalysisDataSource::getAnalysisId, abnormalData.getAnalysisId()));
            if (HussarUtils.isNotEmpty(analysisDataSourcesList)) {
                // The list goes through roundByAnalysisSetting with the record's analysis id
                // before it is attached; no list is attached when none are found.
                analysisDataSourceService.roundByAnalysisSetting(analysisDataSourcesList, abnormalData.getAnalysisId());
                assert abnormalDataVo != null;
                abnormalDataVo.setAnalysisDataSourcesList(analysisDataSourcesList);
            }
            return abnormalDataVo;
        }
        return null;
    }

    /**
     * 字典翻译：看板类型与是否预警
     * @param abnormalDataVoList
     */
    private void transferDict (List<AbnormalDataVo> abnormalDataVoList) {
        // 看板类型
        List<DictApiVo> chartTypeList = dictAPIService.getDictList("board_chart_type");
        // toMap throws IllegalStateException if the dictionary holds two entries with the same
        // value, and it also fails on a null label.
        Map<String, Object> chartTypeMap = chartTypeList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        // 是/否
        List<DictApiVo> isWarnList = dictAPIService.getDictList("yes_no");
        Map<String, Object> isWarnMap = isWarnList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        abnormalDataVoList.forEach(abnormalDataVo -> {
            // Labels are applied only to rows whose chart type is in the dictionary; other rows
            // keep their raw isWarning as well.
            if (HussarUtils.isNotEmpty(abnormalDataVo.getChartType()) && chartTypeMap.containsKey(abnormalDataVo.getChartType())) {
                abnormalDataVo.setChartTypeLabel(chartTypeMap.get(abnormalDataVo.getChartType()).toString());
                // An empty isWarning is looked up as "0". A non-empty value that is not a yes_no
                // dictionary value makes toString fail on the missing label.
                abnormalDataVo.setIsWarning(isWarnMap.get(HussarUtils.isNotEmpty(abnormalDataVo.getIsWarning()) ? abnormalDataVo.getIsWarning() : "0").toString());
            }
        });
    }

    /**
     * Fills the ${K}, ${L}, ${M} and ${K-1} placeholders in a rule text from one non-null KLM
     * entry; null K, L or M values leave their placeholders untouched.
     */
    private static String getReplaceColumn(String ruleExplain, KlmValueDto klmValue) {
        Map<String, String> replacements = new HashMap<>();
        if (klmValue.getK() != null) {
            replacements.put("${K}", klmValue.getK());
        }
        if (klmValue.getL() != null) {
            replacements.put("${L}", klmValue.getL());
        }
        if (klmValue.getM() != null) {
            replacements.put("${M}", klmValue.getM());
        }
        if (klmValue.getK() != null) {
            // K must parse as an integer here: K = "3" puts "2" in place of ${K-1}.
            replacements.put("${K-1}", String.valueOf(Integer.parseInt(klmValue.getK()) - 1));
        }

        // 替换匹配的数值
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
            ruleExplain = ruleExplain.replace(entry.getKey(), entry.getValue());
        }
        return ruleExplain; // 返回替换后的字符串
    }
}
