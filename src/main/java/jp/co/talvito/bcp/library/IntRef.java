/*
 * Used where a method must return an int besides its own result; the field is public, and the
 * accessors add nothing to it.
 */
package jp.co.talvito.bcp.library;

/**
 * Mutable holder so a called method can hand an int back to its caller.
 */
public class IntRef {

	public int intValue;

	public int getIntValue() {
		return intValue;
	}

	public void setIntValue(int intValue) {
		this.intValue = intValue;
	}

	public IntRef(int value) {
		this.intValue = value;
	}
}
