// Stand-in for the platform's role service (com.garnedor.hussar).
package com.garnedor.hussar.authorization.permit.service;

import com.garnedor.hussar.authorization.permit.model.SysRoleGroup;
import com.garnedor.hussar.authorization.permit.model.SysRoles;

import java.util.List;

/**
 * Role groups and roles.
 */
public interface ISysRolesExternalService {

  List<SysRoleGroup> getAllRoleGroup();

  /**
   * The roles of the group (all groups when groupId is null) whose name contains roleName (any
   * name when roleName is empty).
   */
  List<SysRoles> searchRoleToGroup(Long groupId, String roleName);
}
