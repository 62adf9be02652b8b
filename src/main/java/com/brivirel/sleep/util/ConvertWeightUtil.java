/*
 * Converts mass values given as decimal strings to and from grams, the hub unit. Each method
 * parses with Double.parseDouble, multiplies by a single factor and returns Double.toString of the
 * product, so converting between two other units takes two calls through grams.
 */
package com.brivirel.sleep.util;

/**
 * 重量单位换算
 */
public class ConvertWeightUtil {

    /**
     * g
     */
    //g转公斤
    public static String gTokg(String g) {
        // A null or non-numeric string makes Double.parseDouble throw, and none of these methods
        // catch it.
        double gd = Double.parseDouble(g);
        // 0.1 / 100 is about 0.001, so 2500 g gives about 2.5 kg.
        double kg = gd * (0.1 / 100);
        return Double.toString(kg);
    }

    //g转吨
    public static String gTot(String g) {
        double gd = Double.parseDouble(g);
        // Example: 3 g times 10^-6 gives about 3.0E-6 tonnes, shown in scientific notation because
        // it is below 0.001.
        double t = gd * 0.000001;
        return Double.toString(t);
    }

    //g转毫克
    public static String gTomg(String g) {
        double gd = Double.parseDouble(g);
        double mg = gd * (1000);
        return Double.toString(mg);
    }

    //g转微克
    public static String gToug(String g) {
        double gd = Double.parseDouble(g);
        double ug = gd * (1000000);
        return Double.toString(ug);
    }

    //g转磅
    public static String gTolb(String g) {
        double gd = Double.parseDouble(g);
        double lb = gd * (0.0022046);
        return Double.toString(lb);
    }

    //g转市斤
    public static String gTojin(String g) {
        double gd = Double.parseDouble(g);
        // The jin, liang and qian factors rise by ten (0.002, 0.02, 0.2) because one jin is 500 g,
        // one liang 50 g and one qian 5 g, matching the reverse methods below.
        double jin = gd * (0.002);
        return Double.toString(jin);
    }

    //g转市两
    public static String gToliang(String g) {
        double gd = Double.parseDouble(g);
        double liang = gd * (0.02);
        return Double.toString(liang);
    }

    //g转市钱
    public static String gToqian(String g) {
        double gd = Double.parseDouble(g);
        double qian = gd * (0.2);
        return Double.toString(qian);
    }


    /**
     * kg
     */
    //公斤转g
    public static String kgTog(String kg) {
        double kgd = Double.parseDouble(kg);
        double g = kgd * (1000);
        return Double.toString(g);
    }

    /**
     * t
     */
    //t转g
    public static String tTog(String t) {
        double td = Double.parseDouble(t);
        // 1 tonne gives 1.0E6 g, printed as "1000000.0" since it stays below 10^7.
        double g = td * (1000000);
        return Double.toString(g);
    }


    /**
     * mg
     */
    //毫克转g
    public static String mgTog(String mg) {
        double mgd = Double.parseDouble(mg);
        double g = mgd * 0.001;
        return Double.toString(g);
    }


    /**
     * ug
     */
    //微克转g
    public static String ugTog(String ug) {
        double ugd = Double.parseDouble(ug);
        double g = ugd * 0.000001;
        return Double.toString(g);
    }

    //磅转g
    public static String lbTog(String lb) {
        double lbd = Double.parseDouble(lb);
        // Example: 1 lb gives 453.59237 g.
        double g = lbd * 453.59237;
        return Double.toString(g);
    }

    //市斤转g
    public static String jinTog(String jin) {
        double jind = Double.parseDouble(jin);
        double g = jind * 500;
        return Double.toString(g);
    }

    //市两转g
    public static String liangTog(String liang) {
        double lianggd = Double.parseDouble(liang);
        double g = lianggd * (50);
        return Double.toString(g);
    }

    //市钱转g
    public static String qianTog(String qian) {
        double qiand = Double.parseDouble(qian);
        double g = qiand * 5;
        return Double.toString(g);
    }


}
