/*
 * Converts area values given as decimal strings between square metres and other units. Each method
 * parses the text, multiplies it by one fixed factor and returns Double.toString of the product,
 * with square metres as the hub unit for every pair.
 */
package com.brivirel.sleep.util;

/**
 * 面积单位换算
 */
public class ConvertAreaUtil {

    // 平方米转平方千米
    public static String mTokm(String m) {
        // Double.parseDouble trims surrounding whitespace but throws NullPointerException on null
        // and NumberFormatException on non-numeric text; the same holds for every method here.
        double m_sq = Double.parseDouble(m);
        double km_sq = m_sq * 0.000001;
        // Double.toString switches to scientific notation below 0.001 and from 10^7 up, so 2
        // square metres gives "2.0E-6" here, not a plain decimal.
        return Double.toString(km_sq);
    }

    // 平方米转公顷
    public static String mToha(String m) {
        double m_sq = Double.parseDouble(m);
        double ha = m_sq * 0.0001;
        return Double.toString(ha);
    }

    // 平方米转公亩
    public static String mToare(String m) {
        double m_sq = Double.parseDouble(m);
        double are = m_sq * 0.01;
        return Double.toString(are);
    }

    // 平方米转平方分米
    public static String mTodm(String m) {
        double m_sq = Double.parseDouble(m);
        double dm_sq = m_sq * 100;
        return Double.toString(dm_sq);
    }

    // 平方米转平方厘米
    public static String mTocm(String m) {
        double m_sq = Double.parseDouble(m);
        double cm_sq = m_sq * 10000;
        return Double.toString(cm_sq);
    }

    // 平方米转平方毫米
    public static String mTomm(String m) {
        double m_sq = Double.parseDouble(m);
        double mm_sq = m_sq * 1000000;
        return Double.toString(mm_sq);
    }

    // 平方米转平方英寸
    public static String mToin(String m) {
        double m_sq = Double.parseDouble(m);
        double in_sq = m_sq * 1550.0031;
        return Double.toString(in_sq);
    }

    // 平方米转平方公里
    public static String mTokm2(String m) {
        // Uses the same factor as mTokm, so the two return identical strings for the same input.
        double m_sq = Double.parseDouble(m);
        double km_sq = m_sq * 0.000001;
        return Double.toString(km_sq);
    }


    // 平方千米转平方米
    public static String kmTom(String km) {
        double km_sq = Double.parseDouble(km);
        double _m_sq = km_sq * 1000000;
        // Example: "3" gives 3 times 10^6, printed as "3000000.0" because it stays below 10^7.
        return Double.toString(_m_sq);
    }

    // 公顷转平方米
    public static String haTom(String ha) {
        double ha_sq = Double.parseDouble(ha);
        double m_sq = ha_sq * 10000;
        return Double.toString(m_sq);
    }

    // 公亩转平方米
    public static String areTom(String are) {
        double are_sq = Double.parseDouble(are);
        double m_sq = are_sq * 100;
        return Double.toString(m_sq);
    }

    // 平方分米转平方米
    public static String dmTom(String dm) {
        double dm_sq = Double.parseDouble(dm);
        double m_sq = dm_sq * 0.01;
        return Double.toString(m_sq);
    }

    // 平方厘米转平方米
    public static String cmTom(String cm) {
        double cm_sq = Double.parseDouble(cm);
        double m_sq = cm_sq * 0.0001;
        return Double.toString(m_sq);
    }

    // 平方毫米转平方米
    public static String mmTom(String mm) {
        double mm_sq = Double.parseDouble(mm);
        double m_sq = mm_sq * 0.000001;
        return Double.toString(m_sq);
    }

    // 平方英寸转平方米
    public static String inTom(String in) {
        double in_sq = Double.parseDouble(in);
        double m_sq = in_sq * 0.0006452;
        return Double.toString(m_sq);
    }

    // 平方公里转平方米
    public static String km2Tom(String km2) {
        double km_sq = Double.parseDouble(km2);
        // Same factor as kmTom, so km2Tom and kmTom agree for every input.
        double m_sq = km_sq * 1000000;
        return Double.toString(m_sq);
    }
}
