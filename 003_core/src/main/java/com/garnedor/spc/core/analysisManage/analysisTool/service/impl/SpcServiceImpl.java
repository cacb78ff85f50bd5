/*
 * Turns grouped measurement data into SPC results: anomaly checks against configured rules, and
 * box plot statistics. getBasicStatisticData splits the subgroups of data sources into one of two
 * kinds of lists: sample values when the data type is "0", or failure and detection counts
 * otherwise. These are grouped and flattened lists of the kind generateBoxplot takes;
 * generateBoxplot forms the value groups and calls boxplotCalculate once per group. Both anomaly
 * methods turn each relation rule into a named pattern with k, l and m parameters, load centre
 * line, sigma, specification and control limits into one AbnormalPatternDto, and pass indexed
 * nodes to Pattern.analyze. The methods keep no state between calls and work only on their
 * arguments.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.Pattern;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis.AnalysisNode;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.dto.AbnormalPatternDto;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.entity.PatternEntity;
import com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.entity.PatternParam;
import com.garnedor.spc.core.analysisManage.analysisTool.dto.BasicStatisticDataDto;
import com.garnedor.spc.core.analysisManage.analysisTool.entity.AnomalyAnalysisResult;
import com.garnedor.spc.core.analysisManage.analysisTool.service.SpcService;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.BoxplotGroupVO;
import com.garnedor.spc.core.analysisManage.relationRule.service.IRelationRuleService;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RelationRuleVO;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.quantity.BoxplotUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * spc服务
 */
@Service
public class SpcServiceImpl implements SpcService {

    /**
     * 判异因子规则服务类
     */
    @Resource
    private IRelationRuleService iRelationRuleService;

    /**
     * 异常分析
     *
     * @param dataList      数据列表
     * @param params        参数
     * @param cl,           中心线，如果是子组数量为1，就是单值x
     * @param sigma         如果是子组数量为1，就是单值mR, 传入R/d2或s/c4
     * @return {@link AnomalyAnalysisResult}
     */
    @Override
    public AnomalyAnalysisResult anomalyAnalysis(List<BigDecimal> dataList , AnalysisParamDto params, BigDecimal cl, BigDecimal sigma) {
        // Callers get this result with no data list or counts set when there are no relation rules
        // or when dataList is empty.
        AnomalyAnalysisResult result = new AnomalyAnalysisResult();
        List<RelationRuleVO> relationRuleEntities = params.getRelationRuleList();
        if (HussarUtils.isEmpty(relationRuleEntities)) {
            return result;
        }

        // 填充规则列表
        List<PatternEntity> patternEntities = new ArrayList<>();
        // Each rule becomes one pattern named "pattern" plus its dictionary number, so number 3
        // gives "pattern3". The name must match the number dictionary of the rule factors. The k,
        // l and m values are passed as they are, under fixed keys, whatever the rule.
        relationRuleEntities.forEach(relationRuleEntity -> {
            PatternEntity patternEntity = new PatternEntity();
            patternEntity.setName("pattern" + relationRuleEntity.getJudgmentDictNum()); // 同步：这里需与判异因子规则中的数字字典的区间值一致
            List<PatternParam> patternParams = new ArrayList<>();
            patternParams.add(new PatternParam("kValue", relationRuleEntity.getkValue()));
            patternParams.add(new PatternParam("lValue", relationRuleEntity.getlValue()));
            patternParams.add(new PatternParam("mValue", relationRuleEntity.getmValue()));
            patternEntity.setParams(patternParams);
            patternEntities.add(patternEntity);
        });
        // 填充规则参数信息
        AbnormalPatternDto abnormalPatternDto = new AbnormalPatternDto();
        abnormalPatternDto.setCl(cl);

        // One sigma applies to every point here, unlike the per-point sigma list used for
        // attribute charts.
        abnormalPatternDto.setStdDev(sigma);
        if (HussarUtils.isNotEmpty(params.getUsl())) {
            abnormalPatternDto.setUsl(Calc.getBigDecimal(params.getUsl()));
        }
        if (HussarUtils.isNotEmpty(params.getLsl())) {
            abnormalPatternDto.setLsl(Calc.getBigDecimal(params.getLsl()));
        }
        // The tolerance width T is set only when both specification limits are present. With USL
        // "10.5" and LSL "9.5" it is 1.0; otherwise T stays unset on the DTO.
        if (HussarUtils.isNotEmpty(params.getUsl()) && HussarUtils.isNotEmpty(params.getLsl())) {
            abnormalPatternDto.setT(Calc.getBigDecimal(params.getUsl()).subtract(Calc.getBigDecimal(params.getLsl())));
        }
        abnormalPatternDto.setPatternList(patternEntities);
        // 填充控制线控制上限
        abnormalPatternDto.setChartType(params.getChartType());
        // A numeric chart UCL takes priority. The string UCL is parsed only when no chart UCL was
        // given, and if neither exists the DTO gets no upper limit.
        if (params.getChartUcl() != null) {
            abnormalPatternDto.setUcl(params.getChartUcl());
        } else if (HussarUtils.isNotEmpty(params.getUcl())) {
            abnormalPatternDto.setUcl(Calc.getBigDecimal(params.getUcl()));
        }

        // 循环判异
        if (!dataList.isEmpty() && !abnormalPatternDto.getPatternList().isEmpty()) {
            // Node positions are the list indices 0 to size-1, so each node keeps the position of
            // its input value.
            List<AnalysisNode> analysisNodes = new ArrayList<>(dataList.size());
            // 创建分析节点
            for (int i = 0; i < dataList.size(); i++) {
                analysisNodes.add(new AnalysisNode(i, dataList.get(i)));
            }
            // 进行异常分析
            Map<String, Integer> abnormalitiesNum = Pattern.analyze(abnormalPatternDto, analysisNodes);
            // 返回
            result.setDataList(analysisNodes);
            // The same node list handed to the analyser is returned as the data list, together
            // with the count map that analyze returned.
            result.setAbnormalitiesNum(abnormalitiesNum);
            return result;
        }
        return result;
    }

