package app.dependency;

/**
 * 字典数据源：表单字段的字典（或数据表）来自某个有名称的数据源
 */
public abstract class DependencySource {

    private String name;

    public DependencySource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
