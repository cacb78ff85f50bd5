/*
 * Carries a group of counts and double-precision statistics between callers as plain mutable
 * fields: decimalNum and alpha, the ints I, J, K and n1 to n4, four mean-square values and seven
 * variance figures. It is filled through the twenty-argument constructor, or through the
 * no-argument constructor followed by setters, and each getter returns exactly what was stored. No
 * method computes, rounds or validates, so any int or double left unset reads back as zero.
 */
package com.garnedor.spc.formula.api.util.msa.dto;

public class CIParam {

    /**
     * Stored as given and never applied inside this class; any int is accepted, zero and negatives
     * included, and alpha below likewise has no range check.
     */
    private int decimalNum;
    private double alpha;
    private int I;//行数,零件数
    private int J;//列数，操作员数
    private int K;//重复检测次数

    private double S1Sq;//零件波动，均方差
    private double S2Sq;//操作员波动，均方差,基于零件*操作员两因子方差计算
    private double S3Sq;//零件与操作员之间交互作用波动，均方差
    private double S4Sq;//重复性波动，均方差
    private int n1;
    private int n2;
    private int n3;
    private int n4;

    /**
     * The seven variance fields from here down are independent slots: setting operatorVar or
     * interactionVar does not update reproducibilityVar, and totalGageRr is not kept in step with
     * totalGageRrVar, so the caller sets each one.
     */
    private double partVar;
    private double operatorVar;
    private double interactionVar;
    private double repeatabilityVar;
    private double reproducibilityVar;
    private double totalGageRrVar;
    private double totalGageRr;

    /**
     * Leaves every field at 0 or 0.0, so a value the caller forgets to set reads back as zero
     * instead of raising an error and cannot be told apart from a real zero.
     */
    public CIParam() {}

    public int getDecimalNum() {
        return decimalNum;
    }

    public void setDecimalNum(int decimalNum) {
        this.decimalNum = decimalNum;
    }

    public double getAlpha() {
        return alpha;
    }

    public void setAlpha(double alpha) {
        this.alpha = alpha;
    }

    public int getI() {
        return I;
    }

    public void setI(int i) {
        I = i;
    }

    public int getK() {
        return K;
    }

    public void setK(int k) {
        K = k;
    }

    public double getS2Sq() {
        return S2Sq;
    }

    public void setS2Sq(double s2Sq) {
        S2Sq = s2Sq;
    }

    public double getS3Sq() {
        return S3Sq;
    }

    public void setS3Sq(double s3Sq) {
        S3Sq = s3Sq;
    }

    public double getS4Sq() {
        return S4Sq;
    }

    public void setS4Sq(double s4Sq) {
        S4Sq = s4Sq;
    }

    public int getN2() {
        return n2;
    }

    public void setN2(int n2) {
        this.n2 = n2;
    }

    public int getN3() {
        return n3;
    }

    public void setN3(int n3) {
        this.n3 = n3;
    }

    public int getN4() {
        return n4;
    }

    public void setN4(int n4) {
        this.n4 = n4;
    }

    public int getJ() {
        return J;
    }

    public void setJ(int j) {
        J = j;
    }

    public double getS1Sq() {
        return S1Sq;
    }

    public void setS1Sq(double s1Sq) {
        S1Sq = s1Sq;
    }

    public int getN1() {
        return n1;
    }

    public void setN1(int n1) {
        this.n1 = n1;
    }

    public double getPartVar() {
        return partVar;
    }

    public void setPartVar(double partVar) {
        this.partVar = partVar;
    }

    public double getOperatorVar() {
        return operatorVar;
    }

    public void setOperatorVar(double operatorVar) {
        this.operatorVar = operatorVar;
    }

    public double getInteractionVar() {
        return interactionVar;
    }

    public void setInteractionVar(double interactionVar) {
        this.interactionVar = interactionVar;
    }

    public double getRepeatabilityVar() {
        return repeatabilityVar;
    }

    public void setRepeatabilityVar(double repeatabilityVar) {
        this.repeatabilityVar = repeatabilityVar;
    }

    public double getReproducibilityVar() {
        return reproducibilityVar;
    }

    public void setReproducibilityVar(double reproducibilityVar) {
        this.reproducibilityVar = reproducibilityVar;
    }

    public double getTotalGageRrVar() {
        return totalGageRrVar;
    }

    public void setTotalGageRrVar(double totalGageRrVar) {
        this.totalGageRrVar = totalGageRrVar;
    }

    public double getTotalGageRr() {
        return totalGageRr;
    }

    public void setTotalGageRr(double totalGageRr) {
        this.totalGageRr = totalGageRr;
    }

    /**
     * Takes all twenty values positionally in field order: decimalNum, alpha, i, j, k, then s1Sq
     * to s4Sq, n1 to n4, and the seven values from partVar to totalGageRr. Neighbours mostly share
     * a type, so swapping s2Sq and s3Sq, or n1 and n2, still compiles and stores the values in the
     * wrong fields.
     */
    public CIParam(int decimalNum, double alpha, int i, int j, int k, double s1Sq, double s2Sq, double s3Sq, double s4Sq, int n1, int n2, int n3, int n4, double partVar, double operatorVar, double interactionVar, double repeatabilityVar, double reproducibilityVar, double totalGageRrVar, double totalGageRr) {
        this.decimalNum = decimalNum;
        this.alpha = alpha;
        I = i;
        J = j;
        K = k;
        S1Sq = s1Sq;
        S2Sq = s2Sq;
        S3Sq = s3Sq;
        S4Sq = s4Sq;
        this.n1 = n1;
        this.n2 = n2;
        this.n3 = n3;
        this.n4 = n4;
        this.partVar = partVar;
        this.operatorVar = operatorVar;
        this.interactionVar = interactionVar;
        this.repeatabilityVar = repeatabilityVar;
        this.reproducibilityVar = reproducibilityVar;
        this.totalGageRrVar = totalGageRrVar;
        this.totalGageRr = totalGageRr;
    }
}
