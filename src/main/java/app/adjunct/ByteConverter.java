/*
 * Converts between numbers and 8- or 2-byte arrays. Longs use big-endian order, most significant
 * byte first, while doubles and shorts use little-endian order, so each value must be read back
 * with its own matching method.
 */
package app.adjunct;

public class ByteConverter {
	// 将数字转换为字节数组
	public static byte[] longToBytes(long x) {
		byte[] buffer = new byte[8];
		for (int i = 0; i < buffer.length; i++) {
			// offset runs 56, 48, … down to 0, so buffer[0] holds the top byte; for example,
			// 0x0102 gives six zero bytes, then 0x01, then 0x02.
			int offset = 64 - (i + 1) * 8;
			buffer[i] = (byte) ((x >> offset) & 0xff);
		}
		return buffer;
	}
	// 将字节数组转换为数字
	public static long bytesToLong(byte[] buffer) {
		// Each byte is masked with 0xff before shifting so a negative byte cannot spread ones into
		// higher bits; an array shorter than 8 throws ArrayIndexOutOfBoundsException.
		return ((((long) buffer[0] & 0xff) << 56)
				| (((long) buffer[1] & 0xff) << 48)
				| (((long) buffer[2] & 0xff) << 40)
				| (((long) buffer[3] & 0xff) << 32)
				| (((long) buffer[4] & 0xff) << 24)
				| (((long) buffer[5] & 0xff) << 16)
				| (((long) buffer[6] & 0xff) << 8) | (((long) buffer[7] & 0xff) << 0));
	}
	// 字节数组到浮点数转换
	public static double bytesToDouble(byte[] b) {
		long l;
		l = b[0];
		// Each mask clears the sign extension from the byte just added; b[7] needs none
		// because its shift pushes extension beyond bit 63.
		l &= 0xff;
		l |= ((long) b[1] << 8);
		l &= 0xffff;
		l |= ((long) b[2] << 16);
		l &= 0xffffff;
		l |= ((long) b[3] << 24);
		l &= 0xffffffffl;
		l |= ((long) b[4] << 32);
		l &= 0xffffffffffl;
		l |= ((long) b[5] << 40);
		l &= 0xffffffffffffl;
		l |= (((long) b[6] & 0xff) << 48);
		l |= ((long) b[7] << 56);
		return Double.longBitsToDouble(l);
	}
	// 将double转换为字节数组
	public static byte[] doubleToBytes(double value) {
		byte[] bytes = new byte[8];
		long longBits = Double.doubleToLongBits(value);
		for (int i = 0; i < bytes.length; i++) {
			// byteValue keeps the low 8 bits, and the shift then moves the next byte down, so
			// bytes[0] holds the lowest byte.
			bytes[i] = new Long(longBits).byteValue();
			longBits = longBits >> 8;
		}
		return bytes;
	}
	
	// 将两个字节转换为short类型
	public static short bytesToShort(byte[] b) {
		// b[0] is the low byte and b[1] the high byte; for example, {0x34, 0x12} gives 0x1234.
		return (short) (((b[1] & 0xff) << 8) | (b[0] & 0xff));
	}
	// 将一个short类型拆分成两个字节
	public static byte[] shortToBytes(short b) {
		byte[] buffer = new byte[2];
		for (int i = 0; i < buffer.length; i++) {
			// Low byte first; for example, 0x1234 gives {0x34, 0x12}.
			buffer[i] = new Integer(b & 0xff).byteValue();
			b = (short) (b >> 8);
		}
		return buffer;
	}
	

}
