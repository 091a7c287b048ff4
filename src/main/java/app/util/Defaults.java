/*
 * Mutable static defaults shared app-wide: size 20 and count 6.
 */
package app.util;

public class Defaults {
    public static int defaultSize = 20;
    public static int defaultCount = 6;
    
}
