/*
 * Builds a C chart from the defect counts of a single subgroup. dataCheck rejects node groups that
 * do not hold exactly one failure and one detection subgroup. generateControlData derives the
 * centre line, sigma and limits, then passes them with the counts to the inherited generateData,
 * generateControlData and generateAbnormalDataSource helpers. Each value comes from the analysis
 * parameters when set and from CChartUtils otherwise, and the results are written onto the
 * AnalysisResultVO passed in.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.strategy;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.analysisTool.entity.ChartStatistic;
import com.garnedor.spc.core.analysisManage.analysisTool.service.SpcService;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.ControlChartDataVO;
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.counting.CChartUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * C控制图分析策略
 */
@Service
@Scope("prototype")
@Lazy
public class CChartStrategy extends ControlChartStrategy{

    public CChartStrategy(SpcService spcService, ControlCoefficientService coefficientService) {
        super(spcService, coefficientService);
    }

    @Override
    public void dataCheck(){
        // Only the first group of each list is inspected; later groups are not checked here.
        List<List<Integer>> failList = this.getFailNodeGroupList();
        List<List<Integer>> detectList = this.getDetectNodeGroupList();
        if(failList.get(0).size() == 1 && detectList.get(0).size() == 1){
            return;
        }
        throw new HussarException("C图应有且仅有一个子组！");
    }

    @Override
    public void generateControlData(AnalysisResultVO analysisResultVO){
        List<ControlData> controlDataList = new ArrayList<>();
        AnalysisParamDto param = this.getAnalysisParam();
        List<Integer> failList = this.getFailNodeList();
        //计算中心线、控制限
        BigDecimal cl;
        // A user-supplied CL wins. Otherwise the centre line is computed from the defect counts
        // and tidied to param's decimal count, and that tidied value, not the raw one, feeds sigma
        // and both limits.
        if(!HussarUtils.isEmpty(param.getCl())){
            cl = Calc.getBigDecimal(param.getCl());
        }else{
            cl = Calc.tidyDecimal(CChartUtils.calculateCBar(failList), Integer.valueOf(param.getDecimalNum()), true);
        }
        // Sigma is derived from cl alone, so a user-supplied CL also shifts the computed UCL and
        // LCL.
        BigDecimal sigma = CChartUtils.calculateSigma(cl);
        BigDecimal ucl;
        if(!HussarUtils.isEmpty(param.getUcl())){
            ucl = Calc.getBigDecimal(param.getUcl());
        }else{
            ucl = Calc.tidyDecimal(CChartUtils.calculateUCL(cl,sigma),Integer.valueOf(param.getDecimalNum()),true);
        }
        BigDecimal lcl;
        if(!HussarUtils.isEmpty(param.getLcl())){
            lcl = Calc.getBigDecimal(param.getLcl());
        }else{
            lcl = Calc.tidyDecimal(CChartUtils.calculateLCL(cl,sigma),Integer.valueOf(param.getDecimalNum()),true);
        }

        BigDecimal uclDecimal = ucl;
        BigDecimal lclDecimal = lcl;
        BigDecimal clDecimal = cl;

        ControlChartDataVO controlChartDataVO = new ControlChartDataVO();
        controlChartDataVO.setCl(clDecimal.toPlainString());
        // Sigma is tidied only for display; the untidied value goes to generateData below.
        controlChartDataVO.setSigma(Calc.tidyDecimal(sigma, Integer.valueOf(param.getDecimalNum()),true).toPlainString());
        controlChartDataVO.setUcl(uclDecimal.toPlainString());
        controlChartDataVO.setLcl(lclDecimal.toPlainString());

        //1.缺陷数据图
        List<BigDecimal> cList = failList.stream().map(Calc::getBigDecimal).collect(Collectors.toList());
        // "10" is the chart-type code used for the C chart's statistics, control data and abnormal
        // records alike.
        List<ChartStatistic> cStatisticList = this.generateData(cList, param,
                cl.toPlainString(), sigma.toPlainString(), "10");
        ControlData cControlData = this.generateControlData("10", cStatisticList,
                uclDecimal.toPlainString(),clDecimal.toPlainString(),lclDecimal.toPlainString(),null);

        List<AbnormalData> allAbnormalDataList = new ArrayList<>();
        List<AbnormalData> pAnalysisDataSourceList = this.generateAbnormalDataSource(cStatisticList,
                uclDecimal.toPlainString(),lclDecimal.toPlainString(),clDecimal.toPlainString(),"10");
        // When no abnormal records are found, setAbnormalData is not called, so the VO keeps
        // whatever abnormal data it already had.
        if (HussarUtils.isNotEmpty(pAnalysisDataSourceList)) {
            allAbnormalDataList.addAll(pAnalysisDataSourceList);
            // 设置异常数据
            analysisResultVO.setAbnormalData(allAbnormalDataList);
        }

        // The result holds exactly one control chart.
        controlDataList.add(cControlData);

        analysisResultVO.setControlChartDataVO(controlChartDataVO);
        analysisResultVO.setControlData(controlDataList);
    }


}
