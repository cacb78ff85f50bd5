/*
 * Serves the list, soft delete and detail view of measurement system analysis records. queryPage
 * escapes the keyword, asks the mapper for one page of rows, then fills each row's type label from
 * the analysis_msa_type dictionary. delete only flags rows with delFlag "1" inside a transaction.
 * formQuery loads one record and copies it into a result object. It then adds the control project
 * names, the file name, the data column headers, and the one result record picked by the analysis
 * type code. Each lookup is skipped when its key or its reply is empty, which leaves those fields
 * null.
 */
package com.garnedor.spc.core.analysismsa.analysismsa.service.impl;

import com.alibaba.fastjson.JSON;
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
import com.garnedor.spc.core.analysismsa.analysismsa.dao.AnalysisMsaMapper;
import com.garnedor.spc.core.analysismsa.analysismsa.dto.AnalysisMsaQueryDto;
import com.garnedor.spc.core.analysismsa.analysismsa.model.AnalysisMsa;
import com.garnedor.spc.core.analysismsa.analysismsa.service.IAnalysisMsaService;
import com.garnedor.spc.core.analysismsa.analysismsa.vo.AnalysisMsaResultVo;
import com.garnedor.spc.core.analysismsa.analysismsa.vo.AnalysisMsaVo;
import com.garnedor.spc.core.analysismsa.datasource.model.MsaDataSource;
import com.garnedor.spc.core.analysismsa.datasource.service.IMsaDataSourceService;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.model.MsaAttributeAgreement;
import com.garnedor.spc.core.analysismsa.msaattributeagreement.service.IMsaAttributeAgreementService;
import com.garnedor.spc.core.analysismsa.msalinear.model.MsaLinear;
import com.garnedor.spc.core.analysismsa.msalinear.service.IMsaLinearService;
import com.garnedor.spc.core.analysismsa.msarr.model.MsaRr;
import com.garnedor.spc.core.analysismsa.msarr.service.IMsaRrService;
import com.garnedor.spc.core.analysismsa.msarunchart.model.MsaRunChart;
import com.garnedor.spc.core.analysismsa.msarunchart.service.MsaRunChartService;
import com.garnedor.spc.core.analysismsa.msasysstability.model.MsaSysStability;
import com.garnedor.spc.core.analysismsa.msasysstability.service.MsaSysStabilityService;
import com.garnedor.spc.core.analysismsa.msatype1.model.MsaType1;
import com.garnedor.spc.core.analysismsa.msatype1.service.MsaType1Service;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectService;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ControlProjectTypePathVo;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 测量系统分析(AnalysisMsa)服务实现类
 * </p>
 *
 */
@Service
public class AnalysisMsaServiceImpl extends HussarServiceImpl<AnalysisMsaMapper, AnalysisMsa> implements IAnalysisMsaService {

    /**
     * Runs the custom paged list query; getById and update in this class are inherited from the
     * base service instead.
     */
    @Resource
    private AnalysisMsaMapper analysisMsaMapper;
    /**
     * Gives the analysis_msa_type dictionary that queryPage uses to turn type codes into display
     * labels.
     */
    @Resource
    private IDictAPIService dictApiService;
    @Resource
    private ControlProjectService controlProjectService;
    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;
    @Resource
    private IMsaDataSourceService msaDataSourceService;
    /**
     * Each of these six services reads one kind of analysis result, and formQuery calls only the
     * one that its type code selects.
     */
    @Resource
    private MsaRunChartService msaRunChartService;
    @Resource
    private MsaType1Service msaType1Service;
    @Resource
    private IMsaRrService msaRrService;
    @Resource
    private IMsaLinearService msaLinearService;
    @Resource
    private MsaSysStabilityService msaSysStabilityService;
    @Resource
    private IMsaAttributeAgreementService msaAttributeAgreementService;

    @Override
    public IPage<AnalysisMsaVo> queryPage(AnalysisMsaQueryDto dto) {
        // current and size are turned to int, so both must be non-null. The same page object goes
        // to the mapper and is then returned with the rows set on it.
        Page<AnalysisMsaVo> page = new Page<>(dto.getCurrent().intValue(), dto.getSize().intValue());
        if (HussarUtils.isNotEmpty(dto.getKeyword())) {
            // Puts "/" before /, % and _ so a search matches them literally. For example "5%_a"
            // becomes "5/%/_a". This only works if the mapper's LIKE clause uses "/" as its escape
            // character. The dto is changed in place.
            dto.setKeyword(dto.getKeyword().replaceAll("/", "//").replaceAll("%", "/%").replaceAll("_", "/_"));
        }
        List<AnalysisMsaVo> analysisMsaVoList = analysisMsaMapper.queryAnalysisMsaList(page, dto);

        // 设置分析种类标签
        List<DictApiVo> analysisMsaTypeList = dictApiService.getDictList("analysis_msa_type");
        // Builds a code-to-label map, so value "1" with label L gives {"1"=L}. Collectors.toMap
        // throws if two entries share a value or if a label is null, so the dictionary must have
        // unique codes and each must carry a label.
        Map<String, Object> analysisMsaTypeMap = analysisMsaTypeList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        analysisMsaVoList.forEach(item -> {
            // A row with an empty type, or with a code missing from the dictionary, keeps a null
            // label instead of failing.
            if (HussarUtils.isNotEmpty(item.getAnalysisType()) && analysisMsaTypeMap.containsKey(item.getAnalysisType())) {
                item.setAnalysisTypeLabel(analysisMsaTypeMap.get(item.getAnalysisType()).toString());
            }
        });

        // setRecords returns the page itself, so callers get the paging data together with the
        // labelled rows.
        return page.setRecords(analysisMsaVoList);
    }

