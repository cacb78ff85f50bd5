/*
 * Builds a P control chart. Each point is a proportion from countingChartAnalysis over failure and
 * inspection counts. When sample sizes differ, a single mean inspection count stands in for n, so
 * PChartUtils yields one sigma and one scalar UCL and LCL for every point. AnalysisParamDto can
 * override the center line or either limit. The results, a ControlChartDataVO summary and any
 * abnormal points are written to the AnalysisResultVO. The bean is prototype-scoped and created
 * lazily.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.strategy;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.analysisTool.entity.ChartStatistic;
import com.garnedor.spc.core.analysisManage.analysisTool.service.SpcService;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.ControlChartDataVO;
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.counting.PChartUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ClassName: Strategy(策略)
 */
@Service
@Scope("prototype")
@Lazy
public class PChartStrategy extends ControlChartStrategy {


    public PChartStrategy(SpcService spcService, ControlCoefficientService coefficientService) {
        super(spcService, coefficientService);
    }

    @Override
    public void dataCheck() {
        List<List<Integer>> failList = getFailNodeGroupList();
        List<List<Integer>> detectList = getDetectNodeGroupList();
        // Only the first group is checked for exactly one node each; an empty outer list throws
        // IndexOutOfBoundsException from get(0) instead of this message.
        if (failList.get(0).size() != 1 || detectList.get(0).size() != 1) {
            throw new RuntimeException("P图应有且仅有一个子组！");
        }
    }

    /**
     * 生成图数据
     *
     * @param analysisResultVO 分析结果视图对象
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
        // detectNum is the n used for sigma: the shared value when all counts are equal, otherwise
        // their mean.
        boolean flag = areAllElementsSame(detectList);
        BigDecimal detectNum;
        // 检测数不一致时取平均值
        if (!flag) {
            BigDecimal sum = BigDecimal.ZERO;
            int size = detectList.size();
            for (Integer num : detectList) {
                sum = sum.add(BigDecimal.valueOf(num));
            }
            // The mean is computed under DECIMAL128, 34 significant digits, so a repeating
            // quotient does not throw; for example counts 50, 50, 60 give 160 / 3 = 53.333….
            detectNum =  sum.divide(BigDecimal.valueOf(size), MathContext.DECIMAL128);
        } else {
            // With equal counts the first element is exact, so no division is needed.
            detectNum =  BigDecimal.valueOf(detectList.get(0));
        }

        BigDecimal cl;
        // 计算中心线值
        if (!HussarUtils.isEmpty(param.getCl())) {
            cl = Calc.getBigDecimal(param.getCl());
        } else {
            // The computed pbar is rounded before sigma is derived, so sigma and the computed
            // limits use the rounded center line.
            cl = Calc.tidyDecimal(PChartUtils.calculatePBar(failList, detectList),param.getDecimalNum(),true);
        }
        // 计算标准差
        BigDecimal sigma = PChartUtils.calculateSigmaList(cl, detectNum);
        // Despite the List in the helper names, sigma, UCL and LCL here are single BigDecimals,
        // giving flat limit lines.
        BigDecimal ucl;
        // 计算上限
        if (!HussarUtils.isEmpty(param.getUcl())) {
            // A user UCL or LCL is used as parsed, without the tidyDecimal rounding applied to
            // computed limits.
            ucl = Calc.getBigDecimal(param.getUcl());
        } else {
            ucl = Calc.tidyDecimal(PChartUtils.calculateUCLList(cl, sigma),param.getDecimalNum(),true);
        }
        BigDecimal lcl;
        // 计算下限
        if (!HussarUtils.isEmpty(param.getLcl())) {
            lcl = Calc.getBigDecimal(param.getLcl());
        } else {
            lcl = Calc.tidyDecimal(PChartUtils.calculateLCLList(cl, sigma),param.getDecimalNum(),true);
        }
        BigDecimal uclDecimal = ucl;
        BigDecimal lclDecimal = lcl;
        BigDecimal clDecimal = cl;
        // 设置图数据VO
        ControlChartDataVO controlChartDataVO = new ControlChartDataVO();
        controlChartDataVO.setCl(clDecimal.toPlainString());
        // The rounded sigma goes only to the summary VO; generateData below gets the raw sigma
        // string.
        controlChartDataVO.setSigma(Calc.tidyDecimal(sigma,param.getDecimalNum(),true).toPlainString());
        controlChartDataVO.setUcl(uclDecimal.toPlainString());
        controlChartDataVO.setLcl(lclDecimal.toPlainString());
        // 计算P
        List<BigDecimal> pList = countingChartAnalysis(failList, detectList, param);
        // 生成控制数据PControlData
        List<ChartStatistic> pStatisticList = generateData(pList, param, cl.toPlainString(), sigma.toPlainString(),"8");
        // "8" is the chart code also passed to generateData and generateAbnormalDataSource; the
        // three must agree. The null fills the slot the Laney P strategy uses for sigmaZ.
        ControlData pControlData = generateControlData("8", pStatisticList,uclDecimal.toPlainString(),clDecimal.toPlainString(),lclDecimal.toPlainString(),null);

        // 存储所有异常点数据
        List<AbnormalData> allAbnormalDataList = new ArrayList<>();
        // 生成PAnalysisDataSource
        List<AbnormalData> pAnalysisDataSourceList = generateAbnormalDataSource(pStatisticList,uclDecimal.toPlainString(),lclDecimal.toPlainString(),clDecimal.toPlainString(),"8");
        // Abnormal data is set only if some point is flagged; otherwise the VO keeps its prior
        // value.
        if (HussarUtils.isNotEmpty(pAnalysisDataSourceList)) {
            allAbnormalDataList.addAll(pAnalysisDataSourceList);
            //初始化chartData
            analysisResultVO.setAbnormalData(allAbnormalDataList);
        }
        controlDataList.add(pControlData);
        //初始化chartData
        analysisResultVO.setControlChartDataVO(controlChartDataVO);
        // Control data and the summary VO are set on every call, unlike the abnormal data.
        analysisResultVO.setControlData(controlDataList);
    }

}
