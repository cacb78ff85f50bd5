// Stand-in for the platform's user service (com.garnedor.hussar).
package com.garnedor.hussar.authorization.permit.service;

import com.garnedor.hussar.authorization.permit.dto.SearchUserDto;
import com.garnedor.hussar.authorization.permit.vo.OrganUserTreeVo;
import com.garnedor.hussar.authorization.permit.vo.UserVo;

import java.util.List;

/**
 * Organisation tree and user look-ups.
 */
public interface IHussarBaseUserBoService {

  /**
   * The children of the given organisations: resultType 0 the child organisations, 1 the users
   * in them, 2 both. With includeSelf the given organisations come first.
   */
  List<OrganUserTreeVo> lazyOrganUserTree(List<Long> struIds, boolean includeSelf, Integer resultType);

  /**
   * The users holding any of the roles in roleIds (none when roleIds is empty).
   */
  List<UserVo> getUsersByOrganUserRole(SearchUserDto searchUserDto);
}
