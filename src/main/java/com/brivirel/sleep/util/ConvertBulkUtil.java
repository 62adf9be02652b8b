/*
 * Converts volume values given as decimal strings to and from cubic metres. Each method parses the
 * text, scales it by one constant and formats the product with Double.toString, so converting
 * between two non-metre units takes two calls through cubic metres.
 */
package com.brivirel.sleep.util;

/**
 * 体积单位换算
 */
public class ConvertBulkUtil {

    // 立方分米转立方米
    public static String dmTom(String dm) {
        // A null or non-numeric argument makes Double.parseDouble throw, and nothing here catches
        // it; the same applies to every method below.
        double dm_cub = Double.parseDouble(dm);
        double m_cub = dm_cub * 0.001;
        return Double.toString(m_cub);
    }

    // 立方厘米转立方米
    public static String cmTom(String cm) {
        double cm_cub = Double.parseDouble(cm);
        double m_cub = cm_cub * 0.000001;
        return Double.toString(m_cub);
    }

    // 立方毫米转立方米
    public static String mmTom(String mm) {
        double mm_cub = Double.parseDouble(mm);
        double m_cub = mm_cub * 0.000000001;
        return Double.toString(m_cub);
    }

    // 升转立方米
    public static String lTom(String l) {
        double l_cub = Double.parseDouble(l);
        // Litres and cubic decimetres share the factor 0.001, so lTom and dmTom give the same
        // result; mTol and mTodm likewise pair with the factor 1000.
        double m_cub = l_cub * 0.001;
        return Double.toString(m_cub);
    }

    // 分升转立方米
    public static String dlTom(String dl) {
        double dl_cub = Double.parseDouble(dl);
        double m_cub = dl_cub * 0.0001;
        return Double.toString(m_cub);
    }

    // 厘升转立方米
    public static String clTom(String cl) {
        double cl_cub = Double.parseDouble(cl);
        double m_cub = cl_cub * 0.00001;
        return Double.toString(m_cub);
    }

    // 毫升转立方米
    public static String mlTom(String ml) {
        double ml_cub = Double.parseDouble(ml);
        double m_cub = ml_cub * 0.000001;
        return Double.toString(m_cub);
    }

    // 立方英尺转立方米
    public static String ftTom(String ft) {
        double ft_cub = Double.parseDouble(ft);
        double m_cub = ft_cub * 0.0283168;
        return Double.toString(m_cub);
    }

    // 立方米转立方分米
    public static String mTodm(String m) {
        double m_cub = Double.parseDouble(m);
        double dm_cub = m_cub * 1000;
        return Double.toString(dm_cub);
    }

    // 立方米转立方厘米
    public static String mTocm(String m) {
        double m_cub = Double.parseDouble(m);
        double cm_cub = m_cub * 1000000;
        return Double.toString(cm_cub);
    }

    // 立方米转立方毫米
    public static String mTomm(String m) {
        double m_cub = Double.parseDouble(m);
        // 1000000000 is an int literal that still fits in int range and is widened to double
        // before the multiply, so no integer overflow occurs; 1 cubic metre gives "1.0E9".
        double mm_cub = m_cub * 1000000000;
        return Double.toString(mm_cub);
    }

    // 立方米转升
    public static String mTol(String m) {
        double m_cub = Double.parseDouble(m);
        // Example: "2" gives 2000.0, printed as "2000.0" because it is under 10^7.
        double l_cub = m_cub * 1000;
        return Double.toString(l_cub);
    }

    // 立方米转分升
    public static String mTodl(String m) {
        double m_cub = Double.parseDouble(m);
        double dl_cub = m_cub * 10000;
        return Double.toString(dl_cub);
    }

    // 立方米转厘升
    public static String mTocl(String m) {
        double m_cub = Double.parseDouble(m);
        double cl_cub = m_cub * 100000;
        return Double.toString(cl_cub);
    }

    // 立方米转毫升
    public static String mToml(String m) {
        double m_cub = Double.parseDouble(m);
        double ml_cub = m_cub * 1000000;
        return Double.toString(ml_cub);
    }

    // 立方米转立方英尺
    public static String mToft(String m) {
        double m_cub = Double.parseDouble(m);
        // Inverse direction of ftTom, whose factor is 0.0283168.
        double ft_cub = m_cub * 35.3147248;
        return Double.toString(ft_cub);
    }


}
