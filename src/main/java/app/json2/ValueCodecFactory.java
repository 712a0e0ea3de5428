package app.json2;

import com.fasterxml.jackson.databind.d0_2;
import com.fasterxml.jackson.databind.l_2;
import com.fasterxml.jackson.databind.m_2;

import java.lang.reflect.Type;

public interface ValueCodecFactory {

	public m_2 createCodec(d0_2 ctxt, Type type)
			throws l_2;

	/**
	 * Variant of createCodec that also takes a readonly flag; both may throw l_2.
	 */
	public m_2 createCodecWithFlag(d0_2 ctxt, Type type,
			boolean readonly)
			throws l_2;
}
