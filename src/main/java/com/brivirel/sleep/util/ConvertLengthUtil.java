/*
 * Converts length values given as decimal strings to and from millimetres, which serve as the hub
 * unit. Every method parses its argument with Double.parseDouble, multiplies by one factor and
 * returns Double.toString of the result, so a null or invalid string throws and very large or very
 * small results come back in scientific notation.
 */
package com.brivirel.sleep.util;

/**
 * 长度单位换算
 */
public class ConvertLengthUtil {

    // 厘米转毫米
    public static String cmTomm(String cm) {
        double cmd = Double.parseDouble(cm);
        double mm = cmd * 10;
        return Double.toString(mm);
    }

    // 分米转毫米
    public static String dmTomm(String dm) {
        double dmd = Double.parseDouble(dm);
        double mm = dmd * 100;
        return Double.toString(mm);
    }

    // 米转毫米
    public static String mTomm(String m) {
        double md = Double.parseDouble(m);
        double mm = md * 1000;
        return Double.toString(mm);
    }

    // 千米转毫米
    public static String kmTomm(String km) {
        double kmd = Double.parseDouble(km);
        double mm = kmd * 1000000;
        return Double.toString(mm);
    }

    // 平方千米转毫米
    public static String km2Tomm(String km) {
        // Applies the same factor as kmTomm, so both methods return the same string for a given
        // input.
        double kmd = Double.parseDouble(km);
        double mm = kmd * 1000000;
        return Double.toString(mm);
    }

    // 英寸转毫米
    public static String inTomm(String inch) {
        double inchd = Double.parseDouble(inch);
        double mm = inchd * 25.4;
        return Double.toString(mm);
    }

    // 英尺转毫米
    public static String ftTomm(String ft) {
        double ftd = Double.parseDouble(ft);
        double mm = ftd * 304.8;
        return Double.toString(mm);
    }

    // 皮米转毫米
    public static String pmTomm(String pm) {
        double pmd = Double.parseDouble(pm);
        // Example: 5 picometres times 10^-9 is about 5.0E-9 millimetres.
        double mm = pmd * 0.000000001;
        return Double.toString(mm);
    }

    // 寸转毫米
    public static String cunTomm(String cun) {
        double cund = Double.parseDouble(cun);
        // The cun, fen and li factors step down by ten (about 33.33, 3.333 and 0.3333 mm), and the
        // inverse factors further down step up by ten (0.03, 0.3, 3).
        double mm = cund * 33.3333333;
        return Double.toString(mm);
    }

    // 分转毫米
    public static String fenTomm(String fen) {
        double fend = Double.parseDouble(fen);
        double mm = fend * 3.3333333;
        return Double.toString(mm);
    }

    //厘转毫米
    public static String liTomm(String li) {
        double lid = Double.parseDouble(li);
        double mm = lid * 0.3333333;
        return Double.toString(mm);
    }

    //光年转毫米
    public static String guangnianTomm(String guangnian) {
        double guangniand = Double.parseDouble(guangnian);
        // Even an input of 1 returns scientific notation, "9.4607E18", since the factor is far
        // above 10^7.
        double mm = guangniand * 9.4607E18;
        return Double.toString(mm);
    }

    // 毫米转厘米
    public static String mmTocm(String mm) {
        double mmd = Double.parseDouble(mm);
        double cm = mmd * (1.0 / 10);
        return Double.toString(cm);
    }

    // 毫米转分米
    public static String mmTodm(String mm) {
        double mmd = Double.parseDouble(mm);
        double dm = mmd * (1.0 / 100);
        return Double.toString(dm);
    }

    // 毫米转米
    public static String mmTom(String mm) {
        double mmd = Double.parseDouble(mm);
        // 0.1 / 100 is about 0.001, so 1500 mm gives about 1.5 m; the double division can leave a
        // tiny rounding error in the last digits.
        double m = mmd * (0.1 / 100);
        return Double.toString(m);
    }

    // 毫米转千米
    public static String mmTokm(String mm) {
        double mmd = Double.parseDouble(mm);
        // Applying the millimetre-to-metre factor twice gives about 10^-6, so 2,000,000 mm comes
        // out near 2 km.
        double km = mmd * (0.1 / 100) * (0.1 / 100);
        return Double.toString(km);
    }

    // 毫米转平方千米
    public static String mmTokm2(String mm) {
        double mmd = Double.parseDouble(mm);
        // Same expression as mmTokm, so both methods return identical results.
        double km2 = mmd * (0.1 / 100) * (0.1 / 100);
        return Double.toString(km2);
    }

    // 毫米转英寸
    public static String mmToin(String mm) {
        double mmd = Double.parseDouble(mm);
        double in = mmd * 0.0393701;
        return Double.toString(in);
    }

    // 毫米转英尺
    public static String mmToft(String mm) {
        double mmd = Double.parseDouble(mm);
        double ft = mmd * 0.0032808;
        return Double.toString(ft);
    }

    // 毫米转皮米
    public static String mmTopm(String mm) {
        double mmd = Double.parseDouble(mm);
        // The int literal 1000000000 is widened to double before multiplying, so large inputs
        // don't overflow as int arithmetic would.
        double pm = mmd * 1000000000;
        return Double.toString(pm);
    }

    // 毫米转寸
    public static String mmTocun(String mm) {
        double mmd = Double.parseDouble(mm);
        double cun = mmd * 0.03;
        return Double.toString(cun);
    }

    // 毫米转分
    public static String mmTofen(String mm) {
        double mmd = Double.parseDouble(mm);
        double fen = mmd * 0.3;
        return Double.toString(fen);
    }

    // 毫米转厘
    public static String mmToli(String mm) {
        double mmd = Double.parseDouble(mm);
        double li = mmd * 3;
        return Double.toString(li);
    }

    // 毫米转光年
    public static String mmToguangnian(String mm) {
        double mmd = Double.parseDouble(mm);
        // Paired with the 9.4607E18 factor in guangnianTomm; 10^19 mm gives about 1.057 here.
        double guangnian = mmd * 1.057e-19;
        return Double.toString(guangnian);
    }
}