    /**
     * 非定量 判异
     * @param dataList     数据列表
     * @param params       分析参数详情
     * @param cl           中心线
     * @param sigma        非定量 因为有p和np还有c和u，所以不确定 是使用子组数量（n） 还是 检测数量（m），所以这里传递的是sigma列表，
     * @return {@link AnomalyAnalysisResult}
     */
    @Override
    public AnomalyAnalysisResult anomalyAnalysisForUnfixed(List<BigDecimal> dataList, AnalysisParamDto params,
                                                  BigDecimal cl, List<BigDecimal> sigma) {
        AnomalyAnalysisResult result = new AnomalyAnalysisResult();
        List<RelationRuleVO> relationRuleEntities = params.getRelationRuleList();
        if (HussarUtils.isEmpty(relationRuleEntities)) {
            return result;
        }

        // 填充规则列表
        List<PatternEntity> patternEntities = new ArrayList<>();
        relationRuleEntities.forEach(relationRuleEntity -> {
            PatternEntity patternEntity = new PatternEntity();
            patternEntity.setName("pattern" + relationRuleEntity.getJudgmentDictNum()); // 同步：这里需与判异因子规则中的数字字典的区间值一致
            List<PatternParam> patternParams = new ArrayList<>();
            patternParams.add(new PatternParam("kValue", relationRuleEntity.getkValue()));
            patternParams.add(new PatternParam("lValue", relationRuleEntity.getlValue()));
            patternParams.add(new PatternParam("mValue", relationRuleEntity.getmValue()));
            patternEntity.setParams(patternParams);
            patternEntities.add(patternEntity);
        });
        // 填充规则参数信息
        AbnormalPatternDto abnormalPatternDto = new AbnormalPatternDto();
        abnormalPatternDto.setCl(cl);

        // Attribute charts (p, np, c, u) can have a different sigma per point, so a sigma list is
        // passed instead of a single standard deviation.
        abnormalPatternDto.setStdDevList(sigma);
        if (HussarUtils.isNotEmpty(params.getUsl())) {
            abnormalPatternDto.setUsl(Calc.getBigDecimal(params.getUsl()));
        }
        if (HussarUtils.isNotEmpty(params.getLsl())) {
            abnormalPatternDto.setLsl(Calc.getBigDecimal(params.getLsl()));
        }
        if (HussarUtils.isNotEmpty(params.getUsl()) && HussarUtils.isNotEmpty(params.getLsl())) {
            abnormalPatternDto.setT(Calc.getBigDecimal(params.getUsl()).subtract(Calc.getBigDecimal(params.getLsl())));
        }
        abnormalPatternDto.setPatternList(patternEntities);
        // 填充控制线控制上限
        abnormalPatternDto.setChartType(params.getChartType());
        if (params.getChartUcl() != null) {
            abnormalPatternDto.setUcl(params.getChartUcl());
        } else if (HussarUtils.isNotEmpty(params.getUcl())) {
            abnormalPatternDto.setUcl(Calc.getBigDecimal(params.getUcl()));
        }

        // 循环判异
        if (!dataList.isEmpty() && !abnormalPatternDto.getPatternList().isEmpty()) {
            // Null entries mark missing points. They are analysed as zero so the node sequence
            // keeps every position, and their indices are recorded for clearing afterwards.
            List<AnalysisNode> analysisNodes = new ArrayList<>(dataList.size());
            // 记录空值的下标，空值以0参与分析，分析后清除其异常信息
            List<Integer> nullIndices = new ArrayList<>();
            // 创建分析节点
            for (int i = 0; i < dataList.size(); i++) {
                BigDecimal val = dataList.get(i);
                if(val==null){
                    analysisNodes.add(new AnalysisNode(i, BigDecimal.ZERO));
                    nullIndices.add(i);
                }else{
                    analysisNodes.add(new AnalysisNode(i, val));
                }
            }
            // 进行异常分析
            Map<String, Integer> abnormalitiesNum = Pattern.analyze(abnormalPatternDto, analysisNodes);

            // This must run after analyze, so the zero placeholders come back in the result
            // without abnormal information.
            for(int ni : nullIndices){
                analysisNodes.get(ni).clearAbnormalInfo();
            }
            // 返回
            result.setDataList(analysisNodes);
            result.setAbnormalitiesNum(abnormalitiesNum);
            return result;
        }
        return result;
    }

