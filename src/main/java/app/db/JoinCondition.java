/*
 * Describes a join between two aliases as comma-separated left=right column pairs. It renders the
 * join either as a condition linking the two aliases or as a filter on the right-hand columns that
 * uses values from a row.
 */
package app.db;

import android.text.TextUtils;

public class JoinCondition {
    private String leftAlias;
    private String rightAlias;
    private String joinPairs;

    public JoinCondition(String leftAlias, String rightAlias, String joinPairs) {
        this.leftAlias = leftAlias;
        this.rightAlias = rightAlias;
        this.joinPairs = joinPairs;
    }

    public String getLeftAlias() {
        return this.leftAlias;
    }

    public String getRightAlias() {
        return this.rightAlias;
    }

    public String buildFilterSql(DataRow lastRow) {
        final StringBuilder builder = new StringBuilder();
        final String[] pairs = this.joinPairs.split(",");
        for (int i = 0; i < pairs.length; ++i) {
            // Every pair must contain '=', or items[1] is out of range. The left column is trimmed
            // but the right one is not. Pairs "A=B,C=D" give "B=v1 AND D=v2", where v1 and v2 are
            // what lastRow.getSqlValue returns for A and C.
            final String[] items = pairs[i].split("=");
            final String leftValue = lastRow.getSqlValue(this.trimValue(items[0]));
            if (builder.length() > 0) {
                builder.append(" AND ");
            }
            builder.append(items[1] + "=" + leftValue);
        }
        return builder.toString();
    }

    public String trimValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return value.trim();
    }

    public String buildJoinClause() {
        final StringBuilder builder = new StringBuilder();
        final String[] pairs = this.joinPairs.split(",");
        // count is 1 only for the first pair, so " AND " goes before later pairs. Pairs without
        // '=' are skipped. Pairs "A=B, C = D" with aliases t1 and t2 give t1.A=t2.B AND t1.C=t2.D.
        int count = 1;
        for (final String item : pairs) {
            final String[] items = item.split("=");
            if (items.length > 1) {
                if (count == 0) {
                    builder.append(" AND ");
                }
                builder.append(this.leftAlias);
                builder.append(".");
                builder.append(this.trimValue(items[0]));
                builder.append("=");
                builder.append(this.rightAlias);
                builder.append(".");
                builder.append(this.trimValue(items[1]));
            }
            count = 0;
        }
        return builder.toString();
    }
}
