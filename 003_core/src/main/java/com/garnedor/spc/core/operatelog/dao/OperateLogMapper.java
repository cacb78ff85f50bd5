package com.garnedor.spc.core.operatelog.dao;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.operatelog.dto.OperateLogDTO;
import com.garnedor.spc.core.operatelog.model.OperateLog;
import com.garnedor.spc.core.operatelog.vo.OperateLogVO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * <p>
 * 操作日志 Mapper 接口
 * </p>
 *
 */
@Mapper
public interface OperateLogMapper extends HussarMapper<OperateLog> {

    /**
     * 操作日志列表
     *
     * @param page 分页
     * @param dto 查询条件
     * @return 操作日志列表
     */
    List<OperateLogVO> queryOperateLogList(@Param("page") Page page, @Param("dto") OperateLogDTO dto);
}