    /**
     * 生成箱线图
     *
     * @param analysisParam 分析点
     * @param totalNodeList 总节点列表
     * @param nodeGroupList 节点组列表
     * @param failList      失败列表
     * @param detectList    检测列表
     * @return {@link List}<{@link Boxplot}>
     */
    @Override
    public List<Boxplot> generateBoxplot(
            AnalysisParamDto analysisParam, List<BigDecimal> totalNodeList, List<List<BigDecimal>> nodeGroupList,
            List<Integer> failList, List<Integer> detectList) {
        // 箱线图使用原始数据，如果是定量则 直接使用总数据，非定量解析数据计算得到
        List<BigDecimal> dataList = new ArrayList<>();
        // dataList holds the values to box and groupDataList the existing subgroups. Outside data
        // type "0", groupDataList stays an empty list.
        List<List<BigDecimal>> groupDataList = new ArrayList<>();
        // 定量和其他的区别是
        if ("0".equals(analysisParam.getDataType())) {
            // Data type "0" (quantitative) uses the flattened samples and the given subgroups
            // directly.
            dataList = totalNodeList;
            groupDataList = nodeGroupList;
        } else {
            // 如果是np或c，则返回原始数据，否则=fl/dl
            if ("np".equals(analysisParam.getChartType()) || "c".equals(analysisParam.getChartType())) {
                dataList = failList.stream().map(Calc::getBigDecimal).collect(Collectors.toList());
            } else {
                // For attribute charts other than np and c, each value is failures divided by
                // detections in double arithmetic; 3 failures out of 40 gives 0.075 before
                // rounding to decimalNum places. failList and detectList are read pairwise by
                // index, so detectList needs at least as many entries as failList. For np and c,
                // the raw failure counts are boxed instead.
                for (int i = 0; i < failList.size(); i++) {
                    dataList.add(Calc.tidyDecimal(
                            Calc.getBigDecimal((double) failList.get(i) / (double) detectList.get(i)),
                            analysisParam.getDecimalNum(),true));
                }
            }
        }
        List<Boxplot> boxplotList = new ArrayList<>();
        int decimalNum = analysisParam.getDecimalNum();
        Map<Integer, List<BigDecimal>> nodeGroup = new LinkedHashMap<>();
        int n;
        // X-bar charts (xr, xs, x_r) box each existing subgroup, keyed from 1, with n taken from
        // the first subgroup's size. All other charts cut dataList into groups of
        // boxplotGroupSize.
        if("xr".equals(analysisParam.getChartType()) || "xs".equals(analysisParam.getChartType())
                || "x_r".equals(analysisParam.getChartType())) {
            n = groupDataList.get(0).size();
            for(int i = 0; i < groupDataList.size(); i++) {
                nodeGroup.put(i + 1, groupDataList.get(i));
            }
        } else {
            n = analysisParam.getBoxplotGroupSize();
            nodeGroup = CommonUtils.groupEquallyWithIndex(dataList, n);
        }
        for(Map.Entry<Integer, List<BigDecimal>> entry : nodeGroup.entrySet()) {
            // 根据人工输入的分组大小，计算箱线图
            if ("2".equals(analysisParam.getSubgroupSizeType())) {
                // With subgroup size type "2", n is reset to each group's own size, so a short
                // final group reports its real count. Otherwise every group reports the same n.
                n = entry.getValue().size();
            }

            BoxplotGroupVO boxplotGroupVO = boxplotCalculate(entry.getValue(), decimalNum, n);
            Boxplot boxplot = new Boxplot();
            boxplot.setAnalysisId(analysisParam.getAnalysisId());
            boxplot.setUsl(analysisParam.getUsl());
            boxplot.setLsl(analysisParam.getLsl());
            // 箱线图排序显示规则
            List<String> xControlList = analysisParam.getxControlList();
            // Group keys are used as 1-based positions. For example, key 3 with a two-entry
            // xControlList gives index 2, which is past the end, so the sort label falls back to
            // "3".
            int index = entry.getKey() - 1;
            // 存在xControlList则取值
            if (xControlList != null && index < xControlList.size()) {
                boxplot.setBoxplotSort(xControlList.get(index));
            } else {
                boxplot.setBoxplotSort(String.valueOf(entry.getKey()));
            }
            // The group statistics are stored as a JSON string; when the computed group is empty
            // the field is left unset.
            if (HussarUtils.isNotEmpty(boxplotGroupVO)) {
                boxplot.setBoxplotGroup(JSONObject.toJSONString(boxplotGroupVO));
            }
            boxplot.setCreateTime(analysisParam.getCreateTime());
            boxplot.setCreator(analysisParam.getCreator());
            boxplot.setCreatorName(analysisParam.getCreatorName());
            boxplotList.add(boxplot);
        }
        return boxplotList;
    }

