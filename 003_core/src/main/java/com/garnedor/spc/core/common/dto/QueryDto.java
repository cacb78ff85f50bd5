package com.garnedor.spc.core.common.dto;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import lombok.Data;

/**
 * <p>
 * 分页查询基础类
 * </p>
 *
 * @param <T> 分页记录类型
 */
@Data
public class QueryDto<T> {

    /**
     * 当前页
     */
    private Long current = 1L;

    /**
     * 每页条数
     */
    private Long size = 10L;

    /**
     * 按当前页和每页条数构建分页对象
     *
     * @return 分页对象
     */
    public Page<T> getPage() {
        return new Page<>(current, size);
    }
}
