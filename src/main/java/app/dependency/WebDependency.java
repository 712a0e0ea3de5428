package app.dependency;

/**
 * 网络字典数据源：记录字典名和服务端的字典编码，字典内容由服务端提供
 */
public class WebDependency extends DependencySource {

    private final String code;

    public WebDependency(String name, String code) {
        super(name);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
