package app.celledit;

import android.content.Context;

import com.draderio.mapzone.mzlistview_new.ListDataSource;

/**
 * Data source of a grid that also supplies the header texts, one per column.
 */
public abstract class CellTextProvider extends ListDataSource {

    public CellTextProvider(Context context) {
        super(context);
    }

    /**
     * Text of a header cell; by default the column's header text.
     */
    public String getCellText(int row, int column) {
        return getLegacyText(column);
    }

    /**
     * Header text of a column.
     */
    public String getLegacyText(int column) {
        return "";
    }
}
