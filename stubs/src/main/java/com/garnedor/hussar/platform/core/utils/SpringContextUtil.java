// Stand-in for the platform's SpringContextUtil: static access to the application context.
package com.garnedor.hussar.platform.core.utils;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Spring 上下文工具类。
 * As a BeanFactoryPostProcessor it is created, and receives the context, before any ordinary bean,
 * so static initialisers of classes that beans use may already call getBean.
 */
@Component
public class SpringContextUtil implements ApplicationContextAware, BeanFactoryPostProcessor {

  private static ApplicationContext applicationContext;

  @Override
  public void setApplicationContext(ApplicationContext context) throws BeansException {
    applicationContext = context;
  }

  @Override
  public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
    // nothing to change; see the class comment
  }

  public static <T> T getBean(Class<T> clazz) {
    return applicationContext.getBean(clazz);
  }
}
