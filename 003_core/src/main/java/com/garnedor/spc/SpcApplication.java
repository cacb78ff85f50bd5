package com.garnedor.spc;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * Starts the SPC web service: the beans of the core and adapter modules and the platform stand-ins.
 */
@SpringBootApplication(scanBasePackages = {"com.garnedor.spc", "com.garnedor.hussar"})
public class SpcApplication {

  public static void main(String[] args) {
    SpringApplication.run(SpcApplication.class, args);
  }

  /**
   * Pages and counts the statements that take a Page argument.
   */
  @Bean
  public MybatisPlusInterceptor mybatisPlusInterceptor() {
    MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
    interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
    return interceptor;
  }
}
