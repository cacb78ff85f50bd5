// Stand-in for the platform's BaseEntity: the marker of persistent and transfer objects.
package com.garnedor.hussar.platform.core.base.entity;

import java.io.Serializable;

/**
 * 实体标记接口
 */
public interface BaseEntity extends Serializable {
}
