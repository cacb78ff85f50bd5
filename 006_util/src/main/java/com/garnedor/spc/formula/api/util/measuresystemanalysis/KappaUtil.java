package com.garnedor.spc.formula.api.util.measuresystemanalysis;

/**
 * 量具Kappa 相关计算公式类
 */
public class KappaUtil {

}
