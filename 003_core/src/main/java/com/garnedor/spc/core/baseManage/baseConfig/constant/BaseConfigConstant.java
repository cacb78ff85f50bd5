/*
 * Holds the string codes "1" to "4" that mark a variable's type as date, enum, text or number.
 */
package com.garnedor.spc.core.baseManage.baseConfig.constant;

public interface BaseConfigConstant {

    public final static String VARIABLE_TYPE_DATE = "1";
    public final static String VARIABLE_TYPE_ENUM = "2";
    public final static String VARIABLE_TYPE_TEXT = "3";
    public final static String VARIABLE_TYPE_NUMBER = "4";

}
