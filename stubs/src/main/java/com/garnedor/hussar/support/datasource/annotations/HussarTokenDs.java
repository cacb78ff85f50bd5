// Stand-in for the platform's HussarTokenDs: picks the data source of the signed-in user's tenant.
// There is one data source here, so it only marks the class.
package com.garnedor.hussar.support.datasource.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 按令牌切换数据源
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface HussarTokenDs {
}
