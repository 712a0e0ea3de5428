package app.json2;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.lang.reflect.Type;

public interface ValueCodecFactory {

	public JsonDeserializer<?> createCodec(DeserializationContext ctxt, Type type)
			throws JsonMappingException;

	/**
	 * Variant of createCodec that also takes a readonly flag; both may throw JsonMappingException.
	 */
	public JsonDeserializer<?> createCodecWithFlag(DeserializationContext ctxt, Type type,
			boolean readonly)
			throws JsonMappingException;
}
