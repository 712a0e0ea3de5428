package adjunct;

/**
 * A change to an attachment record, matched by file name (and type when given): its new status
 * (1 = deleted).
 */
public class AdjunctRecord {

    private int type;
    private String fileName;
    private int status;

    public int getType() {
        return type;
    }

    public String getFileName() {
        return fileName;
    }

    public int getStatus() {
        return status;
    }

    public static class AdjunctRecordBuilder {
        private final AdjunctRecord record = new AdjunctRecord();

        public AdjunctRecordBuilder setType(int type) {
            record.type = type;
            return this;
        }

        public AdjunctRecordBuilder setFileName(String fileName) {
            record.fileName = fileName;
            return this;
        }

        public AdjunctRecordBuilder setStatus(int status) {
            record.status = status;
            return this;
        }

        public AdjunctRecord build() {
            return record;
        }
    }
}
