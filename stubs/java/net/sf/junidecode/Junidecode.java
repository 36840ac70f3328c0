/*
 * Stand-in for net.sf.junidecode, which no package registry serves: it hands on to the served
 * net.gcardone.junidecode.
 */
package net.sf.junidecode;

public final class Junidecode {

    private Junidecode() {
    }

    public static String unidecode(String s) {
        return net.gcardone.junidecode.Junidecode.unidecode(s);
    }
}
