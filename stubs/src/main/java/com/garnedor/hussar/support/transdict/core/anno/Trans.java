// Stand-in for the platform's Trans: marks a field whose dictionary label is written into the fields named in refs.
package com.garnedor.hussar.support.transdict.core.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字典翻译注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Trans {

  /**
   * 翻译类型
   */
  String type() default "";

  /**
   * 命名空间
   */
  String namespace() default "";

  /**
   * 字典键
   */
  String key() default "";

  /**
   * 查询字段
   */
  String[] queryFields() default {};

  /**
   * 结果写入的字段，形如 "字段名#label"
   */
  String[] refs() default {};
}
