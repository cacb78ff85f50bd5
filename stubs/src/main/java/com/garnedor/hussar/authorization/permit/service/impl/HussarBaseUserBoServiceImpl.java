// Stand-in for the platform's user service (com.garnedor.hussar): reads SYS_STRU, SYS_USERS, SYS_USER_ROLE.
package com.garnedor.hussar.authorization.permit.service.impl;

import com.garnedor.hussar.authorization.permit.dto.SearchUserDto;
import com.garnedor.hussar.authorization.permit.service.IHussarBaseUserBoService;
import com.garnedor.hussar.authorization.permit.vo.OrganUserTreeVo;
import com.garnedor.hussar.authorization.permit.vo.UserVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class HussarBaseUserBoServiceImpl implements IHussarBaseUserBoService {

  private static final String ORGAN_SQL = "SELECT s.STRU_ID, s.PARENT_ID, s.ORGAN_NAME, s.ORGAN_CODE, s.STRU_TYPE, "
      + "(SELECT COUNT(*) FROM SYS_USERS u WHERE u.DEPT_ID = s.STRU_ID) AS USER_COUNT, "
      + "(SELECT COUNT(*) FROM SYS_STRU c WHERE c.PARENT_ID = s.STRU_ID) AS CHILD_COUNT FROM SYS_STRU s WHERE ";

  private final NamedParameterJdbcTemplate jdbcTemplate;

  public HussarBaseUserBoServiceImpl(NamedParameterJdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  @Override
  public List<OrganUserTreeVo> lazyOrganUserTree(List<Long> struIds, boolean includeSelf, Integer resultType) {
    List<OrganUserTreeVo> nodes = new ArrayList<>();
    if (struIds == null || struIds.isEmpty()) {
      return nodes;
    }
    boolean withUsers = resultType != null && resultType != 0;
    MapSqlParameterSource params = new MapSqlParameterSource("ids", struIds);
    if (includeSelf) {
      nodes.addAll(organNodes("s.STRU_ID IN (:ids)", params, withUsers));
    }
    if (resultType == null || resultType != 1) {
      nodes.addAll(organNodes("s.PARENT_ID IN (:ids)", params, withUsers));
    }
    if (withUsers) {
      nodes.addAll(jdbcTemplate.query("SELECT USER_ID, DEPT_ID, USER_NAME, USER_ACCOUNT, ACCOUNT_STATUS FROM SYS_USERS "
          + "WHERE DEPT_ID IN (:ids) ORDER BY USER_ORDER, USER_ID", params, (rs, rowNum) -> {
            OrganUserTreeVo node = new OrganUserTreeVo();
            node.setId(rs.getLong("USER_ID"));
            node.setParentId(rs.getLong("DEPT_ID"));
            node.setText(rs.getString("USER_NAME"));
            node.setCode(rs.getString("USER_ACCOUNT"));
            node.setAccountStatus(rs.getString("ACCOUNT_STATUS"));
            node.setTypes("user");
            node.setIsLeaf(true);
            return node;
          }));
    }
    return nodes;
  }

  private List<OrganUserTreeVo> organNodes(String condition, MapSqlParameterSource params, boolean withUsers) {
    return jdbcTemplate.query(ORGAN_SQL + condition + " ORDER BY s.STRU_ORDER, s.STRU_ID", params, (rs, rowNum) -> {
      OrganUserTreeVo node = new OrganUserTreeVo();
      node.setId(rs.getLong("STRU_ID"));
      node.setParentId(rs.getLong("PARENT_ID"));
      node.setText(rs.getString("ORGAN_NAME"));
      node.setCode(rs.getString("ORGAN_CODE"));
      node.setOrganType(rs.getString("STRU_TYPE"));
      node.setUserCount(rs.getInt("USER_COUNT"));
      node.setTypes("organ");
      node.setIsLeaf(rs.getInt("CHILD_COUNT") == 0 && (!withUsers || node.getUserCount() == 0));
      return node;
    });
  }

  @Override
  public List<UserVo> getUsersByOrganUserRole(SearchUserDto searchUserDto) {
    if (searchUserDto == null || searchUserDto.getRoleIds() == null || searchUserDto.getRoleIds().isEmpty()) {
      return Collections.emptyList();
    }
    return jdbcTemplate.query("SELECT DISTINCT u.USER_ID AS ID, u.USER_ACCOUNT, u.USER_NAME, u.DEPT_ID FROM SYS_USERS u "
        + "JOIN SYS_USER_ROLE r ON r.USER_ID = u.USER_ID WHERE r.ROLE_ID IN (:roleIds) ORDER BY u.USER_ID",
        new MapSqlParameterSource("roleIds", searchUserDto.getRoleIds()), new BeanPropertyRowMapper<>(UserVo.class));
  }
}
