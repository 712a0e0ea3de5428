package app.counter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.celledit.CellTag;
import grid.CellRange;

/**
 * The tally grid makes one field-bound cell per row and column; columns default to weight 1.
 */
@RunWith(RobolectricTestRunner.class)
public class TableViewTest {

    @Test
    public void cellsFollowRowsAndColumns() {
        TableView table = new TableView(RuntimeEnvironment.getApplication());
        table.setColumnWidth(0, 120);
        table.setRowCountAndCells(3);
        table.setColumnCountAndCells(2);

        assertEquals(3, table.getRowNum());
        CellRange cell = table.getRowCells(2).get(1);
        assertTrue(cell instanceof CellTag);
        assertEquals(2, cell.getRow());
        assertEquals(1, cell.getColumn());
        assertEquals(120, table.measureWidth(table.getRowCells(0).get(0)));
        assertEquals(-1, table.measureWidth(cell));

        CellRange copy = cell.clone();
        assertTrue(copy instanceof CellTag);
        assertEquals(1, copy.getColumn());
    }
}