    @Override
    @HussarTransactional
    public Boolean delete(List<String> analysisMsaIds) {
        // Soft delete: rows stay in the table, and only delFlag becomes "1" for every id in the
        // list, inside the transaction from @HussarTransactional. The Boolean returned is whatever
        // update reports.
        return this.update(new LambdaUpdateWrapper<AnalysisMsa>().set(HussarDelflagEntity::getDelFlag, "1")
                .in(AnalysisMsa::getAnalysisMsaId, analysisMsaIds));
    }

    @Override
    public AnalysisMsaResultVo formQuery(Long analysisMsaId) {
        // The stored record is copied into the result type. The original is still read below for
        // the keys of the later lookups.
        AnalysisMsa analysisMsa = this.getById(analysisMsaId);
        AnalysisMsaResultVo analysisMsaResultVo = BeanUtil.copy(analysisMsa, AnalysisMsaResultVo.class);
        // An empty copy ends the call with null before any related lookup runs, so callers must
        // handle a null result.
        if (HussarUtils.isEmpty(analysisMsaResultVo)) {
            return null;
        }

        // Fills five control project fields from one type path lookup. With no project id, or with
        // an empty reply, those fields stay as copied.
        if (HussarUtils.isNotEmpty(analysisMsa.getControlProjectId())) {
            ControlProjectTypePathVo controlProjectTypePathVo = controlProjectService.selectTypePath(analysisMsa.getControlProjectId());
            if (HussarUtils.isNotEmpty(controlProjectTypePathVo)) {
                analysisMsaResultVo.setControlProjectName(controlProjectTypePathVo.getControlProjectName());
                analysisMsaResultVo.setTypeNamePath(controlProjectTypePathVo.getTypeNamePath());
                analysisMsaResultVo.setTypePath(controlProjectTypePathVo.getTypePath());
                analysisMsaResultVo.setControlTypeId(controlProjectTypePathVo.getControlTypeId());
                analysisMsaResultVo.setControlTypeName(controlProjectTypePathVo.getControlTypeName());
            }
        }
        // Only the file's display name is taken from the attachment record.
        if (HussarUtils.isNotEmpty(analysisMsa.getFileId())) {
            AttachmentManagerModelApiVo fileVo = attachmentManagerApiService.getByFileId(analysisMsa.getFileId());
            if (HussarUtils.isNotEmpty(fileVo)) {
                analysisMsaResultVo.setFileName(fileVo.getFileName());
            }
        }

        // 测量系统数据表头
        MsaDataSource msaDataSource = msaDataSourceService.lambdaQuery()
                .eq(MsaDataSource::getAnalysisMsaId, analysisMsaId).one();
        // The header column holds a JSON array of strings, so ["A","B"] becomes a two-item list.
        // Without a data source row the headers stay null, and one() fails if an analysis has more
        // than one data source row.
        if (HussarUtils.isNotEmpty(msaDataSource)) {
            List<String> msaDataHeaders = JSON.parseArray(msaDataSource.getMsaDataHeader(), String.class);
            analysisMsaResultVo.setMsaDataHeaders(msaDataHeaders);
        }
        // 按分析种类查询对应的分析结果
        switch (analysisMsa.getAnalysisType() == null ? "" : analysisMsa.getAnalysisType()) {
            // A null analysisType is treated as an empty code and falls to default. Codes
            // "1" to "6" pick the single result table to read, and only that result field is set.
            // Any other code leaves all result fields null. one() fails on more than one result
            // row per analysis.
            case "1":
                MsaRr msaRr = msaRrService.lambdaQuery()
                        .eq(MsaRr::getAnalysisMsaId, analysisMsaId).one();
                // A missing result row gives null here, so msaRr can be null even for type "1".
                analysisMsaResultVo.setMsaRr(msaRr);
                break;
            case "2":
                MsaLinear msaLinear = msaLinearService.lambdaQuery()
                        .eq(MsaLinear::getAnalysisMsaId, analysisMsaId).one();
                analysisMsaResultVo.setMsaLinear(msaLinear);
                break;
            case "3":
                MsaType1 msaType1 = msaType1Service.lambdaQuery()
                        .eq(MsaType1::getAnalysisMsaId, analysisMsaId).one();
                analysisMsaResultVo.setMsaType1(msaType1);
                break;
            case "4":
                MsaRunChart msaRunChart = msaRunChartService.lambdaQuery()
                        .eq(MsaRunChart::getAnalysisMsaId, analysisMsaId).one();
                analysisMsaResultVo.setMsaRunChart(msaRunChart);
                break;
            case "5":
                MsaSysStability msaSysStability = msaSysStabilityService.lambdaQuery()
                        .eq(MsaSysStability::getAnalysisMsaId, analysisMsaId).one();
                analysisMsaResultVo.setSysStability(msaSysStability);
                break;
            case "6":
                MsaAttributeAgreement msaAttributeAgreement = msaAttributeAgreementService.lambdaQuery()
                        .eq(MsaAttributeAgreement::getAnalysisMsaId, analysisMsaId).one();
                analysisMsaResultVo.setMsaAttributeAgreement(msaAttributeAgreement);
                break;
            default:break;
        }

        return analysisMsaResultVo;
    }
}
