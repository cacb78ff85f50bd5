/*
 * Maps a control chart type code to a new ControlChartStrategy for that chart. Each call builds a
 * fresh instance and hands it the same two Spring-injected services, the SPC service and the
 * control coefficient service, so strategies share nothing through the factory beyond those
 * services.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.factory;

import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.spc.core.analysisManage.analysisTool.service.SpcService;
import com.garnedor.spc.core.analysisManage.analysisTool.strategy.CChartStrategy;
import com.garnedor.spc.core.analysisManage.analysisTool.strategy.ControlChartStrategy;
import com.garnedor.spc.core.analysisManage.analysisTool.strategy.IMRChartStrategy;
import com.garnedor.spc.core.analysisManage.analysisTool.strategy.LaneyPChartStrategy;
import com.garnedor.spc.core.analysisManage.analysisTool.strategy.NpChartStrategy;
import com.garnedor.spc.core.analysisManage.analysisTool.strategy.PChartStrategy;
import com.garnedor.spc.core.analysisManage.analysisTool.strategy.UChartStrategy;
import com.garnedor.spc.core.analysisManage.analysisTool.strategy.XMedRChartStrategy;
import com.garnedor.spc.core.analysisManage.analysisTool.strategy.XbarRChartStrategy;
import com.garnedor.spc.core.analysisManage.analysisTool.strategy.XbarSChartStrategy;
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class ChartStrategyFactory {

    @Resource
    private SpcService spcService;

    @Resource
    private ControlCoefficientService coefficientService;

    /**
     * Matching is exact and case-sensitive: "xr" yields XbarRChartStrategy, while "XR" falls to
     * the default branch and throws HussarException. A null chartType throws NullPointerException
     * at the switch, before any case is tried.
     */
    public ControlChartStrategy createStrategy(String chartType) {
        switch (chartType) {
            case "xr":
                return new XbarRChartStrategy(spcService, coefficientService);
            // "x_r" with an underscore selects XMedRChartStrategy and is distinct from "xr";
            // "laneyP" below is the only code containing an upper-case letter.
            case "x_r":
                return new XMedRChartStrategy(spcService, coefficientService);
            case "xmr":
                return new IMRChartStrategy(spcService, coefficientService);
            case "xs":
                return new XbarSChartStrategy(spcService, coefficientService);
            case "np":
                return new NpChartStrategy(spcService, coefficientService);
            case "p":
                return new PChartStrategy(spcService, coefficientService);
            case "u":
                return new UChartStrategy(spcService, coefficientService);
            case "c":
                return new CChartStrategy(spcService, coefficientService);
            case "laneyP":
                return new LaneyPChartStrategy(spcService, coefficientService);
            default:
                throw new HussarException("不支持的控制图类型：" + chartType + "，请检查配置");
        }
    }
}
