/*
 * Imports a comparison boxplot sheet and runs boxplot analysis on its data or on data pool
 * records. The import reads column B (the measured value) and one or two label columns (C and D)
 * and caches the parsed cells for two hours. The cache key is built from the id of the uploaded
 * attachment, and that id is returned to the caller as the file id. analysis() marks the
 * AnalysisInstrument as running ("2") and replaces its InstrumentBoxplot row. It then turns either
 * the cached or stored cells (source "1") or pool entities (source "2") into
 * ToolDataSourceConvertVo rows. Those rows are grouped by one or two labels, measured by
 * InstrumentBoxplotUtil, sorted and saved as JSON, and the instrument ends as "0" on success or
 * "1" with a stack trace on failure.
 */
package com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.service.impl;

import com.alibaba.excel.EasyExcel;
import com.alibaba.excel.support.ExcelTypeEnum;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.garnedor.hussar.common.security.BaseSecurityUtil;
import com.garnedor.hussar.common.security.SecurityUser;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.cache.util.DefaultCacheUtil;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.hussar.support.transaction.core.annotation.HussarTransactional;
import com.garnedor.spc.adapter.oss.service.IAttachmentManagerApiService;
import com.garnedor.spc.adapter.oss.vo.AttachmentManagerModelApiVo;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.model.AnalysisInstrument;
import com.garnedor.spc.core.analysisInstrument.analysisInstrument.service.IAnalysisInstrumentService;
import com.garnedor.spc.core.analysisInstrument.common.vo.ToolDataItem;
import com.garnedor.spc.core.analysisInstrument.dataSource.model.ToolDataSource;
import com.garnedor.spc.core.analysisInstrument.dataSource.service.IToolDataSourceService;
import com.garnedor.spc.core.analysisInstrument.dataSource.vo.ToolDataSourceConvertVo;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.dao.InstrumentBoxplotMapper;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.dto.InstrumentBoxplotDto;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.model.InstrumentBoxplot;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.service.IInstrumentBoxplotService;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.util.InstrumentBoxplotUtil;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.vo.BoxplotResultVo;
import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.vo.InstrumentBoxplotImportVo;
import com.garnedor.spc.core.analysisManage.analysisTool.service.SpcService;
import com.garnedor.spc.core.baseManage.baseConfig.service.IProcessVariableService;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.constant.NumberValidationMode;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.ExcelImportUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;
import com.garnedor.spc.core.dataPool.service.IDataPoolDataService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * <p>
 * 工具盒须图 服务实现类
 * </p>
 *
 */
@Service
public class InstrumentBoxplotServiceImpl extends HussarServiceImpl<InstrumentBoxplotMapper, InstrumentBoxplot> implements IInstrumentBoxplotService {

    @Resource
    private InstrumentBoxplotMapper instrumentBoxplotMapper;

    @Resource
    private IProcessVariableService processVariableService;

    /**
     * Uploads the imported file; the returned attachment id becomes the file id and the suffix of
     * the import cache key.
     */
    @Resource
    private IAttachmentManagerApiService attachmentManagerApiService;

    @Resource
    private SpcService spcService;

    /**
     * Holds the instrument record that analysis creates or updates and whose status it sets to
     * "2", "0" or "1".
     */
    @Resource
    private IAnalysisInstrumentService analysisInstrumentService;

    /**
     * Keeps the parsed cells of an instrument as one JSON record; analysis reads it back when no
     * cached import is used and replaces it when the data source changes.
     */
    @Resource
    private IToolDataSourceService toolDataSourceService;

    /**
     * Supplies the "decimal_num" setting that fixes the rounding used for the boxplot results.
     */
    @Resource
    private ISpcBaseConfigService spcBaseConfigService;

    /**
     * Loads the pool records analysed when the source type is "2".
     */
    @Resource
    private IDataPoolDataService dataPoolDataService;

