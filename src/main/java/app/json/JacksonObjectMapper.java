/*
 * Extends Jackson's ObjectMapper so that copy() returns this subclass: the protected copy
 * constructor passes the source mapper to the parent, and copy() first runs the parent's
 * _checkInvalidCopy check against this class. The getters return the parent's stored JSON factory
 * and the databind package version.
 */
package app.json;

import com.fasterxml.jackson.databind.cfg.PackageVersion;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonObjectMapper extends ObjectMapper {
    public JacksonObjectMapper() {
        this(new JsonFactory());
    }

    @Override
    public JacksonObjectMapper copy() {
        _checkInvalidCopy(JacksonObjectMapper.class);
        return new JacksonObjectMapper(this);
    }

    public JacksonObjectMapper(JsonFactory streamFactory) {
        super(streamFactory);
    }

    protected JacksonObjectMapper(JacksonObjectMapper src) {
        super(src);
    }

    @Override
    public JsonFactory getFactory() {
        return _jsonFactory;
    }

    @Override
    public Version version() {
        return PackageVersion.VERSION;
    }
}
