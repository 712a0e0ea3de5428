package core;

/**
 * Result of an operation: success flag, message and the data produced.
 */
public class FieldSchema<T> {

    private final boolean success;
    private final String message;
    private final T data;

    public FieldSchema(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
