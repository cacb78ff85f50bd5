/*
 * Implements control project management on MyBatis-Plus: create or edit, detail, delete guarded by
 * analysis references, paged and list queries with dictionary labels, bulk type moves, template
 * download and Excel import. Import reads every row, maps dictionary labels to stored values,
 * resolves each row's slash-joined type path against the existing type tree, and creates missing
 * levels through the recursive createSpcControlProjectType. typePathMap and typeIdMap are shared
 * between importExcel and that helper, so a type created for one row is found by later rows
 * instead of being created again. New types are saved before the projects that point at them.
 * Creator and editor fields come from the current security user.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.common.exception.BaseException;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.CollectionUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.dict.service.IDictAPIService;
import com.garnedor.spc.adapter.dict.vo.DictApiVo;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.AnalysisInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.IAnalysisInfoService;
import com.garnedor.spc.core.baseManage.controlProjectManage.dao.ControlProjectMapper;
import com.garnedor.spc.core.baseManage.controlProjectManage.dto.ControlProjectDto;
import com.garnedor.spc.core.baseManage.controlProjectManage.dto.ControlProjectImportDto;
import com.garnedor.spc.core.baseManage.controlProjectManage.dto.ControlProjectPageDto;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectService;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectTypeService;
import com.garnedor.spc.core.baseManage.controlProjectManage.util.ReadControlProjectExcelUtil;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ControlProjectTypePathVo;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ControlProjectVo;
import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ImportResultVo;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * 质量特性服务实现类
 *
 */
@Service("baseMange.controlProjectManage.SpcControlProjectServiceImpl")
public class ControlProjectServiceImpl extends ServiceImpl<ControlProjectMapper, ControlProject> implements ControlProjectService {

    @Autowired
    private ControlProjectMapper controlProjectMapper;
    @Resource
    private ControlProjectTypeService controlProjectTypeService;
    @Resource
    private IAnalysisInfoService iAnalysisInfoService;
    @Resource
    private IDictAPIService dictApiService;

    /**
     * 保存或编辑质量特性
     *
     * @param dto
     * @return
     */
    @Override
    public Long saveControlProject(ControlProjectDto dto) {
        // An empty PK marks a new record. A new record gets one generated id, stored both as the
        // numeric PK and as the string controlProjectId, plus creator fields. An existing record
        // only gets editor fields and lastTime before saveOrUpdate picks update by PK.
        ControlProject controlProject = BeanUtil.copy(dto, ControlProject.class);
        SecurityUser user = BaseSecurityUtil.getUser();
        LocalDateTime date = LocalDateTime.now();
        if (HussarUtils.isEmpty(controlProject.getControlProjectPK())) {
            String controlProjectId = CommonUtils.generateAssignId(ControlProject.class);
            Long controlProjectPK = Long.valueOf(controlProjectId);
            // 设置主键ID
            controlProject.setControlProjectPK(controlProjectPK);
            // 设置属性ID
            controlProject.setControlProjectId(controlProjectId);
            // 创建时间
            controlProject.setCreateTime(date);
            // 创建人id
            controlProject.setCreator(user.getUserId());
            // 创建人name
            controlProject.setCreatorName(user.getUserName());
        } else {
            // 修改人id
            controlProject.setLastEditor(user.getUserId());
            // 修改人name
            controlProject.setLastEditorName(user.getUserName());
            // 修改时间
            controlProject.setLastTime(date);
        }
        // Returns the PK in both cases, so callers get the new id after a create.
        saveOrUpdate(controlProject);
        return controlProject.getControlProjectPK();
    }

    /**
     * 质量特性详情
     *
     * @param controlProjectPK
     * @return
     */
    @Override
    public ControlProject detail(Long controlProjectPK) {
        // MyBatis-Plus getById returns null when no row has this key.
        return getById(controlProjectPK);
    }

    /**
     * 质量特性删除
     *
     * @param dto
     * @return
     */
    @Override
    public ApiResponse delete(ControlProjectDto dto) {
        // 判断改控制项目是否被分析数据引用
        long count = iAnalysisInfoService.count(new LambdaQueryWrapper<>(AnalysisInfoEntity.class).eq(AnalysisInfoEntity::getControlProjectId, dto.getControlProjectId()).eq(AnalysisInfoEntity::getDelFlag, "0"));
        // Only analysis rows with delFlag "0" count as references. The check uses controlProjectId
        // but removal uses controlProjectPK, so the caller must send both.
        if (count > 0) {
            return ApiResponse.fail(LangeTransactionUtil.transactionString(LangeTransactionEnum.CONTROL_PROJECT_DELETE_MESSAGE));
        }
        removeById(dto.getControlProjectPK());
        return ApiResponse.success();
    }

