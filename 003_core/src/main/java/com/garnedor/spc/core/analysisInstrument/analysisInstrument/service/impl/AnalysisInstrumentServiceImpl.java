/*
 * Builds the views for analysis instrument records: a paged list whose tool-type codes get
 * dictionary labels, a soft delete that flags rows instead of removing them, and a detail lookup
 * that assembles one record from related services. formQuery loads the base row first, then adds
 * the control project name, one tool-specific result or chart chosen by the tool type code, the
 * attachment file name, and, for source type "2", data pool references parsed from stored JSON.
 * The class keeps no state of its own beyond the injected beans.
 */
package com.garnedor.spc.core.analysisInstrument.analysisInstrument.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.platform.core.base.entity.HussarDelflagEntity;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.service.IAnalysisVarianceService;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.vo.AnalysisVarianceResultVO;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.dao.AnalysisInstrumentMapper;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.dto.AnalysisInstrumentQueryDto;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.model.AnalysisInstrument;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.service.IAnalysisInstrumentService;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.vo.AnalysisInstrumentResultVo;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.vo.AnalysisInstrumentVo;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.vo.PoolInfoVo;
import com.garnedor.spc.core.analysisInstrument.causechart.model.CauseChart;
import com.garnedor.spc.core.analysisInstrument.causechart.service.CauseChartService;
import com.garnedor.spc.core.analysisInstrument.common.vo.ToolDataItem;
import com.garnedor.spc.core.analysisInstrument.dataSource.model.ToolDataSource;
import com.garnedor.spc.core.analysisInstrument.dataSource.service.IToolDataSourceService;
import com.garnedor.spc.core.analysisInstrument.histogram.model.HistogramChart;
import com.garnedor.spc.core.analysisInstrument.histogram.service.HistogramChartService;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.model.InstrumentBoxplot;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.service.IInstrumentBoxplotService;
import com.garnedor.spc.core.analysisInstrument.paretochart.model.ParetoChart;
import com.garnedor.spc.core.analysisInstrument.paretochart.service.ParetoChartService;
import com.garnedor.spc.core.analysisInstrument.scatterchart.model.ScatterChart;
import com.garnedor.spc.core.analysisInstrument.scatterchart.service.ScatterChartService;
import com.garnedor.spc.core.analysisInstrument.singlechart.model.SingleChart;
import com.garnedor.spc.core.analysisInstrument.singlechart.service.SingleChartService;
import com.garnedor.spc.core.analysisInstrument.tInspection.service.TInspectionService;
import com.garnedor.spc.core.analysisInstrument.tInspection.vo.AnalysisTInspectionResultVO;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 分析仪器表 服务实现类
 * </p>
 *
 */
@Service
public class AnalysisInstrumentServiceImpl extends HussarServiceImpl<AnalysisInstrumentMapper, AnalysisInstrument> implements IAnalysisInstrumentService {

    @Resource
    private AnalysisInstrumentMapper analysisInstrumentMapper;

    @Resource
    private IDictAPIService dictApiService;

    @Resource
    private TInspectionService TInspectionService;

    @Resource
    private ControlProjectService controlProjectService;

    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;

    @Resource
    private ParetoChartService paretoChartService;

    @Resource
    private SingleChartService singleChartService;

    @Resource
    private ScatterChartService scatterChartService;

    @Resource
    private CauseChartService causeChartService;

    @Resource
    private HistogramChartService histogramChartService;

    /**
     * Spring injects a lazy proxy here, so the real box plot service bean is looked up on its
     * first method call, not when this class is built.
     */
    @Resource
    @Lazy
    private IInstrumentBoxplotService instrumentBoxplotService;

    @Resource
    private IToolDataSourceService toolDataSourceService;

    /**
     * Also a lazy proxy, resolved on the first call to the variance service.
     */
    @Resource
    @Lazy
    private IAnalysisVarianceService analysisVarianceService;


