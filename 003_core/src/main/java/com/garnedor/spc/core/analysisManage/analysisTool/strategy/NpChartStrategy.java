/*
 * Builds an NP control chart in which each plotted point is a sample's raw failure count. The
 * center line, sigma and both limits are single values computed through NPChartUtils, unless
 * AnalysisParamDto supplies the center line or either limit. The series, a ControlChartDataVO
 * summary and any abnormal points are then stored on the AnalysisResultVO. The bean is
 * prototype-scoped and created lazily by Spring.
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
import com.garnedor.spc.formula.api.util.counting.NPChartUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * ClassName: Strategy(策略)
 */
@Service
@Scope("prototype")
@Lazy
public class NpChartStrategy extends ControlChartStrategy {

    public NpChartStrategy(SpcService spcService, ControlCoefficientService coefficientService) {
        super(spcService, coefficientService);
    }

    @Override
    public void dataCheck() {
        List<List<Integer>> failList = getFailNodeGroupList();
        List<List<Integer>> detectList = getDetectNodeGroupList();
        // Only the first group of each list must contain exactly one node; an empty outer list
        // fails earlier, with IndexOutOfBoundsException from get(0).
        if (failList.get(0).size() != 1 || detectList.get(0).size() != 1) {
            throw new RuntimeException("NP图应有且仅有一个子组！");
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
        BigDecimal cl;
        // 计算中心线值
        if (!HussarUtils.isEmpty(param.getCl())) {
            cl = Calc.getBigDecimal(param.getCl());
        } else {
            // The computed center line is rounded before anything else uses it, so sigma and the
            // computed limits are derived from the rounded value.
            cl = Calc.tidyDecimal(NPChartUtils.calculateNPBar(failList),param.getDecimalNum(),true);

        }
        // 计算标准差
        BigDecimal sigma = NPChartUtils.calculateSigma(cl,detectList.get(0));
        // Both the sigma above and the computed UCL use only detectList.get(0), the first sample's
        // inspection count, so one pair of limits covers every point; an empty detect list throws
        // at the sigma call.
        BigDecimal ucl;
        // 计算上限
        if (!HussarUtils.isEmpty(param.getUcl())) {
            // User-supplied limits are used exactly as parsed, while computed ones pass through
            // tidyDecimal.
            ucl = Calc.getBigDecimal(param.getUcl());
        } else {
            ucl = Calc.tidyDecimal(NPChartUtils.calculateUCL(cl,sigma,detectList.get(0)),param.getDecimalNum(),true);
        }
        BigDecimal lcl;
        // 计算下限
        if (!HussarUtils.isEmpty(param.getLcl())) {
            lcl = Calc.getBigDecimal(param.getLcl());
        } else {
            lcl = Calc.tidyDecimal(NPChartUtils.calculateLCL(cl,sigma),param.getDecimalNum(),true);
        }
        BigDecimal uclDecimal = ucl;
        BigDecimal lclDecimal = lcl;
        BigDecimal clDecimal = cl;
        // 设置图数据VO
        ControlChartDataVO controlChartDataVO = new ControlChartDataVO();
        controlChartDataVO.setCl(clDecimal.toPlainString());
        // Only the displayed sigma is rounded; generateData below receives the raw sigma string.
        controlChartDataVO.setSigma(Calc.tidyDecimal(sigma,param.getDecimalNum(),true).toPlainString());
        controlChartDataVO.setUcl(uclDecimal.toPlainString());
        controlChartDataVO.setLcl(lclDecimal.toPlainString());
        // 数据转换成BigDecimal
        List<BigDecimal> npList = failList.stream().map(Calc::getBigDecimal).collect(Collectors.toList());
        // 生成控制数据NPControlData
        List<ChartStatistic> npStatisticList = generateData(npList, param, cl.toPlainString(), sigma.toPlainString(),"7");
        // The trailing null fills the slot that the Laney P strategy uses for sigmaZ; "7" is the
        // same chart code passed to generateAbnormalDataSource, keeping points and limits tied to
        // one series.
        ControlData npControlData = generateControlData("7", npStatisticList,uclDecimal.toPlainString(),clDecimal.toPlainString(),lclDecimal.toPlainString(),null);

        // 存储所有异常点数据
        List<AbnormalData> allAbnormalDataList = new ArrayList<>();
        // 生成NPAnalysisDataSource
        List<AbnormalData> pAnalysisDataSourceList = generateAbnormalDataSource(npStatisticList,uclDecimal.toPlainString(),lclDecimal.toPlainString(),clDecimal.toPlainString(),"7");
        // Abnormal data is set only when points are flagged; otherwise the VO's earlier value is
        // left untouched.
        if (HussarUtils.isNotEmpty(pAnalysisDataSourceList)) {
            allAbnormalDataList.addAll(pAnalysisDataSourceList);
            //初始化chartData
            analysisResultVO.setAbnormalData(allAbnormalDataList);
        }
        controlDataList.add(npControlData);
        //初始化chartData
        analysisResultVO.setControlChartDataVO(controlChartDataVO);
        // Control data and the summary VO are set on every call, whether or not any point was
        // flagged.
        analysisResultVO.setControlData(controlDataList);
    }

}
