/*
 * Spring configuration that registers beans from the adapter package and MyBatis mapper interfaces
 * from its dao packages.
 */
package com.garnedor.spc.adapter.conf;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * The "**" pattern matches dao packages at any depth under adapter.
 */
@Configuration
@ComponentScan("com.garnedor.spc.adapter")
@MapperScan("com.garnedor.spc.adapter.**.dao")
public class SpcAdapterServerAutoConfig {

}