    @Override
    public IPage<AnalysisInstrumentVo> queryPage(AnalysisInstrumentQueryDto analysisInstrumentQueryDto) {
        // MyBatis-Plus pages are 1-based, so current 2 with size 10 asks for records 11 to 20; a
        // null current or size throws at intValue().
        Page<AnalysisInstrumentVo> page = new Page<>(analysisInstrumentQueryDto.getCurrent().intValue(), analysisInstrumentQueryDto.getSize().intValue());
        if (HussarUtils.isNotEmpty(analysisInstrumentQueryDto.getKeyword())) {
            // Prefixes every '/', '%' and '_' with '/' so the keyword is matched literally rather than
            // as LIKE wildcards, e.g. "50%_a" becomes "50/%/_a". This only works if the mapper
            // query declares '/' as its escape character. It also changes the caller's DTO.
            analysisInstrumentQueryDto.setKeyword(analysisInstrumentQueryDto.getKeyword().replaceAll("/", "//").replaceAll("%", "/%").replaceAll("_", "/_"));
        }
        // The page goes into the mapper so the MyBatis-Plus paging interceptor can limit the query
        // and record the total count on the same page object.
        List<AnalysisInstrumentVo> analysisInstrumentVoList = analysisInstrumentMapper.queryAnalysisInstrumentList(page, analysisInstrumentQueryDto);
        // 分析工具类型
        List<DictApiVo> analysisToolTypeList = dictApiService.getDictList("analysis_tool_type");
        // Maps dictionary value to label; two dictionary entries with the same value, or a null
        // label, make toMap throw instead of building the map.
        Map<String, Object> analysisToolTypeMap = analysisToolTypeList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        analysisInstrumentVoList.forEach(analysisInstrumentVo -> {
            // Codes that are empty or missing from the dictionary leave the label unset, so
            // unknown types show no label rather than failing.
            if (HussarUtils.isNotEmpty(analysisInstrumentVo.getAnalysisToolType()) && analysisToolTypeMap.containsKey(analysisInstrumentVo.getAnalysisToolType())) {
                analysisInstrumentVo.setAnalysisToolTypeLabel(analysisToolTypeMap.get(analysisInstrumentVo.getAnalysisToolType()).toString());
            }
        });
        // setRecords returns the same page, so the total count filled in by the query stays with
        // the returned records.
        return page.setRecords(analysisInstrumentVoList);
    }

    /**
     * 删除
     *
     * @param analysisInstrumentIds
     * @return
     */
    @HussarTransactional
    @Override
    public Boolean delete(List<String> analysisInstrumentIds) {
        // Soft delete: one update sets delFlag to "1" on every listed id inside the transaction,
        // and the rows stay in the table for queries that filter on that flag.
        return this.update(new LambdaUpdateWrapper<AnalysisInstrument>()
                .set(HussarDelflagEntity::getDelFlag, "1")
                .in(AnalysisInstrument::getAnalysisInstrumentId, analysisInstrumentIds));
    }

