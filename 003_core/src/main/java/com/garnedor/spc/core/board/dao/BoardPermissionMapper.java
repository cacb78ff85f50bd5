/*
 * MyBatis mapper for board permission rows that adds one lookup of board ids to the inherited
 * CRUD.
 */
package com.garnedor.spc.core.board.dao;

import com.garnedor.hussar.support.mp.base.mapper.HussarMapper;
import com.garnedor.spc.core.board.model.BoardPermission;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface BoardPermissionMapper extends HussarMapper<BoardPermission> {
    /**
     * Takes one user id and lists of department and role ids, bound as userId, deptIds and
     * roleIds, and returns a list of board ids.
     */
    List<Long> queryPermittedBoardIds(@Param("userId") Long userId, @Param("deptIds") List<Long> deptIds, @Param("roleIds") List<Long> roleIds);
}
