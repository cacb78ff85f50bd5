/*
 * MyBatis mapper for raw data pool records that adds custom queries to the base HussarMapper.
 * These cover a paged list, an unpaged list, batched reads for export, reads filtered by field
 * settings for a control project, and option strings for a field. The statement text is bound
 * through the @Param names, so renaming a parameter breaks it.
 */
package com.garnedor.spc.core.dataPool.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.FilterFieldListVo;
import com.garnedor.spc.core.dataPool.dto.DataPoolDataDto;
import com.garnedor.spc.core.dataPool.dto.DataPoolFieldEnumOptionQueryDto;
import com.garnedor.spc.core.dataPool.model.DataPoolDataEntity;
import com.garnedor.spc.core.dataPool.vo.DataPoolDataVo;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 原始数据Mapper
 * </p>
 *
 */
@Mapper
public interface DataPoolDataMapper extends HussarMapper<DataPoolDataEntity> {
    /**
     * The page argument is a raw MyBatis-Plus Page, and the same object type comes back filled
     * with DataPoolDataVo records.
     */
    Page<DataPoolDataVo> getList(@Param("page") Page page, @Param("dto") DataPoolDataDto dto);

    /**
     * Export reads in batches keyed by the last sort value seen and a size limit, so callers move
     * on by sort value rather than by row offset.
     */
    List<DataPoolDataVo> getExportBatch(@Param("dto") DataPoolDataDto dto, @Param("lastDataSort") Integer lastDataSort, @Param("limitSize") Integer limitSize);

    List<DataPoolDataVo> listDynamicData(@Param("filterFieldListVo") FilterFieldListVo filterFieldListVo
            , @Param("lastSort") int lastSort,@Param("size") int size,@Param("controlProjectId") String controlProjectId);

    List<DataPoolDataVo> getListNoPage(@Param("dto") DataPoolDataDto dto);

    List<String> listFieldEnumOptions(@Param("dto") DataPoolFieldEnumOptionQueryDto dto);
}
