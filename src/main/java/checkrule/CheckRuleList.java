/*
 * An ArrayList of CheckRule objects that adds no members of its own.
 */
package checkrule;

import java.util.ArrayList;

public class CheckRuleList extends ArrayList<CheckRule> {
}
