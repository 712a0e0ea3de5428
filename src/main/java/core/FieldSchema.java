package core;

/**
 * 操作结果：结果编码、信息和结果值
 *
 * @param <T> 结果值类
 */
public class FieldSchema<T> {

    private final int code;
    private final String message;
    private final T data;

    public FieldSchema(int code, String message, T data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