    /**
     * 下载比较盒须图Excel 导入模板。
     * <p>
     * 该方法用于生成并填充比较盒须图Excel导入模板，通过控制项目名称等参数，确保用户可以顺利导入比较盒须图Excel数据。
     * 模板文件基于预定义的路径和命名规则，通过EasyExcel的填充功能，将特定的业务参数填充到模板中的占位符位置。
     * </p>
     *
     * @param response          HTTP 响应对象，用于返回文件流
     * @param controlProjectName 控制项目名称，用于填充模板中的占位符
     * @throws HussarException 当文件下载失败时抛出异常
     */
    @Override
    public void downLoadInstrumentBoxplotTemplate(HttpServletResponse response, String controlProjectName) {
        // Declared outside the try block so the finally block can close it whether or not the fill
        // succeeds.
        InputStream templateInputStream = null;
        try {
            // 设置响应内容类型及字符编码
            response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
            response.setCharacterEncoding("utf-8");
            // 获取对应语言的导入模板文件名
            String fileName = LangeTransactionUtil.transactionString(LangeTransactionEnum.COMPARE_BOXPLOT_IMPORT_TEMPLATE);
            // 对文件名进行URL编码
            String encodedFileName = URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20");
            // 设置文件下载的头信息
            response.setHeader("Content-Disposition", "attachment;filename*=utf-8''" + encodedFileName + ".xlsx");
            // 创建参数映射，用于填充模板
            Map<String, Object> paramMap = new HashMap<>();
            // "b2Param" must match a fill placeholder in the template sheet; EasyExcel replaces it
            // with the control project name.
            paramMap.put("b2Param", controlProjectName);
            // 构建模板文件路径
            String templatePath ="template/" + fileName + ".xlsx";
            // The template is looked up by the translated file name, so each language needs a
            // template file under that name on the classpath.
            ClassPathResource resource = new ClassPathResource(templatePath);
            try {
                // 获取模板文件输入流
                templateInputStream = resource.getInputStream();
            } catch (IOException e) {
                // This RuntimeException is caught by the outer catch below and turned into the
                // localized download error.
                throw new RuntimeException(e);
            }
            // 使用EasyExcel写入模板，并填充数据
            EasyExcel.write(response.getOutputStream())
                    .withTemplate(templateInputStream)
                    .excelType(ExcelTypeEnum.XLSX)
                    .sheet(0)
                    .doFill(paramMap);
        } catch (Exception e) {
            // Every failure, including a failed write to the response stream, is reported with the
            // same translated message, and the original exception is not attached.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.COMPARE_BOXPLOT_IMPORT_TEMPLATE_MESSAGE));
        } finally {
            // 确保输入流被关闭，避免资源泄漏
            if (templateInputStream != null) {
                // An error while closing is rethrown from the finally block and takes the place of
                // any exception already leaving the try block.
                try {
                    templateInputStream.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * 导入Excel文件并处理工具盒须图数据。
     *
     * <p>
     * 该方法用于解析上传的Excel文件，验证数据格式，并将数据转换为指定的对象结构。
     * </p>
     *
     * @param file 上传的Excel文件
     * @return {@link InstrumentBoxplotImportVo} 导入结果对象，包含上传ID、连续变量和分类变量数据
     * @throws HussarException 当Excel文件格式错误、读取失败或必要字段为空时抛出异常
     */
    @HussarTransactional
    @Override
    public InstrumentBoxplotImportVo instrumentBoxplotImportExcel(MultipartFile file) {
        BaseSecurityUtil.getUser();
        // 校验文件格式及内容
        validateExcelFormat(file);
        // 初始化变量用于存储Excel读取结果
        List<Map<Integer, String>> rawAllRows = null;
        // With headRowNumber(0) every row is returned, so row 0 is the title row, row 1 holds the
        // column names and data starts at row 2. Each row maps a zero-based column index to its
        // cell text, and column 0 (A) is never read.
        try {
            // 使用EasyExcel读取Excel文件
            rawAllRows = EasyExcel.read(file.getInputStream())// 指定文件输入流
                    .sheet() // 获取第一个 Sheet
                    .headRowNumber(0) // 无表头行（直接读取第一行数据作为数据行）
                    .doReadSync();
        } catch (IOException e) {
            // 处理文件读取失败的情况
            throw new RuntimeException(e);
        }

        // 检查Excel文件是否为空
        if (rawAllRows.isEmpty()) {
            // A sheet with no rows at all is rejected before the row count is checked.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_MEASURE_EMPTY));
        }
        // 初始化必要字段值
        String b2CellValue = "";
        String c2CellValue = "";
        String d2CellValue = "";
        // 验证Excel数据完整性
        if (rawAllRows.size() < 2) {
            // At least the title row and the column-name row must exist; a sheet with only these
            // two rows passes and yields header items only.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_TOOL_BOXPLOT_INCOMPLETE));
        }
        // Marks which label column (2 for C, 3 for D) has no name and must be skipped. Both cannot
        // be empty, because of the check below. For example, names B="Thickness", C="", D="Line"
        // give emptyColumn 2, so only columns 1 and 3 are read.
        int emptyColumn = 0;
        Map<Integer, String> secondRowData = rawAllRows.get(1);
        // The name in column index 1 (B) is the continuous variable and is required.
        if (HussarUtils.isEmpty(secondRowData.get(1))) {
            throw new HussarException("A1" + LangeTransactionUtil.transactionString(LangeTransactionEnum.FIELD_NAME_EMPTY));
        }
        // C、D列至少需要填一个
        if (HussarUtils.isEmpty(secondRowData.get(2)) && HussarUtils.isEmpty(secondRowData.get(3))) {
            throw new HussarException("B1B2 " + LangeTransactionUtil.transactionString(LangeTransactionEnum.FIELD_NAME_CANNOT_SAMET_EMPTY));
        }
        if (HussarUtils.isNotEmpty(secondRowData)) {
            b2CellValue = HussarUtils.isNotEmpty(secondRowData.get(1)) ? secondRowData.get(1).toString().trim() : "";
            c2CellValue = HussarUtils.isNotEmpty(secondRowData.get(2)) ? secondRowData.get(2).toString().trim() : "";
            d2CellValue = HussarUtils.isNotEmpty(secondRowData.get(3)) ? secondRowData.get(3).toString().trim() : "";
            if (HussarUtils.isEmpty(c2CellValue)) {
                emptyColumn = 2;
            }
            if (HussarUtils.isEmpty(d2CellValue)) {
                emptyColumn = 3;
            }
        }

        // Starts at row index 1, so the column-name row becomes items with sort 1 and type "1",
        // and data rows get sort 2 upward with type "0". Blank cells are stored as "" so each kept
        // column has an item in every row. For example, a title row, a name row and one data row
        // with both C and D named produce six items.
        List<ToolDataItem> toolDataItemList= new ArrayList<>();
        // 遍历Excel数据，构建toolDataItemList
        for (int i = 1; i < rawAllRows.size(); i++) {
            Map<Integer, String> rowData = rawAllRows.get(i);
            for (int j = 1; j <= 3; j++) {
                if (j != emptyColumn) {
                    ToolDataItem toolDataItem = new ToolDataItem();
                    if (HussarUtils.isNotEmpty(rowData.get(j))) {
                        toolDataItem.setValue(rowData.get(j));
                    } else {
                        toolDataItem.setValue("");
                    }
                    toolDataItem.setColumn(j);
                    toolDataItem.setSort(i);
                    toolDataItem.setType("0");
                    if (i == 1) {
                        toolDataItem.setType("1");
                    }
                    toolDataItemList.add(toolDataItem);
                }
            }
        }
        // 初始化HTTP API响应对象
        ApiResponse<AttachmentManagerModelApiVo> response = null;
        // 声明文件上传VO对象
        AttachmentManagerModelApiVo attachment = null;
        try {
            // 尝试调用API上传文件
            response = attachmentManagerApiService.uploadFileWithDrag(file, null);
            attachment = response.getData();
        } catch (Exception e) {
            // 上传失败时抛出异常
            throw new HussarException(e);
        }
        // Must match the key read in saveBoxplotToolDataSource. After 7200 seconds (60*60*2) the
        // entry expires and analysis falls back to the stored JSON record.
        String cacheKey = "instrumentBoxplotImport" + attachment.getId();
        // 缓存起来,7200秒
        DefaultCacheUtil.put(cacheKey, toolDataItemList, 60*60*2L);
        // Returns the names from the name row so the caller can send them back as the dto's
        // continuousVariable and categoricalVariableList. The list holds one or two entries, C
        // before D.
        InstrumentBoxplotImportVo instrumentBoxplotImportVo = new InstrumentBoxplotImportVo();
        instrumentBoxplotImportVo.setFileId(attachment.getId());
        instrumentBoxplotImportVo.setContinuousVariable(b2CellValue);
        List<String> categoricalVariableList = new ArrayList<>();
        if (HussarUtils.isNotEmpty(c2CellValue)) {
            categoricalVariableList.add(c2CellValue);
        }
        if (HussarUtils.isNotEmpty(d2CellValue)) {
            categoricalVariableList.add(d2CellValue);
        }
        instrumentBoxplotImportVo.setCategoricalVariableList(categoricalVariableList);
        return instrumentBoxplotImportVo;
    }

    /**
     * 分析仪器箱线图数据的主方法。
     *
     * @param dto 包含分析所需参数的数据传输对象
     * @return 分析结果的ID
     */
    @Override
    public Long analysis(InstrumentBoxplotDto dto) {
        AnalysisInstrument analysisInstrument = new AnalysisInstrument();
        List<DataPoolDataEntity> dataPoolDataEntityList = new ArrayList<>();
        // Pool sample values are checked as numbers before any record is written, so a format
        // error here leaves no instrument or boxplot row behind.
        if ("2".equals(dto.getSourceType())) {
            dataPoolDataEntityList = dataPoolDataService.listByIds(dto.getPoolDataIdList());
            // 校验dataPoolDataEntityList分析所需列的格式。
            CommonUtils.validateDataSourceColumnFormats(dataPoolDataEntityList, DataPoolDataEntity::getSampleValue, NumberValidationMode.ANY_NUMBER);
        }
        SecurityUser user = BaseSecurityUtil.getUser();
        // 分析起始时间
        LocalDateTime now = LocalDateTime.now();
        // 初始化数据源转换对象列表
        List<ToolDataSourceConvertVo> toolDataSourceConvertVoList = new ArrayList<>();
        // 保存或更新分析仪器信息
        analysisInstrument = saveOrUpdateAnalysisInstrument(dto, user);
        // 保存仪器箱线图数据
        InstrumentBoxplot instrumentBoxplot = saveInstrumentBoxplot(dto, analysisInstrument);
        // Only failures from this point on are caught. They set the status to "1" with the stack
        // trace as the result, and the message puts the instrument id before "##" so the caller
        // can recover the id. Failures in the two save calls above propagate without any status
        // change.
        try {
            // 保存箱线图工具数据源
            saveBoxplotToolDataSource(user, now, dto, analysisInstrument, dataPoolDataEntityList, toolDataSourceConvertVoList);
            // 执行箱线图分析
            analysisInstrumentBoxplot(dto, instrumentBoxplot, toolDataSourceConvertVoList);
            // 更新分析状态为成功
            analysisInstrumentService.update(new LambdaUpdateWrapper<AnalysisInstrument>()
                    // 设置状态为成功
                    .set(AnalysisInstrument::getAnalysisStatus, "0")
                    // 清空分析结果字段
                    .set(AnalysisInstrument::getAnalysisResult, "")
                    // 通过ID定位要更新的记录
                    .eq(AnalysisInstrument::getAnalysisInstrumentId, analysisInstrument.getAnalysisInstrumentId())
            );
        } catch (Exception e) {
            // 更新分析状态为失败，并记录错误信息
            analysisInstrumentService.update(new LambdaUpdateWrapper<AnalysisInstrument>()
                    // 设置状态为失败
                    .set(AnalysisInstrument::getAnalysisStatus, "1")
                    // 记录异常堆栈信息
                    .set(AnalysisInstrument::getAnalysisResult, CommonUtils.getStackTraceAsString(e))
                    // 通过ID定位要更新的记录
                    .eq(AnalysisInstrument::getAnalysisInstrumentId, analysisInstrument.getAnalysisInstrumentId())
            );
            // 抛出包含分析实例ID和错误信息的异常
            throw new HussarException( analysisInstrument.getAnalysisInstrumentId() + "##" + LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
        // 返回分析实例的ID
        return analysisInstrument.getAnalysisInstrumentId();
    }

    /**
     * 将分散在不同列中的数据项合并为一个分析数据源转换对象
     * 此方法主要用于处理从多列获取的数据，将它们整合为一个单一的数据项，并指定数据值和两个连续变量
     *
     * @param dataByColumn 按列索引组织的数据项映射如果某列没有数据，则对应的列索引将缺失
     * @return 合并后的分析数据源转换对象
     */
    private ToolDataSourceConvertVo mergeToAnalysisData(Map<Integer, ToolDataItem> dataByColumn) {
        // 获取各列的数据项，缺失的列为null
        ToolDataItem column1Data = dataByColumn.get(1);
        // Column 1 holds the measured value and is always present for import rows, because
        // emptyColumn can only be 2 or 3; columns 2 and 3 may be absent.
        ToolDataItem column2Data = dataByColumn.get(2);
        ToolDataItem column3Data = dataByColumn.get(3);
        // 创建目标对象
        ToolDataSourceConvertVo toolDataSourceConvertVo = new ToolDataSourceConvertVo();

        // 设置数据值为第1列数据的值
        toolDataSourceConvertVo.setDataValue(column1Data.getValue());
        // 第2、3列都有数据时，分别设为第一、第二个连续变量；只有一列有数据时，设为第一个连续变量
        if (HussarUtils.isNotEmpty(column2Data) && HussarUtils.isNotEmpty(column3Data)) {
            toolDataSourceConvertVo.setFirstContinuousVariable(column2Data.getValue());
            toolDataSourceConvertVo.setSecondContinuousVariable(column3Data.getValue());
        } else if(HussarUtils.isNotEmpty(column2Data)){
            toolDataSourceConvertVo.setFirstContinuousVariable(column2Data.getValue());
        } else if (HussarUtils.isNotEmpty(column3Data)) {
            toolDataSourceConvertVo.setFirstContinuousVariable(column3Data.getValue());
        }
        toolDataSourceConvertVo.setDataSort(column1Data.getSort());
        // 返回合并后的数据源转换对象
        return toolDataSourceConvertVo;
    }

    /**
     * 根据两个连续变量对工具数据源进行分组和补全
     * <p>
     * 此方法的目的是将工具数据源根据两个连续变量进行分组，并确保每个可能的分组组合都有一个对应的值，即使某些组合在原始数据中缺失
     *
     * @param toolDataSourceConvertVoList 工具数据源的列表，每个数据源包含两个连续变量
     * @return 以第一个连续变量为第一级键、第二个连续变量为第二级键，值为数据源列表的Map
     */
    private Map<String, Map<String, List<ToolDataSourceConvertVo>>> groupToolDataSource(List<ToolDataSourceConvertVo> toolDataSourceConvertVoList) {
        // 第一步：按第一个连续变量分组，再按第二个连续变量分组（形成嵌套Map）
        Map<String, Map<String, List<ToolDataSourceConvertVo>>> groupedByFirstThenSecond =
                toolDataSourceConvertVoList.stream()
                        .collect(Collectors.groupingBy(
                                ToolDataSourceConvertVo::getFirstContinuousVariable,
                                // 第二级分组键
                                Collectors.groupingBy(ToolDataSourceConvertVo::getSecondContinuousVariable)
                        ));

        // 第二步：提取原始数据中所有唯一的第一级键和第二级键
        Set<String> allFirstKeys = toolDataSourceConvertVoList.stream()
                .map(ToolDataSourceConvertVo::getFirstContinuousVariable)
                .collect(Collectors.toSet());
        // Second-level keys are collected across the whole list, not per first key; this is what
        // lets every first key receive every second key below.
        Set<String> allSecondKeys = toolDataSourceConvertVoList.stream()
                .map(ToolDataSourceConvertVo::getSecondContinuousVariable)
                .collect(Collectors.toSet());

        // 第三步：补全嵌套Map中不存在的键（空的List）
        Map<String, Map<String, List<ToolDataSourceConvertVo>>> completeGroupMap = new HashMap<>();
        // Builds the full cross product of labels. Data with pairs (A,X), (A,Y) and (B,X) gives B
        // a Y entry holding an empty list. Collectors.groupingBy throws on a null key, so every
        // row must carry both labels before this method is called.
        for (String firstKey : allFirstKeys) {
            Map<String, List<ToolDataSourceConvertVo>> secondLevelMap = new HashMap<>();
            for (String secondKey : allSecondKeys) {
                List<ToolDataSourceConvertVo> targetList = groupedByFirstThenSecond
                        // 若第一级键不存在，返回空Map
                        .getOrDefault(firstKey, new HashMap<>())
                        // 若第二级键不存在，返回空List
                        .getOrDefault(secondKey, new ArrayList<>());
                // 存入第二级Map
                secondLevelMap.put(secondKey, targetList);
            }
            // 存入第一级Map
            completeGroupMap.put(firstKey, secondLevelMap);
        }
        // 返回补全后的嵌套分组结果
        return completeGroupMap;
    }

    /**
     * 根据提供的DTO和用户信息，保存或更新分析仪器的记录。
     *
     * @param dto  数据传输对象，包含要更新或保存的仪器信息。
     * @param user 当前操作的用户信息，用于设置创建者和最后编辑者。
     * @return 保存或更新后的AnalysisInstrument实体对象。
     */
    private AnalysisInstrument saveOrUpdateAnalysisInstrument(InstrumentBoxplotDto dto, SecurityUser user) {
        // Copies matching properties from the dto. A present analysisInstrumentId makes
        // saveOrUpdate update that record; otherwise a new record is inserted with this user as
        // creator.
        AnalysisInstrument analysisInstrument = BeanUtil.copy(dto, AnalysisInstrument.class);
        // analysisInstrumentId 为空时为新建，设置创建人
        if (HussarUtils.isEmpty(dto.getAnalysisInstrumentId())) {
            analysisInstrument.setCreatorName(user.getUserName());
        }
        analysisInstrument.setLastEditorName(user.getUserName());
        // Status "2" marks the analysis as in progress until analysis() sets "0" or "1". The
        // caller relies on saveOrUpdate leaving the record id on this entity.
        analysisInstrument.setAnalysisStatus("2");
        analysisInstrumentService.saveOrUpdate(analysisInstrument);
        return analysisInstrument;
    }

    /**
     * 保存盒须图工具数据源。
     * <p>
     * 该方法根据传入的DTO和相关数据，更新或插入盒须图工具的数据源信息。
     * 如果传入的DTO表明需要更改分析数据源，则会删除现有数据并准备新的数据进行插入或更新。
     * 此方法主要用于数据处理流程中的数据导入或更新步骤。
     * </p>
     *
     * @param user                        用户信息
     * @param now                         当前时间
     * @param dto                         数据传输对象，包含数据分析所需的信息
     * @param analysisInstrument          分析仪器信息
     * @param dataPoolDataEntityList      数据池数据实体列表
     * @param toolDataSourceConvertVoList 工具数据源转换后的数据列表
     * @throws Exception 可能抛出的异常，如数据处理失败等
     */
    private void saveBoxplotToolDataSource(SecurityUser user, LocalDateTime now, InstrumentBoxplotDto dto, AnalysisInstrument analysisInstrument,
                                           List<DataPoolDataEntity> dataPoolDataEntityList, List<ToolDataSourceConvertVo> toolDataSourceConvertVoList) throws Exception {
        // 从DTO中获取分类变量列表，用于分析
        List<String> categoricalVariableList = dto.getCategoricalVariableList();
        // 初始化工具数据源对象
        ToolDataSource toolDataSource = new ToolDataSource();
        // 初始化工具数据项列表
        List<ToolDataItem> toolDataItemList = new ArrayList<>();
        // 如果数据源类型为Excel导入
        if ("1".equals(dto.getSourceType())) {
            // The cached import is read only when the data source has changed. Otherwise, or when
            // the cache entry has expired, the cells come from the stored JSON record of this
            // instrument.
            if ("1".equals(dto.getChangeAnalysisDataSource())) {
                String cache = "instrumentBoxplotImport" + dto.getFileId();
                toolDataItemList = (List<ToolDataItem>) DefaultCacheUtil.get(cache);
            }
            if (HussarUtils.isEmpty(toolDataItemList)) {
                // Each save below first removes the instrument's existing records, so at most one
                // ToolDataSource per instrument is written here, which getOne relies on.
                ToolDataSource storedDataSource = toolDataSourceService.getOne(new LambdaQueryWrapper<ToolDataSource>()
                        .eq(ToolDataSource::getAnalysisInstrumentId, analysisInstrument.getAnalysisInstrumentId()));
                String toolDataItemJson = storedDataSource.getToolDataItem();
                toolDataItemList = JSON.parseArray(toolDataItemJson, ToolDataItem.class);
            }
            // 步骤1：过滤掉sort为null的元素，按sort分组
            Map<Integer, List<ToolDataItem>> groupedBySort = toolDataItemList.stream()
                    .filter(data -> data.getSort() != null) // 排除sort为null的无效数据
                    .collect(Collectors.groupingBy(
                            ToolDataItem::getSort,
                            Collectors.toList()
                    ));

            // 步骤2：遍历每个sort分组，构建ToolDataSourceConvertVo列表（跳过表头行）
            for (Map.Entry<Integer, List<ToolDataItem>> entry : groupedBySort.entrySet()) {
                Integer dataSort = entry.getKey();
                // Sort 1 is the column-name row written by the import and carries names, not data.
                if (dataSort == 1) {
                    continue;
                }
                List<ToolDataItem> groupData = entry.getValue();

                // 步骤3：将当前sort分组内的数据按column存入Map，方便快速查找
                // Key：column编号，Value：该列的第一个ToolDataItem
                Map<Integer, ToolDataItem> dataByColumn = groupData.stream()
                        .collect(Collectors.toMap(
                                ToolDataItem::getColumn,
                                data -> data,
                                // 若有重复column，取第一个
                                (d1, d2) -> d1
                        ));

                // 步骤4：合并当前sort的第1列、第2列、第3列数据到一个ToolDataSourceConvertVo对象
                ToolDataSourceConvertVo toolDataSourceConvertVo = mergeToAnalysisData(dataByColumn);
                toolDataSourceConvertVoList.add(toolDataSourceConvertVo);
            }
            // 如果数据源类型为数据池数据
        } else if ("2".equals(dto.getSourceType())) {
            // 构建连续变量的工具数据项
            toolDataItemList.add(new ToolDataItem(0, "1", dto.getContinuousVariable(), 1));
            // 构建分类变量的工具数据项
            for(int i = 0;i < categoricalVariableList.size();i++) {
                toolDataItemList.add(new ToolDataItem(0, "1", categoricalVariableList.get(i), i + 2));
            }
            // 遍历数据池数据实体，构建工具数据项
            for (int i = 0; i < dataPoolDataEntityList.size(); i++) {
                ToolDataSourceConvertVo toolDataSourceConvertVo = new ToolDataSourceConvertVo();
                DataPoolDataEntity analysisData = dataPoolDataEntityList.get(i);
                int dataSort = i + 1;
                toolDataItemList.add(new ToolDataItem(dataSort, "0", analysisData.getSampleValue(), 1));
                // 设置工具数据源转换对象的属性
                toolDataSourceConvertVo.setDataSort(dataSort);
                toolDataSourceConvertVo.setDataValue(analysisData.getSampleValue());
                if (dto.getCategoricalVariableList() != null && categoricalVariableList.size() >= 1) {
                    // The label is read from the pool entity field named by the categorical
                    // variable and is stored both as a cell (column 2 or 3) and on the analysis
                    // row.
                    String firstValue = CommonUtils.getFieldValue(analysisData, categoricalVariableList.get(0));
                    toolDataItemList.add(new ToolDataItem(dataSort, "0", firstValue, 2));
                    toolDataSourceConvertVo.setFirstContinuousVariable(firstValue);
                }
                if (categoricalVariableList != null && categoricalVariableList.size() >= 2) {
                    String secondValue = CommonUtils.getFieldValue(analysisData, categoricalVariableList.get(1));
                    toolDataItemList.add(new ToolDataItem(dataSort, "0", secondValue, 3));
                    toolDataSourceConvertVo.setSecondContinuousVariable(secondValue);
                }
                toolDataSourceConvertVoList.add(toolDataSourceConvertVo);
            }
        }
        // 更新工具数据源对象的相关信息
        if ("1".equals(dto.getChangeAnalysisDataSource())) {
            // 将工具数据项列表转换为JSON格式，并设置到工具数据源对象中
            String toolDataItemJson = CommonUtils.toJsonArray(toolDataItemList);
            toolDataSource.setToolDataItem(toolDataItemJson);
            toolDataSource.setAnalysisInstrumentId(analysisInstrument.getAnalysisInstrumentId());
            if ("2".equals(dto.getSourceType())) {
                List<Long> poolIdList = dataPoolDataEntityList.stream().map(DataPoolDataEntity::getPoolDataId).collect(Collectors.toList());
                toolDataSource.setPoolId(JSONObject.toJSONString(poolIdList));
            }
            toolDataSource.setCreator(user.getUserId());
            toolDataSource.setCreatorName(user.getUserName());
            toolDataSource.setCreateTime(now);
            toolDataSource.setLastEditor(user.getUserId());
            toolDataSource.setLastEditorName(user.getUserName());
            toolDataSource.setLastTime(now);
            // When the source changes, the old records for this instrument are deleted just before
            // the new one is saved.
            toolDataSourceService.remove(new LambdaUpdateWrapper<ToolDataSource>()
                    .eq(ToolDataSource::getAnalysisInstrumentId, analysisInstrument.getAnalysisInstrumentId()));
            // 持久化工具数据源对象
            toolDataSourceService.save(toolDataSource);
        }
    }

    /**
     * Deletes any earlier boxplot row of the instrument and inserts a fresh one, so each
     * instrument has a single current result. Label names are joined by commas, for example
     * ["Line","Shift"] becomes "Line,Shift". The saved id is what updateById uses later to attach
     * the result.
     */
    private InstrumentBoxplot saveInstrumentBoxplot(InstrumentBoxplotDto dto, AnalysisInstrument analysisInstrument) {
        remove(new LambdaUpdateWrapper<InstrumentBoxplot>()
                .eq(InstrumentBoxplot::getAnalysisInstrumentId, analysisInstrument.getAnalysisInstrumentId()));
        InstrumentBoxplot instrumentBoxplot = new InstrumentBoxplot();
        instrumentBoxplot.setAnalysisInstrumentId(analysisInstrument.getAnalysisInstrumentId());
        instrumentBoxplot.setCategoricalVariable(dto.getCategoricalVariableList().stream().collect(Collectors.joining(",")));
        instrumentBoxplot.setContinuousVariable(dto.getContinuousVariable());
        save(instrumentBoxplot);
        return instrumentBoxplot;
    }

    /**
     * 分析比较盒须图的统计结果。
     *
     * @param dto 输入的DTO对象，包含分析所需的参数和数据。
     * @param instrumentBoxplot 仪器箱线图实体，用于存储分析结果。
     * @param toolDataSourceConvertVoList 工具数据源的转换列表，包含待分析的数据。
     */
    @Override
    public void analysisInstrumentBoxplot(InstrumentBoxplotDto dto, InstrumentBoxplot instrumentBoxplot, List<ToolDataSourceConvertVo> toolDataSourceConvertVoList) {
        // 定义和获取小数点位数
        SpcBaseConfigVo decimalNumConfig = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        // The setting is stored as text; a non-numeric value throws here, which analysis() records
        // as a failed run.
        Integer decimalNum = Integer.parseInt(decimalNumConfig.getConfigValue());
        // 声明一个用于存储盒须图结果的列表
        List<BoxplotResultVo> boxplotResultVoList = new ArrayList<>();
        // 根据分类变量的数量，决定数据的分组方式
        if (dto.getCategoricalVariableList().size() == 1) {
            // 当只有一个分类变量时，根据该变量的类别进行简单的分组
            Map<String, List<ToolDataSourceConvertVo>> completeGroupMap = toolDataSourceConvertVoList.stream()
                    .collect(Collectors.groupingBy(
                            ToolDataSourceConvertVo::getFirstContinuousVariable
                    ));
            // 构建盒须图结果列表
            InstrumentBoxplotUtil.buildBoxplotResultVo(completeGroupMap, null, decimalNum,  boxplotResultVoList);
        } else {
            // 当有两个分类变量时，分组方式变得稍微复杂
            // 首先根据第一个分类变量进行分组，然后根据第二个分类变量进行细分
            Map<String, Map<String, List<ToolDataSourceConvertVo>>> completeGroupMap = groupToolDataSource(toolDataSourceConvertVoList);
            // 遍历分组后的数据结构，构建详细的盒须图结果
            for(Map.Entry<String, Map<String, List<ToolDataSourceConvertVo>>> firstEntry : completeGroupMap.entrySet()) {
                String firstGroup = firstEntry.getKey();
                Map<String, List<ToolDataSourceConvertVo>> secondLevelMap = firstEntry.getValue();
                // Each first-level label is passed as the outer group name, and its inner map,
                // which includes the empty groups added by groupToolDataSource, supplies the inner
                // groups.
                InstrumentBoxplotUtil.buildBoxplotResultVo(secondLevelMap, firstGroup, decimalNum, boxplotResultVoList);
            }
        }
        // Labels sort as text with nulls first, so "10" comes before "9".
        List<BoxplotResultVo> sortedBoxplotResultVoList = boxplotResultVoList.stream()
                .sorted(Comparator
                        // 第一关键字：按xOutsideValue排序（String类型，处理null的字典序）
                        .comparing(BoxplotResultVo::getxOutsideValue, Comparator.nullsFirst(Comparator.naturalOrder()))
                        // 第二关键字：按xInsideValue排序（处理null值）
                        .thenComparing(BoxplotResultVo::getxInsideValue, Comparator.nullsFirst(Comparator.naturalOrder()))
                )
                .collect(Collectors.toList()); // 收集为新的排序后列表
        // 将盒须图结果转换为JSON字符串，并保存到实体对象中
        instrumentBoxplot.setBoxplotResult(JSONObject.toJSONString(sortedBoxplotResultVoList));
        // 更新盒须图分析关系数据
        updateById(instrumentBoxplot);
    }

    // ====================== Excel格式校验======================
    // 校验第一个Sheet中数据列的数字格式。
    private void validateExcelFormat(MultipartFile file) {
        // Opens its own stream from the upload, because the import reads the file again with
        // EasyExcel and the upload reads it a third time.
        try (InputStream is = file.getInputStream();
             Workbook workbook = WorkbookFactory.create(is)) {

            Sheet sheet = workbook.getSheetAt(0);

            // Zero-based row 2 skips the title row and the column-name row, and only column index
            // 1 (B, the value column) must hold numbers; label columns C and D may hold any text.
            int startRow = 2;
            NumberValidationMode mode = NumberValidationMode.ANY_NUMBER;
            int[] columnIndexes = {1};
            // Validate the specified columns in the sheet.
            ExcelImportUtils.validateExcelColumnFormats(sheet, startRow, mode, columnIndexes);
        } catch (IOException | HussarException e) {
            // Read errors and format errors are both reported as an import failure, with the
            // original message appended and kept as the cause.
            throw new HussarException(LangeTransactionUtil.transactionString(LangeTransactionEnum.IMPORT_FAILED) + ": " + e.getMessage(), e);
        }
    }

}
