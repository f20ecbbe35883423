/*
 * Holds one double that can be read and replaced in place, so a callee can return a value through
 * a shared instance.
 */
package jp.co.talvito.bcp.library;

public class DoubleRef {

	public double doubleValue;
	public double getDoubleValue() {
		return doubleValue;
	}
	public void setDoubleValue(double doubleValue) {
		this.doubleValue = doubleValue;
	}
	/**
	 * コンストラクタ
	 * 
	 * @param value
	 */
	public DoubleRef(double value) {
		this.doubleValue = value;
	}
}
