package excel;

/**
 * Listener an ExcelView holds for its host screen.
 */
public interface ExcelListener {
}