    /**
     * 获取基本统计数据
     *
     * @param analysisParam 参数
     * @return {@link BasicStatisticDataDto}
     */
    @Override
    public BasicStatisticDataDto getBasicStatisticData(AnalysisParamDto analysisParam) {
        BasicStatisticDataDto basicStatisticDataDto = new BasicStatisticDataDto();
        // 先分组，再转化
        List<List<AnalysisDataSource>> sourceNodeList = analysisParam.getDataList();
        // The raw grouped sources are returned alongside whichever derived lists the branch below
        // builds.
        basicStatisticDataDto.setSourceNodeList(sourceNodeList);
        //针对p,np,c,u,定量，非定量，
        String dataType = analysisParam.getDataType();
        // For quantitative data, each subgroup's sample values are kept as strings and also parsed
        // to BigDecimal, each in grouped and flattened form. For example, subgroups
        // [["1.2","1.4"],["1.3"]] flatten to ["1.2","1.4","1.3"] in subgroup order.
        if ("0".equals(dataType)) {
            // 提取每个子组中的 sampleValue 到 nodeList
            List<List<String>> nodeList = new ArrayList<>(sourceNodeList.size());
            for (List<AnalysisDataSource> sourceList : sourceNodeList) {
                // 填充子组样本值
                List<String> sampleValues = new ArrayList<>(sourceList.size());
                for (AnalysisDataSource source : sourceList) {
                    sampleValues.add(source.getSampleValue());
                }
                nodeList.add(sampleValues);
            }
            // 总节点列表（一维）
            List<String> totalNodeList = nodeList.stream()
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            // 转化为 BigDecimal
            List<List<BigDecimal>> nodeBigList = nodeList.stream()
                    .map(subgroup -> subgroup.stream()
                            .map(Calc::getBigDecimal)
                            .collect(Collectors.toList()))
                    .collect(Collectors.toList());
            // 总节点列表（一维）
            List<BigDecimal> totalNodeBigList = nodeBigList.stream()
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());

            // 填充结果
            basicStatisticDataDto.setNodeList(nodeList);
            basicStatisticDataDto.setTotalNodeList(totalNodeList);
            basicStatisticDataDto.setNodeBigList(nodeBigList);
            basicStatisticDataDto.setTotalNodeBigList(totalNodeBigList);
        } else {
            //非定量
            List<List<Integer>> failNodeList = new ArrayList<>(sourceNodeList.size());
            List<List<Integer>> detectNodeList = new ArrayList<>(sourceNodeList.size());
            // Failure and detection counts are read from the same source in one pass, so the two
            // grouped lists have the same shape and matching positions.
            for (List<AnalysisDataSource> sourceList : sourceNodeList) {
                //fn和dn
                List<Integer> failValues = new ArrayList<>(sourceList.size());
                List<Integer> detectValues = new ArrayList<>(sourceList.size());
                for (AnalysisDataSource source : sourceList) {
                    failValues.add(source.getFailNum());
                    detectValues.add(source.getDetectNum());
                }
                failNodeList.add(failValues);
                detectNodeList.add(detectValues);
            }
            // The group lists are the same list objects as the per-subgroup lists, not copies. The
            // flattened lists are new lists in subgroup order.
            List<List<Integer>> failNodeGroupList =failNodeList;

            List<List<Integer>> detectNodeGroupList = detectNodeList;

            List<Integer> failNodeListResult = failNodeList.stream()
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());
            List<Integer> detectNodeListResult = detectNodeList.stream()
                    .flatMap(Collection::stream)
                    .collect(Collectors.toList());