    /**
     * 获取对象
     *
     * @param analysisInstrumentId
     * @return
     */
    @Override
    public AnalysisInstrumentResultVo formQuery(Long analysisInstrumentId) {
        // Every later step reads this row directly, so the id is expected to name an existing
        // record.
        AnalysisInstrument analysisInstrument = this.getById(analysisInstrumentId);
        // The copied view is what gets returned; each step below only adds fields to it.
        AnalysisInstrumentResultVo analysisInstrumentResultVo = BeanUtil.copy(analysisInstrument, AnalysisInstrumentResultVo.class);

        // 关联项目
        if (HussarUtils.isNotEmpty(analysisInstrument.getControlProjectId())) {
            // The project name is filled in only when the referenced project is found; otherwise
            // it stays unset.
            ControlProject controlProject = controlProjectService.getById(analysisInstrument.getControlProjectId());
            if (analysisInstrumentResultVo != null && HussarUtils.isNotEmpty(controlProject)) {
                analysisInstrumentResultVo.setControlProjectName(controlProject.getControlProjectName());
            }
        }

        // 分析工具区分 0：T检验（单样本）    1：T检验（双样本）     2：排列图    3：单值移动极差图       4 方差分析   5：仪器箱线图    6：散点图     7：直方图  8：特性要因图
        switch (analysisInstrument.getAnalysisToolType()) {
            // Switching on a String throws NullPointerException for a null tool type, so every
            // record must carry a type; codes 0 and 1 fall through to the same T-test lookup.
            case "0":
            case "1":

                // The field shares its name with its type; Java resolves the name to the injected
                // field, so this is an instance call on that bean.
                AnalysisTInspectionResultVO analysisTInspectionOneResultVO = TInspectionService.analysisTInspectionResult(analysisInstrumentId);
                if (analysisTInspectionOneResultVO != null) {
                    analysisInstrumentResultVo.settInspectionResult(analysisTInspectionOneResultVO);
                }

                break;
            // Variance analysis results are attached only when the service returns one.
            case "4":
                AnalysisVarianceResultVO analysisVarianceResultVO = analysisVarianceService.analysisVarianceResult(analysisInstrumentId);
                if (analysisVarianceResultVO != null) {
                    analysisInstrumentResultVo.setVarianceResult(analysisVarianceResultVO);
                }
                break;
            // Each chart case below looks up its row by instrument id; one() throws when more than
            // one row matches and yields null when none does, which leaves the chart unset.
            case "2":
                if (HussarUtils.isNotEmpty(analysisInstrumentResultVo)) {
                    ParetoChart paretoChart = paretoChartService.lambdaQuery().eq(ParetoChart::getAnalysisInstrumentId, analysisInstrumentId).one();
                    analysisInstrumentResultVo.setParetoChart(paretoChart);
                }
                break;
            case "3":
                if (HussarUtils.isNotEmpty(analysisInstrumentResultVo)) {
                    SingleChart singleChart = singleChartService.lambdaQuery().eq(SingleChart::getAnalysisInstrumentId, analysisInstrumentId).one();
                    analysisInstrumentResultVo.setSingleChart(singleChart);
                }
                break;
            case "6":
                if (HussarUtils.isNotEmpty(analysisInstrumentResultVo)) {
                    ScatterChart scatterChart = scatterChartService.lambdaQuery().eq(ScatterChart::getAnalysisInstrumentId, analysisInstrumentId).one();
                    analysisInstrumentResultVo.setScatterChart(scatterChart);
                }
                break;
            case "7":
                if (HussarUtils.isNotEmpty(analysisInstrumentResultVo)) {
                    HistogramChart histogramChart = histogramChartService.lambdaQuery().eq(HistogramChart::getAnalysisInstrumentId, analysisInstrumentId).one();
                    analysisInstrumentResultVo.setHistogramChart(histogramChart);
                }
                break;
            case "8":
                if (HussarUtils.isNotEmpty(analysisInstrumentResultVo)) {
                    CauseChart causeChart = causeChartService.lambdaQuery().eq(CauseChart::getAnalysisInstrumentId, analysisInstrumentId).one();
                    analysisInstrumentResultVo.setCauseChart(causeChart);
                }
                break;
            // The box plot uses getOne with a wrapper, which also throws on more than one match
            // and returns null on none.
            case "5":
                InstrumentBoxplot instrumentBoxplot = instrumentBoxplotService.getOne(new LambdaQueryWrapper<InstrumentBoxplot>().eq(InstrumentBoxplot::getAnalysisInstrumentId, analysisInstrumentId));
                if (instrumentBoxplot != null) {
                    analysisInstrumentResultVo.setInstrumentBoxplot(instrumentBoxplot);
                }
                break;
            // Any other code, including an empty string, adds no tool-specific data.
            default:
                break;
        }
        // Both file fields are set only when the attachment service can resolve the stored file
        // id.
        if (HussarUtils.isNotEmpty(analysisInstrument.getFileId())) {
            AttachmentManagerModelApiVo fileVo = attachmentManagerApiService.getByFileId(analysisInstrument.getFileId());
            if (HussarUtils.isNotEmpty(fileVo)) {
                analysisInstrumentResultVo.setFileName(fileVo.getFileName());
                analysisInstrumentResultVo.setFileId(analysisInstrument.getFileId());
            }
        }

        // 来源区分为2时，读取工具数据源
        if ("2".equals(analysisInstrument.getSourceType())) {
            // Source type "2" reads data pool references from the tool data source row linked to
            // this instrument; other source types skip this block.
            ToolDataSource toolDataSource = toolDataSourceService.getOne(new LambdaQueryWrapper<ToolDataSource>().eq(ToolDataSource::getAnalysisInstrumentId, analysisInstrumentId));
            if (HussarUtils.isNotEmpty(toolDataSource)) {
                List<PoolInfoVo> dataPoolDataToolVos = new ArrayList<>();
                // For T-test types the toolDataItem JSON is a list of items, and only items of
                // type "0" become pool entries. For example, an item of type "0" with column A and
                // pool 5, plus an item of type "1", yield one entry with column A and pool 5.
                if ("0".equals(analysisInstrument.getAnalysisToolType()) || "1".equals(analysisInstrument.getAnalysisToolType())) {
                    List<ToolDataItem> toolDataItemList = JSONArray.parseArray(toolDataSource.getToolDataItem(), ToolDataItem.class);
                    toolDataItemList.forEach(toolDataItem -> {
                        if ("0".equals(toolDataItem.getType())) {
                            PoolInfoVo dataPoolDataToolVo = new PoolInfoVo();
                            dataPoolDataToolVo.setImportColumn(toolDataItem.getColumn());
                            dataPoolDataToolVo.setPoolDataId(toolDataItem.getPoolId());
                            dataPoolDataToolVos.add(dataPoolDataToolVo);
                        }
                    });
                    if (analysisInstrumentResultVo != null) {
                        analysisInstrumentResultVo.setPoolInfoList(dataPoolDataToolVos);
                    }
                } else {
                    // Other tool types keep a JSON array of pool ids in poolId, so "[3,7]" becomes
                    // the list 3, 7.
                    List<Long> poolIdList = JSONArray.parseArray(toolDataSource.getPoolId(), Long.class);
                    if (analysisInstrumentResultVo != null) {
                        analysisInstrumentResultVo.setPoolDataIdList(poolIdList);
                    }
                }
            }

        }

        // The returned view may lack any of the added parts when their lookups found nothing.
        return analysisInstrumentResultVo;
    }

}
