// Stand-in for the platform's user search condition (com.garnedor.hussar).
package com.garnedor.hussar.authorization.permit.dto;

import java.util.List;

import lombok.Data;

/**
 * Which users to find: those holding any of the roles.
 */
@Data
public class SearchUserDto {

  private List<Long> roleIds;
}
