/*
 * Tests the unit converters by calling their public static String-to-String methods by name
 * through reflection. A few calls are checked against fixed values. Then every declared method is
 * paired with its reverse, found by swapping the two units around "To", and 7 must come back from
 * the round trip.
 */
package com.brivirel.sleep.util;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The unit converters: known values, and every "aTob" undone by its "bToa".
 */
public class ConvertUtilTest {

    private static double call(Class<?> cls, String name, String value) throws Exception {
        // getMethod finds only public methods, and invoke(null, …) needs a static one. The
        // returned string is parsed as a double, so any non-numeric output fails with
        // NumberFormatException.
        return Double.parseDouble((String) cls.getMethod(name, String.class).invoke(null, value));
    }

    @Test
    public void knownValues() throws Exception {
        assertEquals(2.5, call(ConvertAreaUtil.class, "mToha", "25000"), 1e-12);
        assertEquals(50.8, call(ConvertLengthUtil.class, "inTomm", "2"), 1e-12);
        // A delta of 1e6 on 9.4607E18 is a relative tolerance of about 1e-13.
        assertEquals(9.4607E18, call(ConvertLengthUtil.class, "guangnianTomm", "1"), 1e6);
        assertEquals(0.5, call(ConvertBulkUtil.class, "lTom", "500"), 1e-12);
        assertEquals(453.59237, call(ConvertWeightUtil.class, "lbTog", "1"), 1e-9);
        assertEquals(1000, call(ConvertWeightUtil.class, "jinTog", "2"), 1e-9);
    }

    @Test
    public void eachConversionIsUndoneByItsReverse() throws Exception {
        int pairs = 0;
        for (Class<?> cls : new Class<?>[]{ConvertAreaUtil.class, ConvertLengthUtil.class,
                ConvertBulkUtil.class, ConvertWeightUtil.class}) {
            for (Method method : cls.getDeclaredMethods()) {
                // For "mToha" the split gives ["m", "ha"], and back becomes "haTom". A method
                // whose name has no "To" gives a one-element array, and units[1] throws.
                String[] units = method.getName().split("To");
                String back = units[1] + "To" + units[0];
                double there = call(cls, method.getName(), "7");
                double again = call(cls, back, Double.toString(there));
                // The delta of 7e-3 is 0.1% of 7. This leaves room for rounding in the string
                // results of both directions.
                assertEquals(cls.getSimpleName() + "." + method.getName(), 7, again, 7e-3);
                pairs++;
            }
        }
        // The four classes together must declare at least 40 methods, all of which passed the
        // round trip above.
        assertTrue(pairs >= 40);
    }
}
