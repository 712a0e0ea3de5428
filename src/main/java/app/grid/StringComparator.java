/*
 * Sorts strings in natural order; a null on either side throws.
 */
package app.grid;

import java.util.Comparator;

class StringComparator implements Comparator<String> {

    @Override
    public int compare(String s, String t1) {
        return s.compareTo(t1);
    }
}
