// Stand-in for the platform's AbstractNoIconHussarLazyTreeDefinition: a node of a lazily loaded tree
// (its children are fetched by id when it is opened).
package com.garnedor.hussar.common.treemodel;

import java.io.Serializable;

/**
 * 懒加载树节点（无图标）
 *
 * @param <T> 节点类型
 * @param <K> 主键类型
 */
public abstract class AbstractNoIconHussarLazyTreeDefinition<T, K> implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * 节点id
   */
  private K id;

  /**
   * 父节点id
   */
  private K parentId;

  /**
   * 节点名称
   */
  private String text;

  /**
   * 是否叶子节点
   */
  private Boolean isLeaf;

  public K getId() {
    return id;
  }

  public void setId(K id) {
    this.id = id;
  }

  public K getParentId() {
    return parentId;
  }

  public void setParentId(K parentId) {
    this.parentId = parentId;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public Boolean getIsLeaf() {
    return isLeaf;
  }

  public void setIsLeaf(Boolean isLeaf) {
    this.isLeaf = isLeaf;
  }
}
