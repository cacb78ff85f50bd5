/*
 * Gathers what one control-chart calculation needs: spec limits and custom control limits,
 * subgroup settings, decimal places, data already split into subgroups, judgment rules and the
 * coefficients for the subgroup size. The limits and the subgroup size are kept as strings, so
 * consumers parse them. Lombok generates accessors for every field except xControlList, whose
 * getter and setter are written by hand.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.dto;

import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisManage.relationRule.vo.RelationRuleVO;
import com.garnedor.spc.core.baseManage.coefficient.model.ControlCoefficient;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.Data;
import lombok.Getter;
import lombok.Setter;

/**
 * 控制图分析参数：由分析实体、判异规则与分组后的数据源构成，供各控制图策略计算使用。
 */
@Data
public class AnalysisParamDto {

    /**
     * 分析ID
     */
    private Long analysisId;

    /**
     * 规格上限、目标值、规格下限
     */
    private String usl;

    /**
     * Target value; it sits between usl above and lsl below.
     */
    private String sl;

    private String lsl;

    /**
     * 自定义控制限（第一张图）
     */
    private String ucl;

    /**
     * Centre line of the first chart's custom limits, between ucl and lcl.
     */
    private String cl;

    private String lcl;

    /**
     * 自定义控制限（第二张图）
     */
    private String uclr;

    /**
     * Centre line of the second chart's custom limits, between uclr and lclr.
     */
    private String clr;

    private String lclr;

    /**
     * 子组容量
     */
    private String subgroupSize;

    /**
     * 子组大小类型 1固定 2按组号
     */
    private String subgroupSizeType;

    /**
     * 数据类型 0计量 1计数
     */
    private String dataType;

    /**
     * 控制图类型；判异时临时改为当前图表类型编码
     */
    private String chartType;

    /**
     * 当前判异图表的UCL
     */
    private BigDecimal chartUcl;

    /**
     * 小数位数
     */
    private Integer decimalNum;

    /**
     * 箱线图虚拟分组大小
     */
    private Integer boxplotGroupSize;

    /**
     * EWMA权重系数
     */
    private BigDecimal ewmaR;

    /**
     * 按子组分好的数据源
     */
    private List<List<AnalysisDataSource>> dataList;

    /**
     * 分组维度
     */
    private String groupDimension;

    /**
     * X轴标记点（访问方法沿用调用方的 getxControlList 写法）
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private List<String> xControlList;

    /**
     * 判异规则
     */
    private List<RelationRuleVO> relationRuleList;

    /**
     * 图表类型 -> 判异规则（分别判异时使用）
     */
    private Map<String, List<RelationRuleVO>> chartTypeRuleMap;

    /**
     * 子组容量对应的控制图系数
     */
    private ControlCoefficient controlCoefficient;

    /**
     * 创建人ID、名称与创建时间
     */
    private Long creator;

    private String creatorName;

    private LocalDateTime createTime;

    /**
     * Lombok would have named this getXControlList; callers must use this lowercase-x name
     * instead, and the same holds for the setter.
     */
    public List<String> getxControlList() {
        return xControlList;
    }

    public void setxControlList(List<String> xControlList) {
        this.xControlList = xControlList;
    }
}
