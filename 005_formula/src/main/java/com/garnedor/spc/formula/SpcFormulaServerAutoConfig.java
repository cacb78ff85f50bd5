/*
 * Registers core-package Spring components and MyBatis mappers for the formula server.
 */
package com.garnedor.spc.formula;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * The ** wildcard matches dao packages nested at any depth below core.
 */
@Configuration
@ComponentScan({"com.garnedor.spc.core"})
@MapperScan("com.garnedor.spc.core.**.dao")
public class SpcFormulaServerAutoConfig {
}
