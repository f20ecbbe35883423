/*
 * Only setLongValue masks, so values set through the constructor or setter stay between 0 and
 * 4294967295, while a direct write to the public field is kept as written.
 */
package jp.co.talvito.bcp.library;

/**
 * Mutable holder so a called method can hand a result code back to its caller. The value is
 * kept as an unsigned 32-bit number, so -2146827186 reads back as 0x800A044E.
 */
public class LongRef {

	public long longValue;

	public long getLongValue() {
		return longValue;
	}

	public void setLongValue(long longValue) {
		this.longValue = longValue & 0xFFFFFFFFL;
	}

	public LongRef(long value) {
		setLongValue(value);
	}
}