            basicStatisticDataDto.setDetectNodeGroupList(detectNodeGroupList);
            basicStatisticDataDto.setFailNodeGroupList(failNodeGroupList);
            basicStatisticDataDto.setDetectNodeList(detectNodeListResult);
            basicStatisticDataDto.setFailNodeList(failNodeListResult);
        }
        return basicStatisticDataDto;
    }

    /**
     * 箱线图计算
     *
     * @param list   列表
     * @param decimalNum   保留小数
     * @param n   子组数量
     * @return {@link BoxplotGroupVO}
     */
    @Override
    public BoxplotGroupVO boxplotCalculate(List<BigDecimal> list, int decimalNum, int n) {
        BoxplotGroupVO boxplotGroupVO = new BoxplotGroupVO();
        // Sorting into a new list leaves the caller's list unchanged. The whisker scan and the
        // outlier order below depend on this ascending order.
        List<BigDecimal> sortedList = list.stream().sorted().collect(Collectors.toList());

        // 计算四分位数，保留decimalNum位小数
        BigDecimal Q2 = Calc.tidyDecimal(BoxplotUtil.calculateMedian(sortedList), decimalNum,true);
        // Quartiles are rounded first, so the IQR and the theoretical bounds are derived from the
        // rounded values rather than the exact ones.
        BigDecimal Q1 = Calc.tidyDecimal(BoxplotUtil.calculatePercentile(sortedList, 0.25), decimalNum,true);
        BigDecimal Q3 = Calc.tidyDecimal(BoxplotUtil.calculatePercentile(sortedList, 0.75), decimalNum,true);

        // 计算IQR，保留decimalNum位小数
        BigDecimal IQR = Calc.tidyDecimal(BoxplotUtil.iqr(Q1, Q3), decimalNum,true);

        // 计算上下界
        BigDecimal theoreticalUpperBound = Calc.tidyDecimal(BoxplotUtil.upperBound(Q3, IQR), decimalNum,true);
        BigDecimal theoreticalLowerBound = Calc.tidyDecimal(BoxplotUtil.lowerBound(Q1, IQR), decimalNum,true);

        // 初始化上下须
        BigDecimal upperWhisker = theoreticalUpperBound;
        BigDecimal lowerWhisker = theoreticalLowerBound;

        // 遍历排序后的列表，找到实际在上下界内的最大和最小值
        for (BigDecimal value : sortedList) {
            // A whisker still equal to its theoretical bound counts as unset, so the first
            // in-range value replaces both whiskers. Because values arrive in ascending order,
            // later in-range values can only raise the upper whisker, which ends at the largest
            // in-range value. Example with bounds 2 and 10 and sorted [1,3,5,12]: 1 is skipped, 3
            // sets both whiskers, 5 raises the upper one to 5, and 12 is skipped.
            if (value.compareTo(theoreticalLowerBound) >= 0 && value.compareTo(theoreticalUpperBound) <= 0) {
                if (value.compareTo(upperWhisker) > 0 || upperWhisker.compareTo(theoreticalUpperBound) == 0) {
                    upperWhisker = value;
                }
                if (value.compareTo(lowerWhisker) < 0 || lowerWhisker.compareTo(theoreticalLowerBound) == 0) {
                    lowerWhisker = value;
                }
            }
        }
        // 如果实际上下界与理论上下界相同，则上下须取Q1和Q3
        if (lowerWhisker.compareTo(theoreticalLowerBound) == 0 && upperWhisker.compareTo(theoreticalUpperBound) == 0) {
            // If neither whisker moved off its bound, for instance when no value lies within the
            // bounds, the box edges Q1 and Q3 are used as whiskers.
            lowerWhisker = Q1;
            upperWhisker = Q3;
        }

        // 计算异常值
        List<BigDecimal> outliers = new ArrayList<>();
        // Outliers are values beyond the final whiskers, in ascending order. In the example above
        // they are 1 and 12, stored as "1,12"; when there are none the field stays unset.
        for (BigDecimal value : sortedList) {
            if (value.compareTo(upperWhisker) > 0 || value.compareTo(lowerWhisker) < 0) {
                outliers.add(value);
            }
        }

        // 如果存在异常值，将其转换为字符串并拼接
        if (HussarUtils.isNotEmpty(outliers)) {
            String outliersStr = outliers.stream()
                    .map(BigDecimal::toPlainString)
                    .collect(Collectors.joining(","));
            boxplotGroupVO.setOutliers(outliersStr);
        }
        // All sorted values go into the result as plain strings. n is only copied into the result
        // and takes no part in the quartile or whisker arithmetic.
        List<String> singleValueList = sortedList.stream().map(BigDecimal::toPlainString).collect(Collectors.toList());
        // 结果评估
        BigDecimal avgValue = Calc.tidyDecimal(CommonUtil.getAverage(sortedList), decimalNum,true);
        boxplotGroupVO.setQ1(Q1.toPlainString());
        boxplotGroupVO.setQ2(Q2.toPlainString());
        boxplotGroupVO.setQ3(Q3.toPlainString());
        boxplotGroupVO.setIQR(IQR.toPlainString());
        boxplotGroupVO.setUpperWhisker(upperWhisker.toPlainString());
        boxplotGroupVO.setLowerWhisker(lowerWhisker.toPlainString());
        boxplotGroupVO.setN(n);
        boxplotGroupVO.setSingleValueList(singleValueList);
        boxplotGroupVO.setAvgValue(avgValue.toString());
        return boxplotGroupVO;
    }
}
