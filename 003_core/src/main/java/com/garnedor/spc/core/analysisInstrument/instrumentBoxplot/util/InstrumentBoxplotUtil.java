/*
 * Computes boxplot statistics for each inner group under one outer group value. The caller
 * supplies the inner groups as a map. For each entry a BoxplotResultVo is labelled with both group
 * values, its data values are turned into BigDecimal and passed to SpcService.boxplotCalculate.
 * The result is then appended to the caller's list.
 */
package com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.util;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.platform.core.utils.SpringContextUtil;
import com.garnedor.spc.core.analysisInstrument.dataSource.vo.ToolDataSourceConvertVo;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.vo.BoxplotResultVo;
import com.garnedor.spc.core.analysisManage.analysisTool.service.SpcService;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.BoxplotGroupVO;
import com.garnedor.spc.formula.api.util.aviator.Calc;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Only static members, so callers use it without creating an instance.
 */
public class InstrumentBoxplotUtil {

    /**
     * Looked up once from the Spring context when the class is first loaded, so that context must
     * be running before any call.
     */
    private static final SpcService spcService = SpringContextUtil.getBean(SpcService.class);

    /**
     * 按内层分组计算箱线图结果
     * @param insideMap 内层分组数据
     * @param outsideValue 外层分组值
     * @param decimalNum 小数位数
     * @param boxplotResultVoList 结果
     */
    public static void buildBoxplotResultVo(Map<String, List<ToolDataSourceConvertVo>> insideMap, String outsideValue,
                                            Integer decimalNum, List<BoxplotResultVo> boxplotResultVoList) {
        // Results are appended in the map's own iteration order, so output order depends on the
        // map type the caller passes.
        for (Map.Entry<String, List<ToolDataSourceConvertVo>> secondEntry : insideMap.entrySet()) {
            List<ToolDataSourceConvertVo> toolDataSourceConvertVos = secondEntry.getValue();
            BoxplotResultVo boxplotResultVo = new BoxplotResultVo();
            boxplotResultVo.setxInsideValue(secondEntry.getKey());
            boxplotResultVo.setxOutsideValue(outsideValue);
            // Set on the result only when the group has data; an empty group leaves boxplotGroup
            // unset.
            BoxplotGroupVO boxplotGroupVO = new BoxplotGroupVO();
            // 进行计算
            if (HussarUtils.isNotEmpty(toolDataSourceConvertVos)) {
                // Three records with values 1.2, 3.4 and 5.6 give a list of three BigDecimal
                // values, and size 3 is passed as the count.
                List<BigDecimal> dataValues = toolDataSourceConvertVos.stream().map(ToolDataSourceConvertVo::getDataValue).map(Calc::getBigDecimal).collect(Collectors.toList());
                boxplotGroupVO = spcService.boxplotCalculate(dataValues, decimalNum, dataValues.size());
                boxplotResultVo.setBoxplotGroup(boxplotGroupVO);
            }
            // Added even for an empty group, so each inner key produces exactly one result entry.
            boxplotResultVoList.add(boxplotResultVo);
        }
    }

}
