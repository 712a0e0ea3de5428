/*
 * Describes the choices of an input: an explicit list of values plus an integer range from min to
 * max in steps of step.
 */
package excel;

import java.util.ArrayList;
import java.util.List;

public class ValueRange {
    private List<String> values; /*可选值的列表*/
    private int min;
    private int max;
    private int step;

    /**
     * Default range is 4 to 160 by 2 with an empty list, so expand gives nothing until the list
     * has entries.
     */
    public ValueRange() {
        this(4, 160, 2, new ArrayList<>());
    }

    public ValueRange(int min, int max, int step, List<String> values) {
        this.values = values;
        this.min = min;
        this.max = max;
        this.step = step;
    }

    /**
     * Lists the range as strings only when values is non-empty; the values themselves are not
     * included. For example, min 4, max 10, step 2 gives "4","6","8","10".
     */
    public List<String> expand() {
        ArrayList arrayList = new ArrayList();
        if (!isEmpty()) {
            for (int i = this.min; i <= this.max; i += this.step) {
                arrayList.add(Integer.toString(i));
            }
        }
        return arrayList;
    }

    public int getMax() {
        return this.max;
    }

    public int getMin() {
        return this.min;
    }

    public int getStep() {
        return this.step;
    }

    public List<String> getValues() {
        return this.values;
    }

    public boolean isEmpty() {
        return values == null || this.values.isEmpty();
    }

    /**
     * Joins values with commas and no spaces, e.g. ["a","b"] gives "a,b"; a null or empty list
     * gives an empty string.
     */
    public String joinValues() {
        StringBuilder stringBuilder = new StringBuilder();
        int i = 0;
        if (this.values != null) {
            for (String str : this.values) {
                if (i > 0)
                    stringBuilder.append(",");
                stringBuilder.append(str);
                i++;
            }
        }
        return stringBuilder.toString();
    }
}
