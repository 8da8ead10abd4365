// Stand-in for the index-bar demo library (com.lovejjfg.indexdemo): the digit test of the "#" group.
package com.lovejjfg.indexdemo;

public class DigitalUtil {
    /** True when the text is one or more decimal digits. */
    public static boolean isDigital(String text) {
        return text != null && text.matches("[0-9]+");
    }
}