    /**
     * 质量特性查询
     *
     * @param dto
     */
    @Override
    public Page<ControlProjectVo> queryPage(ControlProjectPageDto dto) {
        Page<ControlProjectVo> page = dto.getPage();
        if (HussarUtils.isNotEmpty(dto.getControlProjectName())) {
            // Prefixes LIKE wildcard characters with "/". The "/" itself is doubled first, so the
            // slashes added by the later replacements are not doubled again; for example "a_b%"
            // becomes "a/_b/%". Each pattern is a regex, which is why "[" is escaped.
            dto.setControlProjectName(dto.getControlProjectName().replaceAll("/", "//")
                    .replaceAll("%", "/%")
                    .replaceAll("_", "/_")
                    .replaceAll("\\[", "/[")
                    .replaceAll("]", "/]"));
        }
        // The same page object is handed to the mapper and later receives the labelled rows as its
        // records.
        List<ControlProjectVo> list = controlProjectMapper.queryPage(page, dto);
        List<DictApiVo> controlChartTypeList = dictApiService.getDictList("control_chart_type");
        // The dictionaries map stored value to display label. Collectors.toMap throws
        // IllegalStateException if a dictionary holds the same value twice.
        Map<String, Object> controlChartTypeMap = controlChartTypeList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        List<DictApiVo> featureTypeList = dictApiService.getDictList("feature_type");
        Map<String, Object> featureTypeMap = featureTypeList.stream().collect(Collectors.toMap(DictApiVo::getValue, DictApiVo::getLabel));
        list.forEach(item -> {
            // Codes missing from the dictionary keep their label unset instead of failing the
            // query.
            if (HussarUtils.isNotEmpty(item.getChartType()) && controlChartTypeMap.containsKey(item.getChartType())) {
                item.setChartTypeLabel(controlChartTypeMap.get(item.getChartType()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getDataType()) && controlChartTypeMap.containsKey(item.getDataType())){
                item.setDataTypeLabel(controlChartTypeMap.get(item.getDataType()).toString());
            }
            if (HussarUtils.isNotEmpty(item.getFeatureType()) && featureTypeMap.containsKey(item.getFeatureType())) {
                item.setFeatureTypeLabel(featureTypeMap.get(item.getFeatureType()).toString());
            }
        });
        page.setRecords(list);
        return page;
    }

    @Override
    public ApiResponse updateType(ControlProjectDto controlProjectDto) {
        // Moves every project whose controlProjectId is in the list to the given type in one
        // UPDATE statement; no other column is changed.
        update(new LambdaUpdateWrapper<ControlProject>()
                .in(ControlProject::getControlProjectId, controlProjectDto.getControlProjectIdList())
                .set(ControlProject::getTypeId, controlProjectDto.getTypeId()));
        return ApiResponse.success();
    }

    @Override
    public void downLoadTemplate(HttpServletResponse response) {
        // 模板名称
        String fileName = LangeTransactionUtil.transactionString(LangeTransactionEnum.CONTROL_PROJECT_IMPORT_TEMPLATE);
        // The template file name is the localized name, so each language needs its own .xlsx under
        // template/ on the classpath.
        ClassPathResource resource = new ClassPathResource("template/" + fileName + ".xlsx");
        try (InputStream in = resource.getInputStream();
             OutputStream out = response.getOutputStream()) {
            // 设置文件存在则下载成功
            if (resource.exists()) {
                response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
                response.setCharacterEncoding("utf-8");
                // URLEncoder turns spaces into "+", which is then rewritten to "%20" for the RFC
                // 5987 filename* form; "a b" becomes "a%20b".
                String fileNameExport = URLEncoder.encode(fileName, StandardCharsets.UTF_8.name()).replaceAll("\\+", "%20");
                response.setHeader("Content-Disposition", "attachment;filename*=utf-8''" + fileNameExport + ".xlsx");
                // Headers are set before any bytes are written, because they cannot change once
                // the response is committed.
                response.setContentLengthLong(resource.contentLength());
            } else {
                // 如果文件不存在则返回404
                response.sendError(404, LangeTransactionUtil.transactionString(LangeTransactionEnum.CONTROL_PROJECT_IMPORT_TEMPLATE_MESSAGE));
                return;
            }
            byte[] buffer = new byte[1024]; //声明一个数组
            int len = 0; // 实际读到的字节数，读到末尾返回-1
            while ((len = in.read(buffer)) != -1) { // 用read读取把字节放到数组buffer；  读到最后一个没字节返回-1退出循环
                out.write(buffer, 0, len); // 写出数据
            }
            out.flush();
        } catch (FileNotFoundException e) {
            throw new BaseException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FILE_IS_NOT_EXIST) + "：" + e.getMessage());
        } catch (Exception e) {
            throw new BaseException(LangeTransactionUtil.transactionString(LangeTransactionEnum.DOWNLOAD_FAIL) + "：" + e.getMessage());
        }
    }

    /**
     * All rows are validated and converted before anything is saved, so one bad row rejects the
     * whole file. IllegalArgumentException messages reach the caller; any other exception becomes
     * the generic import failure. Exceptions raised once saving has begun are thrown so the
     * transaction rolls back.
     */
    @Override
    @HussarTransactional
    public ApiResponse<ImportResultVo> importExcel(MultipartFile file) {
        ImportResultVo importResultVo = new ImportResultVo();
        List<ControlProject> controlProjectList = new ArrayList<>();
        List<ControlProjectType> addTypeList = new ArrayList<>();
        // Stays false while rows are only read and checked, and becomes true just before the first
        // write.
        boolean saving = false;
        try {
            List<ControlProjectImportDto> list = ReadControlProjectExcelUtil.getExcelInfo(file);
            // Both a null and an empty row list are rejected with the localized no-data message.
            if (!CollectionUtil.isNotEmpty(list)) {
                throw new IllegalArgumentException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FILE_NONE_DATA));
            }

            List<DictApiVo> featureTypeDictList = dictApiService.getDictList("feature_type");
            // These maps go the opposite way from queryPage: the label typed in the sheet maps to
            // the stored value. A duplicated label makes toMap throw, which is reported as the
            // generic import failure.
            Map<String, String> featureTypeDictMap = featureTypeDictList.stream().collect(Collectors.toMap(DictApiVo::getLabel, DictApiVo::getValue));

            List<DictApiVo> chartTypeDictList = dictApiService.getDictList("control_chart_type");
            Map<String, String> chartTypeDictMap = chartTypeDictList.stream().collect(Collectors.toMap(DictApiVo::getLabel, DictApiVo::getValue));

            List<ControlProjectType> typeList = controlProjectTypeService.list(new LambdaQueryWrapper<>());
            // Existing types are indexed by name path (e.g. "A/B") and by typeId. Both maps are
            // mutable and grow as the helper creates types.
            Map<String, ControlProjectType> typePathMap = typeList.stream().collect(Collectors.toMap(ControlProjectType::getTypeNamePath, item -> item));
            Map<String, ControlProjectType> typeIdMap = typeList.stream().collect(Collectors.toMap(ControlProjectType::getTypeId, item -> item));


            for (int x = 0; x < list.size(); x++) {
                ControlProjectImportDto dto = list.get(x);

                ControlProject controlProject = new ControlProject();
                // Each row takes its own timestamp, unlike the API batch save, which shares one
                // for the whole batch.
                controlProject.setCreateTime(LocalDateTime.now());
                controlProject.setCreator(BaseSecurityUtil.getUser().getUserId());
                controlProject.setCreatorName(BaseSecurityUtil.getUser().getUserName());
                controlProject.setControlProjectName(dto.getControlProjectName());
                // The data type name is looked up in the control chart dictionary. A label not
                // found there leaves the field null rather than failing the row.
                if (HussarUtils.isNotEmpty(chartTypeDictMap) && HussarUtils.isNotEmpty(chartTypeDictMap.get(dto.getDataTypeName()))) {
                    controlProject.setDataType(chartTypeDictMap.get(dto.getDataTypeName()));
                }
                if (HussarUtils.isNotEmpty(featureTypeDictMap) && HussarUtils.isNotEmpty(featureTypeDictMap.get(dto.getFeatureTypeName()))) {
                    controlProject.setFeatureType(featureTypeDictMap.get(dto.getFeatureTypeName()));
                }
                if (HussarUtils.isNotEmpty(chartTypeDictMap) && HussarUtils.isNotEmpty(chartTypeDictMap.get(dto.getChartTypeName()))) {
                    controlProject.setChartType(chartTypeDictMap.get(dto.getChartTypeName()));
                }

                controlProject.setUsl(dto.getUsl());
                controlProject.setSl(dto.getSl());
                controlProject.setLsl(dto.getLsl());
                // An "xmr" chart requires a subgroup size of 1. The message reports x + 1, so the
                // first data row is row 1.
                if ("xmr".equals(controlProject.getChartType()) && dto.getSubgroupSize() != 1) {
                    throw new IllegalArgumentException(LangeTransactionUtil.transactionString(LangeTransactionEnum.ERROR_IN_LINE) + (x + 1) + LangeTransactionUtil.transactionString(LangeTransactionEnum.CONTROL_PROJECT_ERROR_MESSAGE));
                }
                controlProject.setSubgroupSize(dto.getSubgroupSize());
                // Levels are joined until the first empty one, and later levels are ignored. With
                // levels "A", "B", "", "D" the path is "A/B/"; the trailing slash is cut off for
                // every lookup.
                String[] levelArr = new String[]{dto.getOneLevelType(), dto.getTwoLevelType(), dto.getThreeLevelType(), dto.getFourLevelType(), dto.getFiveLevelType()};
                String typePath = "";
                for (String level : levelArr) {
                    if (HussarUtils.isNotEmpty(level)) {
                        typePath = typePath + level + "/";
                    } else {
                        break;
                    }
                }

                String isExistTypePath = "";
                String isNotExistTypePath = "";
                // When the full path is unknown, its prefixes are tested from the top. For parts
                // ["A","B","C"], where "A" exists but "A/B" does not, i = 1 gives an existing path
                // of "A" and a missing path of "B/C".
                if (!typePathMap.containsKey(typePath.substring(0, typePath.length() - 1))) {
                    String[] parts = typePath.split("/");
                    StringBuilder existingPath = new StringBuilder();
                    for (int i = 0; i < parts.length; i++) {
                        existingPath.append(parts[i]).append("/");
                        if (!typePathMap.containsKey(existingPath.toString().substring(0, existingPath.length() - 1))) {
                            if (i > 0) {
                                isExistTypePath = String.join("/", Arrays.copyOfRange(parts, 0, i));
                            }
                            isNotExistTypePath = String.join("/", Arrays.copyOfRange(parts, i, parts.length));
                            break;
                        }
                    }
                    // 需要递归创建的分组中最后一级的typeId
                    String lastTypeId = null;
                    if (HussarUtils.isNotEmpty(isNotExistTypePath)) {
                        List<String> isNotExistTypePathList = Arrays.asList(isNotExistTypePath.split("/"));
                        // No existing prefix means the first missing level becomes a root type.
                        // Otherwise the deepest existing type is passed as the parent and its id
                        // as parentTypeId.
                        if (HussarUtils.isEmpty(isExistTypePath)) {
                            lastTypeId = createSpcControlProjectType(isNotExistTypePathList, typeIdMap, null, null, 0, addTypeList, typePathMap);
                        } else {
                            ControlProjectType parentType = typePathMap.get(isExistTypePath);
                            lastTypeId = createSpcControlProjectType(isNotExistTypePathList, typeIdMap, parentType, parentType.getTypeId(), 0, addTypeList, typePathMap);
                        }
                    }
                    // The row gets the id of the deepest created or reused type.
                    controlProject.setTypeId(lastTypeId);
                } else {
                    controlProject.setTypeId(typePathMap.get(typePath.substring(0, typePath.length() - 1)).getTypeId());
                }
                controlProjectList.add(controlProject);
            }
            // 先保存分组
            saving = true;
            // Types go first so the projects saved next reference typeIds that already exist in
            // the same transaction.
            controlProjectTypeService.saveBatch(addTypeList);
            // 保存控制项信息
            saveBatch(controlProjectList);
            // 补充controlProjectId
            for (ControlProject controlProject : controlProjectList) {
                // controlProjectId is copied from the key saveBatch left on each entity, which
                // takes a second write. By contrast, saveControlProject generates both values
                // before inserting.
                controlProject.setControlProjectId(String.valueOf(controlProject.getControlProjectPK()));
            }
            updateBatchById(controlProjectList);

            importResultVo.setControlProjectNum(controlProjectList.size());
            // Only types created by this import are counted, not existing ones that rows were
            // attached to.
            importResultVo.setControlProjectTypeNum(addTypeList.size());
            return ApiResponse.success(importResultVo);
        } catch (IllegalArgumentException e) {
            if (saving) {
                throw e;
            }
            return ApiResponse.fail(e.getMessage());
        } catch (Exception e) {
            if (saving) {
                throw new BaseException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED));
            }
            return ApiResponse.fail(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED));
        }
    }

    @Override
    public List<ControlProjectVo> queryList(ControlProjectPageDto dto) {
        return controlProjectMapper.queryList(dto);
    }

    /**
     * 递归创建控制项分组类型
     * @param isNotExistTypePathList
     * @param typeIdMap
     * @param controlProjectType
     * @param parentTypeId
     * @param level
     * @param addTypeList
     * @param typePathMap
     * @return
     */
    private String createSpcControlProjectType(List<String> isNotExistTypePathList, Map<String, ControlProjectType> typeIdMap, ControlProjectType controlProjectType, String parentTypeId, int level, List<ControlProjectType> addTypeList, Map<String, ControlProjectType> typePathMap) {
        // Base case: once every missing level has been handled, the id of the last created or
        // reused type is returned up through the recursion. For ["B","C"] this happens at level 2.
        if (level > isNotExistTypePathList.size() - 1) {
            return parentTypeId;
        }
        ControlProjectType createType = new ControlProjectType();
        String LastTypeId = CommonUtils.generateAssignId(ControlProjectType.class);
        // Only the first call for a path with no existing ancestor has no parent. That call
        // creates a root at level 1 whose id path is just its own id.
        if (HussarUtils.isEmpty(parentTypeId)) {
            createType.setTypeLevel(1);
            createType.setTypeName(isNotExistTypePathList.get(0));
            createType.setTypeNamePath(isNotExistTypePathList.get(0));
            createType.setTypePath(LastTypeId.toString());
            createType.setTypeId(LastTypeId);
            createType.setTypePK(Long.parseLong(LastTypeId));
        } else {
            // The first call passes the parent explicitly. If it comes without an entity, the
            // parent is looked up by id from the shared map.
            if (HussarUtils.isEmpty(controlProjectType)) {
                controlProjectType = typeIdMap.get(parentTypeId);
            }
            // Name paths join names and type paths join ids. Under a parent "A" with id 10 at
            // level 1, "B" becomes level 2 with name path "A/B", type path "10/<new id>" and
            // parentId 10.
            createType.setTypeLevel(controlProjectType.getTypeLevel() + 1);
            createType.setTypeNamePath(controlProjectType.getTypeNamePath() + "/" + isNotExistTypePathList.get(level));
            createType.setParentId(HussarUtils.isEmpty(controlProjectType.getTypeId()) ? parentTypeId : controlProjectType.getTypeId());
            createType.setTypePath(controlProjectType.getTypePath() + "/" + LastTypeId);
            createType.setTypeId(LastTypeId);
            createType.setTypePK(Long.parseLong(LastTypeId));
            createType.setTypeName(isNotExistTypePathList.get(level));
        }
        createType.setCreatorName(BaseSecurityUtil.getUser().getUserName());
        createType.setCreator(BaseSecurityUtil.getUser().getUserId());
        createType.setCreateTime(LocalDateTime.now());
        // If this name path is already known, the existing type is reused and the new object and
        // its generated id are dropped. Otherwise the new type is queued for saving and registered
        // in both maps, so later rows and deeper levels can find it.
        if (!typePathMap.containsKey(createType.getTypeNamePath())) {
            addTypeList.add(createType);
            typePathMap.put(createType.getTypeNamePath(), createType);
            typeIdMap.put(createType.getTypeId(), createType);
            controlProjectType = createType;
        } else {
            controlProjectType = typePathMap.get(createType.getTypeNamePath());
        }
        // Recurses one level deeper, with the type just created or reused as the parent.
        return createSpcControlProjectType(isNotExistTypePathList, typeIdMap, controlProjectType, controlProjectType.getTypeId(), level + 1, addTypeList, typePathMap);
    }

    /**
     * 查询控制项目分组路径
     *
     * @param controlProjectId
     * @return
     */
    @Override
    public ControlProjectTypePathVo selectTypePath(String controlProjectId) {
        // Returns the mapper's result as is.
        return controlProjectMapper.selectTypePath(controlProjectId);
    }
}
