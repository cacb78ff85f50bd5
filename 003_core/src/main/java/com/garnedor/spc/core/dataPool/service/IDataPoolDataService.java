package com.garnedor.spc.core.dataPool.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldListVo;
import com.garnedor.spc.core.dataPool.dto.DataPoolDataDto;
import com.garnedor.spc.core.dataPool.dto.DataPoolFieldEnumOptionQueryDto;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;
import com.garnedor.spc.core.dataPool.vo.DataPoolDataVo;
import com.garnedor.spc.core.dataPool.vo.FieldEnumOptionPageVo;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

/**
 * Service for data pool data. Generic persistence over DataPoolDataEntity comes from
 * HussarService; the methods here add querying, export and batch save.
 */
public interface IDataPoolDataService extends HussarService<DataPoolDataEntity> {

    /**
     * Returns one page of data pool records matching the conditions in the DTO.
     */
    Page<DataPoolDataVo> queryPage(DataPoolDataDto dataPoolDataDto);

    /**
     * 数据池数据导出
     *
     * @param dataPoolDataDto 查询参数
     * @param response        HTTP 响应
     */
    void export(DataPoolDataDto dataPoolDataDto, HttpServletResponse response);

    /**
     * @param query      字段信息
     * @param pageNumber 页码
     * @param pageSize   页面大小
     * @param syncDataId 同步数据id
     * @return 数据池数据列表
     **/
    List<DataPoolDataVo> listDynamicData(FilterFieldListVo query, int pageNumber, int pageSize, String syncDataId);

    /**
     * 批量保存数据池数据
     *
     * @param dataPoolDataList 数据池数据集合
     **/
    Boolean saveDataBatch(List<DataPoolDataEntity> dataPoolDataList);

    /**
     * 查询数据池数据列表
     *
     * @param dataPoolDataDto 查询基础类
     * @return 数据池数据列表
     */
    List<DataPoolDataVo> queryList(DataPoolDataDto dataPoolDataDto);

    /**
     * 查询字段枚举值选项列表
     *
     * @param queryDto 查询参数
     * @return 字段枚举值选项列表
     */
    FieldEnumOptionPageVo queryFieldEnumOptions(DataPoolFieldEnumOptionQueryDto queryDto);
}
