/*
 * Produces a Laney P control chart. It reads per-sample failure and inspection counts, then uses
 * LaneyPChartUtils to derive pbar, a sigmaZ scale factor and a list of per-point sigmas. From
 * these it builds upper and lower limit lists and writes the chart series, limits and any flagged
 * points into the AnalysisResultVO. Center line and limits can each be overridden by
 * AnalysisParamDto. The bean is prototype-scoped and lazy, so Spring creates a new instance on
 * first use of each lookup rather than sharing one.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.strategy;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.analysisTool.entity.ChartStatistic;
import com.garnedor.spc.core.analysisManage.analysisTool.service.SpcService;
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.counting.LaneyPChartUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ClassName: Laney P Chart Strategy(Laney P控制图策略)
 */
@Service
@Scope("prototype")
@Lazy
public class LaneyPChartStrategy extends ControlChartStrategy {

    public LaneyPChartStrategy(SpcService spcService, ControlCoefficientService coefficientService) {
        super(spcService, coefficientService);
    }

    @Override
    public void dataCheck() {
        List<List<Integer>> failList = getFailNodeGroupList();
        List<List<Integer>> detectList = getDetectNodeGroupList();
        // Only the first group of each list is checked, and it must hold exactly one node; an
        // empty outer list makes get(0) throw IndexOutOfBoundsException before this message is
        // reached.
        if (failList.get(0).size() != 1 || detectList.get(0).size() != 1) {
            throw new RuntimeException("LaneyP图应有且仅有一个子组！");
        }
    }

    /**
     * 生成图数据
     *
     */
    @Override
    public void generateControlData(AnalysisResultVO analysisResultVO) {
        // 初始化返回数据
        List<ControlData> controlDataList = new ArrayList<>();
        // 获取分析参数
        AnalysisParamDto param = getAnalysisParam();
        // 查询不合格数
        List<Integer> failList = getFailNodeList();
        // 查询检测数
        List<Integer> detectList = getDetectNodeList();
        // 上控制限
        List<BigDecimal> ucl = new ArrayList<>();
        // 下控制限
        List<BigDecimal> lcl = new ArrayList<>();
        // 计算pbar
        BigDecimal pbar = LaneyPChartUtils.calculatePBar(failList, detectList);
        BigDecimal cl;
        // A non-empty user center line replaces pbar as cl, but pbar is still used below: the
        // sigma list is built from pbar, while sigmaZ is built from cl.
        if (!HussarUtils.isEmpty(param.getCl())) {
            cl = Calc.getBigDecimal(param.getCl());
        } else {
            cl = pbar;
        }
        // 计算laneyP
        List<BigDecimal> laneyPList = countingChartAnalysis(failList, detectList, param);
        // 计算sigmaZ
        BigDecimal sigmaZ= Calc.getBigDecimal(LaneyPChartUtils.calculateSigmaZ(failList, detectList,cl));
        // 计算sigma
        List<BigDecimal> sigma =  LaneyPChartUtils.calculateSigmaList(sigmaZ,detectList,pbar);
        // When the sigma list is null, nothing is written to analysisResultVO, so this run adds
        // neither control data nor abnormal data.
        if (sigma != null) {
            // 计算上控制限
            if (!HussarUtils.isEmpty(param.getUcl())) {
                // A user UCL becomes a one-element list, whereas the computed branch gives a list
                // from calculateUCLList, so the list length depends on where the limit came from.
                ucl.add(Calc.getBigDecimal(param.getUcl()));
            } else {
                // Upper limits are tidied with FLOOR and lower limits with CEILING, so rounding
                // lowers the UCL and raises the LCL instead of widening the band.
                ucl = LaneyPChartUtils.calculateUCLList(cl,sigma).stream()
                    .map(x -> Calc.tidyDecimal(x, param.getDecimalNum(), true, RoundingMode.FLOOR))
                    .collect(Collectors.toList());
            }
            // 计算下控制限
            if (!HussarUtils.isEmpty(param.getLcl())) {
                lcl.add(Calc.getBigDecimal(param.getLcl()));
            } else {
                lcl = LaneyPChartUtils.calculateLCLList(cl,sigma).stream()
                    .map(x -> Calc.tidyDecimal(x, param.getDecimalNum(), true, RoundingMode.CEILING))
                    .collect(Collectors.toList());
            }
            List<BigDecimal> uclDecimal = ucl;
            List<BigDecimal> lclDecimal = lcl;
            // calculate sigma 和中心线 取位
            sigmaZ = Calc.tidyDecimal(sigmaZ, param.getDecimalNum(), true);
            // sigmaZ is rounded only after the sigma list was built from its raw value, so the
            // rounding changes the reported figure, not the limits; generateDataForUnfixed below
            // still gets the unrounded cl string.
            BigDecimal clDecimal = Calc.tidyDecimal(cl, param.getDecimalNum(), true);
            // 生成控制数据PControlData
            List<ChartStatistic> pStatisticList = generateDataForUnfixed(laneyPList, param, cl.toPlainString(), sigma,"11");
            // The limit lists are serialized as JSON arrays, and the code "11" matches the one
            // given to the statistic and abnormal-data calls so that all three describe the same
            // series.
            ControlData laneyPControlData = generateControlData("11", pStatisticList,JSONObject.toJSONString(uclDecimal),clDecimal.toPlainString(),JSONObject.toJSONString(lclDecimal), sigmaZ);
            List<AbnormalData> allAbnormalDataList = new ArrayList<>();
            controlDataList.add(laneyPControlData);
            // 生成PAnalysisDataSource
            List<AbnormalData> pAnalysisDataSourceList = generateAbnormalDataSourceForUnfixed(pStatisticList,uclDecimal,lclDecimal,clDecimal.toPlainString(),"11");
            // Abnormal data is set only when some point is flagged; otherwise the VO's abnormal
            // data is left as it was.
            if (HussarUtils.isNotEmpty(pAnalysisDataSourceList)) {
                allAbnormalDataList.addAll(pAnalysisDataSourceList);
                analysisResultVO.setAbnormalData(allAbnormalDataList);
            }
            analysisResultVO.setControlData(controlDataList);
        }
    }

}
