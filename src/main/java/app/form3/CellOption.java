package app.form3;

/**
 * 模板选项：标题及其内容
 */
public class CellOption {

    private String title;
    private String content;

    public CellOption(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
