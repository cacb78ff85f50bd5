package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.job.core.enums.ExecuteType;
import com.garnedor.hussar.support.job.core.enums.ProcessorType;
import com.garnedor.hussar.support.job.core.enums.TimeExpressionType;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.adapter.job.dto.JobInfoApiDto;
import com.garnedor.spc.adapter.job.service.IJobApiService;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.AnalysisInfoMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AbnormalDataJudgmentVo;
import com.garnedor.spc.core.analysisManage.groupAccumulate.constant.GroupDimensionConstant;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RelationRuleVO;
import com.garnedor.spc.core.common.config.SpcProperties;
import com.garnedor.spc.core.common.constant.CommonConstant;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.dto.SpcMessageDto;
import com.garnedor.spc.core.common.service.IMessageSendService;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class AnalysisInfoServiceImpl extends HussarServiceImpl<AnalysisInfoMapper, AnalysisInfoEntity> implements IAnalysisInfoService {

    @Resource
    private ISpcBaseConfigService spcBaseConfigService;

    @Resource
    private IJobApiService jobApiService;

    //xinxi Reminder
    @Resource
    private IMessageSendService messageSendService;

    @Resource
    private SpcProperties spcProperties;


    // 根据历史明细中的已告警点过滤本次待告警节点，只保留当前异常点中尚未告警的部分。
    private List<String> filterSingleJudgmentNodes(List<String> nodes, List<AbnormalData> currentAbnormalDataList, List<AbnormalDataJudgmentVo> historyAbnormalDataList, String groupDimension) {
        if (HussarUtils.isEmpty(nodes)) {
            return Collections.emptyList();
        } else if (HussarUtils.isEmpty(historyAbnormalDataList)) {
            // With no history, every non-empty node counts as not yet alerted.
            return nodes.stream().filter(HussarUtils::isNotEmpty).collect(Collectors.toList());
        } else {
            // History entries with neither pointIndex nor abnormalSort give no identity and never
            // block a current point.
            Set<String> historyPointSet = historyAbnormalDataList.stream().map(this::resolveJudgementIdentity).filter(HussarUtils::isNotEmpty).collect(Collectors.toSet());
            // Current abnormal points are sorted by numeric position so that index i lines up with
            // nodes.get(i); this pairing only holds if nodes arrive in the same ascending position
            // order.
            List<AbnormalData> sortedCurrentAbnormalDataList = currentAbnormalDataList.stream().filter(Objects::nonNull).sorted(Comparator.comparingInt(abnormalData -> Integer.parseInt(this.resolveWarningPointIdentity(abnormalData)))).collect(Collectors.toList());
            // When the counts match, nodes and points are paired by position; otherwise each node
            // is matched back to a point through its label.
            if (nodes.size() == sortedCurrentAbnormalDataList.size()) {
                List<String> filteredNodes = new ArrayList<>();

                for(int i = 0; i < nodes.size(); ++i) {
                    String pointIdentity = this.resolveWarningPointIdentity(sortedCurrentAbnormalDataList.get(i));
                    String currentNode = nodes.get(i);
                    if (HussarUtils.isNotEmpty(pointIdentity) && !historyPointSet.contains(pointIdentity) && HussarUtils.isNotEmpty(currentNode)) {
                        filteredNodes.add(currentNode);
                    }
                }

                return filteredNodes;
            } else {
                // Each node maps to the first point whose label equals it, so two nodes with the
                // same label resolve to the same point, and nodes with no match are dropped.
                List<AbnormalData> matchedAbnormalDataList = nodes.stream().map((node) -> {
                    return this.matchCurrentWarningAbnormalData(node, currentAbnormalDataList, groupDimension);
                }).filter(Objects::nonNull).filter((abnormalData) -> {
                    String pointIdentity = this.resolveWarningPointIdentity(abnormalData);
                    return HussarUtils.isNotEmpty(pointIdentity) && !historyPointSet.contains(pointIdentity);
                }).sorted(Comparator.comparingInt((abnormalData) -> {
                    return Integer.parseInt(this.resolveWarningPointIdentity(abnormalData));
                })).collect(Collectors.toList());
                // The survivors are relabelled in ascending position order, so the result follows
                // point positions rather than the order of the incoming nodes.
                return HussarUtils.isEmpty(matchedAbnormalDataList) ? Collections.emptyList() : this.resolveWarningNodeLabels(matchedAbnormalDataList, groupDimension);
            }
        }
    }

    /**
     * Returns null for a blank node or an empty list, and otherwise the first record with an equal
     * label.
     */
    private AbnormalData matchCurrentWarningAbnormalData(String node, List<AbnormalData> currentAbnormalDataList, String groupDimension) {
        if (StringUtils.hasText(node) && !HussarUtils.isEmpty(currentAbnormalDataList)) {
            return (AbnormalData)currentAbnormalDataList.stream().filter((abnormalData) -> {
                return node.equals(this.resolveWarningNodeLabel(abnormalData, groupDimension));
            }).findFirst().orElse(null);
        } else {
            return null;
        }
    }

    // 把异常数据还原成前端节点原先展示的维度标签，非维度分析时退回异常点序号。
    private List<String> resolveWarningNodeLabels(List<AbnormalData> abnormalDataList, String groupDimension) {
        if (HussarUtils.isEmpty(abnormalDataList)) {
            return Collections.emptyList();
        } else {
            return abnormalDataList.stream().sorted(Comparator.comparingInt((abnormalData) -> {
                return Integer.parseInt(this.resolveWarningPointIdentity(abnormalData));
            })).map((abnormalData) -> {
                return this.resolveWarningNodeLabel(abnormalData, groupDimension);
            }).filter(HussarUtils::isNotEmpty).collect(Collectors.toList());
        }
    }

    /**
     * The label is the dimension value of the record's first data point, or the position identity
     * when the dimension is blank or "subgroupSize", or when no value can be found.
     */
    private String resolveWarningNodeLabel(AbnormalData abnormalData, String groupDimension) {
        if (abnormalData == null) {
            return null;
        } else if (StringUtils.hasText(groupDimension) && !"subgroupSize".equals(groupDimension)) {
            String analysisDataSource = abnormalData.getAnalysisDataSource();
            if (StringUtils.hasText(analysisDataSource)) {
                // analysisDataSource holds a JSON array of data points; only the first is used for
                // the label.
                List<AnalysisDataSource> pointDataList = JSONObject.parseArray(analysisDataSource, AnalysisDataSource.class);
                if (HussarUtils.isNotEmpty(pointDataList)) {
                    String xValue = this.extractDimensionValue(pointDataList.get(0), groupDimension);
                    if (StringUtils.hasText(xValue)) {
                        return xValue;
                    }
                }
            }

            return this.resolveWarningPointIdentity(abnormalData);
        } else {
            return this.resolveWarningPointIdentity(abnormalData);
        }
    }

    // 当前异常点使用 pointIndex 或 abnormalSort 作为位置标识，和告警判定记录保持同一套位置语义。
    private String resolveWarningPointIdentity(AbnormalData abnormalData) {
        if (abnormalData == null) {
            return null;
        } else if (HussarUtils.isNotEmpty(abnormalData.getPointIndex())) {
            return String.valueOf(abnormalData.getPointIndex());
        } else {
            return HussarUtils.isNotEmpty(abnormalData.getAbnormalSort()) ? String.valueOf(abnormalData.getAbnormalSort()) : null;
        }
    }

    /**
     * This must keep the same precedence as resolveWarningPointIdentity, or already-alerted points
     * would be alerted again.
     */
    private String resolveJudgementIdentity(AbnormalDataJudgmentVo abnormalDataJudgmentVo) {
        if (abnormalDataJudgmentVo == null) {
            return null;
        } else if (HussarUtils.isNotEmpty(abnormalDataJudgmentVo.getPointIndex())) {
            return String.valueOf(abnormalDataJudgmentVo.getPointIndex());
        } else {
            return HussarUtils.isNotEmpty(abnormalDataJudgmentVo.getAbnormalSort()) ? String.valueOf(abnormalDataJudgmentVo.getAbnormalSort()) : null;
        }
    }

    //push message
    public void pushWarningMessage(String content, String assignerIds,Long analysisId,Long historyAnalysisId) {
        String title = "异常告警";
        String contentJqx = title + content;
        // 创建messageDto
        LocalDateTime date = LocalDateTime.now();
        SecurityUser user = new SecurityUser();
        user.setUserId(CommonConstant.SYS_USE_ID);
        user.setUserName("系统");
        // The link template is filled with analysisId and then historyAnalysisId, so it needs two
        // placeholders in that order; the sender is the system user.
        SpcMessageDto addSysMessageType = messageSendService.defaultMessage(title, content, date, user, assignerIds, String.format(spcProperties.getWarningContentUrl(),analysisId,historyAnalysisId), "");
        messageSendService.sendMessage(addSysMessageType);
    }


    /**
     * 动态点分析
     * @param analysisInfo 分析信息实体类
     * @param user 当前用户信息
     * @param now 当前时间
     */
    @Override
    public void dynamicAnalysis(AnalysisInfoEntity analysisInfo, SecurityUser user, LocalDateTime now) {
        Long analysisId = analysisInfo.getAnalysisId();
        // A job must exist before its id is written back to the analysis record.
        Long jobId = saveOrUpdateJob(analysisInfo);
        if (HussarUtils.isEmpty(jobId)) {
            throw new HussarException("定时任务生成失败");
        }
        LambdaUpdateWrapper<AnalysisInfoEntity> updateWrapper = new LambdaUpdateWrapper<>();
        updateWrapper.eq(AnalysisInfoEntity::getAnalysisId, analysisId)
                .set(AnalysisInfoEntity::getJobId, jobId);
        this.update(updateWrapper);
    }

    /**
     * 保存或更新动态分析定时任务
     *
     * @param analysisInfo
     */
    private Long saveOrUpdateJob(AnalysisInfoEntity analysisInfo) {
        JobInfoApiDto jobInfoApiDto = new JobInfoApiDto();
        // An existing job is deleted and a new one is saved instead of being updated, and the id
        // is cleared so saveJob creates a new job.
        if(HussarUtils.isNotEmpty(analysisInfo.getJobId())){
            jobApiService.deleteJob(analysisInfo.getJobId());
            jobInfoApiDto.setId(null);
        }
        jobInfoApiDto.setJobName(analysisInfo.getAnalysisCode());
        // The scheduler app id comes from configuration and must parse as a long.
        jobInfoApiDto.setAppId(Long.parseLong(spcProperties.getJobId()));
        // The interval is converted to milliseconds: "2" means seconds, "3" minutes, "4" hours and
        // "5" days, and any other type uses the value unchanged; for example, 5 with type "3"
        // gives 300000.
        if (HussarUtils.isNotEmpty(analysisInfo.getRefreshInterval()) && HussarUtils.isNotEmpty(analysisInfo.getIntervalType())) {
            Integer refreshInterval = analysisInfo.getRefreshInterval();
            switch (analysisInfo.getIntervalType()) {
                case "2":
                    refreshInterval = refreshInterval * 1000;
                    break;
                case "3":
                    refreshInterval = refreshInterval * 60 * 1000;
                    break;
                case "4":
                    refreshInterval = refreshInterval * 3600 * 1000;
                    break;
                case "5":
                    refreshInterval = refreshInterval * 24 * 3600 * 1000;
                    break;
                default:
                    break;
            }
            jobInfoApiDto.setTimeExpressionType(TimeExpressionType.FIXED_RATE);
            jobInfoApiDto.setTimeExpression(refreshInterval.toString());
        } else {
            // Without a complete interval, the job is scheduled once by cron about three seconds
            // from now.
            jobInfoApiDto.setTimeExpressionType(TimeExpressionType.CRON);
            jobInfoApiDto.setTimeExpression(getCronAfterXSeconds(3));
            jobInfoApiDto.setJobDescription("once");
        }
        jobInfoApiDto.setExecuteType(ExecuteType.STANDALONE);
        jobInfoApiDto.setProcessorType(ProcessorType.BUILT_IN);
        jobInfoApiDto.setProcessorInfo("com.garnedor.spc.core.analysisManage.analysisInfo.job.DynamicAnalysisJob");
        jobInfoApiDto.setMaxInstanceNum(0);
        jobInfoApiDto.setInstanceRetryNum(0);
        jobInfoApiDto.setEnable(true);
        jobInfoApiDto.setTenantCode("0");
        return jobApiService.saveJob(jobInfoApiDto);
    }

    /**
     * 返回当前时间X秒后的cron表达式
     *
     * @param x 秒数
     * @return cron表达式
     */
    public String getCronAfterXSeconds(int x) {
        // plusSeconds carries into the minute, hour, day and month, so 10:15:58 plus 3 seconds
        // gives the seconds and minutes fields "1 16 10"; the local clock is used.
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime targetTime = now.plusSeconds(x); // X秒后

        // cron格式：秒 分 时 日 月 周（?表示任意）
        return String.format("%d %d %d %d %d ?",
                targetTime.getSecond(),       // 秒
                targetTime.getMinute(),       // 分
                targetTime.getHour(),         // 时
                targetTime.getDayOfMonth(),   // 日
                targetTime.getMonthValue()    // 月
        );
    }

    @Override
    public AnalysisParamDto initializeParamDto(AnalysisInfoEntity analysisInfo, SecurityUser user, LocalDateTime now, List<RelationRuleVO> relationRuleVOList, List<AnalysisDataSource> analysisDataSourceList) {
        AnalysisParamDto analysisParamDto = new AnalysisParamDto();
        analysisParamDto.setAnalysisId(analysisInfo.getAnalysisId());
        analysisParamDto.setUsl(analysisInfo.getUsl());
        analysisParamDto.setSl(analysisInfo.getSl());
        analysisParamDto.setLsl(analysisInfo.getLsl());
        analysisParamDto.setUcl(analysisInfo.getUcl());
        analysisParamDto.setCl(analysisInfo.getCl());
        analysisParamDto.setLcl(analysisInfo.getLcl());
        analysisParamDto.setUclr(analysisInfo.getUclr());
        // 兼容历史数据：clr 字段可能存储为 JSON 数组字符串（如 "[14.8,14.8,14.8]"），提取第一个非 null 值
        analysisParamDto.setClr(extractScalarFromArray(analysisInfo.getClr()));
        analysisParamDto.setLclr(analysisInfo.getLclr());
        analysisParamDto.setSubgroupSize(analysisInfo.getSubgroupSize() != null ? String.valueOf(analysisInfo.getSubgroupSize()) : null);
        analysisParamDto.setSubgroupSizeType(analysisInfo.getSubgroupSizeType());
        analysisParamDto.setDataType(analysisInfo.getDataType());
        analysisParamDto.setChartType(analysisInfo.getAnalysisType());
        analysisParamDto.setCreator(user.getId());
        analysisParamDto.setCreatorName(user.getUserName());
        analysisParamDto.setCreateTime(now);

        analysisParamDto.setRelationRuleList(relationRuleVOList);

        SpcBaseConfigVo spcBaseConfigVo = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        // The decimal_num configuration value must parse as an int.
        analysisParamDto.setDecimalNum(Integer.parseInt(spcBaseConfigVo.getConfigValue()));
        // 箱型图虚拟分组大小：传入原始值
        analysisParamDto.setBoxplotGroupSize(analysisInfo.getVirtualSubgroupSize());
        // EWMA权重系数：校正精度并校验取值范围
        analysisParamDto.setEwmaR(resolveEwmaR(analysisInfo.getEwmaR(), null));
        List<List<AnalysisDataSource>> dataList = initializeDataSourceList(analysisDataSourceList, analysisInfo);
        analysisParamDto.setDataList(dataList);
        // 设置按维度分析字段和X轴标记点
        analysisParamDto.setGroupDimension(analysisInfo.getGroupDimension());
        // Grouping by group number takes precedence over a dimension when choosing the X-axis
        // labels.
        if ("2".equals(analysisInfo.getSubgroupSizeType())) {
            // 按组分析时，使用组号作为X轴标记点列表（与 groupNum 保持一致）
            List<String> xControlList = extractGroupNumAsXControlList(dataList);
            analysisParamDto.setxControlList(xControlList);
        } else if (HussarUtils.isNotEmpty(analysisInfo.getGroupDimension()) && !"subgroupSize".equals(analysisInfo.getGroupDimension())) {
            List<String> xControlList = extractXControlList(dataList, analysisInfo.getGroupDimension());
            analysisParamDto.setxControlList(xControlList);
        }
        return analysisParamDto;
    }

    /**
     * 兼容历史数据：如果 value 是 JSON 数组字符串（如 "[14.8,14.8,14.8]"），提取第一个非 null 值；
     * 否则原样返回。
     */
    private String extractScalarFromArray(String value) {
        // Values that are not arrays, including null, pass through unchanged.
        if (value == null || !value.trim().startsWith("[")) {
            return value;
        }
        // The brackets are stripped by position; "[null, 14.8]" gives "14.8", and "[]" or all-null
        // entries give null.
        String inner = value.trim().substring(1, value.trim().length() - 1);
        for (String part : inner.split(",")) {
            String trimmed = part.trim();
            if (!"null".equals(trimmed) && !trimmed.isEmpty()) {
                return trimmed;
            }
        }
        return null;
    }

    private BigDecimal resolveEwmaR(BigDecimal ewmaR, BigDecimal fallback) {
        // The stored value wins, then the fallback, then 0.2; the accepted range is greater than 0
        // and at most 1.
        BigDecimal result = HussarUtils.isNotEmpty(ewmaR) ? ewmaR : fallback;
        if (HussarUtils.isEmpty(result)) {
            result = new BigDecimal("0.2");
        }
        // Rounding to four places happens before the range check, so 0.00004 becomes 0.0000 and is
        // rejected, while 1.00004 becomes 1.0000 and is accepted.
        result = result.setScale(4, RoundingMode.HALF_UP);
        if (result.compareTo(BigDecimal.ZERO) > 0 && result.compareTo(BigDecimal.ONE) <= 0) {
            return result;
        }
        throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.EWMA_WEIGHT_RANGE));
    }

    /**
     * 分组（按动态点索引、按维度、按组分析或按子组大小分组）
     */
    private List<List<AnalysisDataSource>> initializeDataSourceList(List<AnalysisDataSource> analysisDataSourceList, AnalysisInfoEntity analysisInfo) {
        // The dynamic-point branch comes first: for source type "3" with an accumulating
        // dimension, one tagged point is enough, and points without an index are then dropped.
        if ("3".equals(analysisInfo.getSourceType())
                && GroupDimensionConstant.needAccumulate(analysisInfo.getGroupDimension())
                && analysisDataSourceList.stream().anyMatch(data -> data.getDynamicPointIndex() != null)) {
            return groupByDynamicPointIndex(analysisDataSourceList);
        }
        // 仅X-R控制图和X-Sigma控制图支持按维度分析
        boolean supportDimensionGroup = "xr".equals(analysisInfo.getAnalysisType())
            || "xs".equals(analysisInfo.getAnalysisType())
            || "x_r".equals(analysisInfo.getAnalysisType());
        // Dimension grouping applies only to the xr, xs and x_r chart types and to source types
        // "2" or "3".
        boolean needDimensionGroup = supportDimensionGroup
            && HussarUtils.isNotEmpty(analysisInfo.getGroupDimension())
            && !"subgroupSize".equals(analysisInfo.getGroupDimension())
            && ("2".equals(analysisInfo.getSourceType()) || "3".equals(analysisInfo.getSourceType()));
        if (needDimensionGroup) {
            return groupByDimension(analysisDataSourceList, analysisInfo.getGroupDimension(), analysisInfo.getSubgroupSize());
        }

        // 数据来源类型为"2"时，只保留 isExclude 为"0"的点
        if ("2".equals(analysisInfo.getSourceType())) {
            analysisDataSourceList = analysisDataSourceList.stream()
                    .filter(data -> "0".equals(data.getIsExclude()))
                    .collect(Collectors.toList());
        }

        List<List<AnalysisDataSource>> dataList = new ArrayList<>();
        int totalSize = analysisDataSourceList.size();
        if ("2".equals(analysisInfo.getSubgroupSizeType())) {  // 按组分析
            // LinkedHashMap keeps groups in the order their groupNum first appears.
            Map<String, List<AnalysisDataSource>> grouped = analysisDataSourceList.stream()
                    .collect(Collectors.groupingBy(
                            AnalysisDataSource::getGroupNum,
                            LinkedHashMap::new,
                            Collectors.toList()
                    ));
            dataList.addAll(grouped.values());
        } else {
            // dataType "1" forces subgroups of one point, whatever size is configured.
            int subgroupSize = analysisInfo.getSubgroupSize();
            if ("1".equals(analysisInfo.getDataType())) {   // 如果是单值的数据，则一个子组只有一个数据
                subgroupSize = 1;
            }
            // Leftover points are dropped; for example, 10 points with size 4 give 2 subgroups and
            // leave the last 2 points unused.
            int pointSize = totalSize / subgroupSize;
            for (int i = 0; i < pointSize; i++) {
                int start = i * subgroupSize;
                int end = start + subgroupSize;
                List<AnalysisDataSource> subList = analysisDataSourceList.subList(start, end);
                // The slice is copied so that each subgroup does not share the source list.
                dataList.add(new ArrayList<>(subList));
            }
        }
        return dataList;
    }

    /** 按动态点索引分组，保持点位顺序。 */
    private List<List<AnalysisDataSource>> groupByDynamicPointIndex(List<AnalysisDataSource> analysisDataSourceList) {
        // Groups are ordered by dynamic point index, and the points within each group by dataSort,
        // with nulls last.
        return analysisDataSourceList.stream()
                .filter(data -> data.getDynamicPointIndex() != null)
                .collect(Collectors.groupingBy(
                        AnalysisDataSource::getDynamicPointIndex,
                        LinkedHashMap::new,
                        Collectors.toList()
                ))
                .entrySet()
                .stream()
                .sorted(Map.Entry.comparingByKey())
                .map(entry -> entry.getValue().stream()
                        .sorted(Comparator.comparing(
                                AnalysisDataSource::getDataSort,
                                Comparator.nullsLast(Comparator.naturalOrder())))
                        .collect(Collectors.toList()))
                .collect(Collectors.toList());
    }

    /**
     * 按指定维度字段分组
     *
     * @param dataList 原始数据列表
     * @param dimension 维度字段名
     * @param subgroupSize 分组大小
     * @return 分组后的数据
     */
    private List<List<AnalysisDataSource>> groupByDimension(List<AnalysisDataSource> dataList, String dimension, Integer subgroupSize) {
        // 1. 只保留 isExclude 为"0"且维度值不为空的点
        dataList = dataList.stream()
            .filter(data -> "0".equals(data.getIsExclude()))
            .filter(data -> extractDimensionValue(data, dimension) != null)
            .collect(Collectors.toList());

        // 2. 按维度字段分组
        Map<String, List<AnalysisDataSource>> grouped = dataList.stream()
            .collect(Collectors.groupingBy(
                data -> extractDimensionValue(data, dimension)
            ));

        // 3. 指定分组大小时，只保留数据个数等于分组大小的组
        List<List<AnalysisDataSource>> result;
        // Without a size every dimension group is kept; with a size, a group whose count differs
        // is dropped entirely, so with size 5 a group of 4 disappears.
        if (subgroupSize == null) {
            result = new ArrayList<>(grouped.values());
        } else {
            result = grouped.values().stream()
                .filter(list -> list.size() == subgroupSize)
                .collect(Collectors.toList());
        }

        // 4. 每组内按dataSort排序
        result.forEach(group -> group.sort(Comparator.comparing(
            AnalysisDataSource::getDataSort,
            Comparator.nullsLast(Comparator.naturalOrder())
        )));

        // 5. 按组的第一个dataSort排序（用于正确显示图表）
        result.sort(Comparator.comparing(
            group -> group.get(0).getDataSort(),
            Comparator.nullsLast(Comparator.naturalOrder())
        ));
        // groupingBy gives no defined group order, so groups are ordered by their first dataSort
        // after their members are sorted; group.get(0) is always present because grouping creates
        // no empty groups.
        return result;
    }

    /**
     * 从数据源提取维度字段值
     *
     * @param data 数据源
     * @param dimension 维度字段名
     * @return 维度字段值
     */
    private String extractDimensionValue(AnalysisDataSource data, String dimension) {
        if (data == null || dimension == null) {
            return null;
        }

        switch (dimension) {
            case "detectTime":
                // 检测时间：格式化为日期字符串
                if (data.getDetectTime() != null) {
                    String detectTime = data.getDetectTime();
                    // 格式化为"yyyy-MM-dd"（按天分组）
                    if (detectTime.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
                        return detectTime.split(" ")[0];  // 提取日期部分
                    }
                    // 其他格式原样返回
                    return detectTime;
                }
                return null;
            case "detector":
                // 检测人员：返回检测人员名称
                return data.getDetectorName();
            case "field1":
                return data.getField1();
            case "field2":
                return data.getField2();
            case "field3":
                return data.getField3();
            case "field4":
                return data.getField4();
            case "field5":
                return data.getField5();
            case "field6":
                return data.getField6();
            case "field7":
                return data.getField7();
            case "field8":
                return data.getField8();
            case "field9":
                return data.getField9();
            case "field10":
                return data.getField10();
            // An unknown dimension yields null, which makes groupByDimension discard every point.
            default:
                return null;
        }
    }

    /**
     * 提取横坐标标识列表（用于按维度分析X-R/X-Sigma图横坐标）
     *
     * @param dataList 分组后的数据
     * @return 横坐标标识列表
     */
    private List<String> extractXControlList(List<List<AnalysisDataSource>> dataList, String dimension) {
        // One label per non-empty group, taken from its first point; a missing value becomes "" so
        // labels stay aligned with the groups.
        List<String> xControlList = new ArrayList<>();
        for (List<AnalysisDataSource> group : dataList) {
            if (HussarUtils.isNotEmpty(group)) {
                String xValue = extractDimensionValue(group.get(0), dimension);
                xControlList.add(xValue != null ? xValue : "");
            }
        }
        return xControlList;
    }

}
