/*
 * Mutable holder that lets a method hand a String result back through its argument.
 */
package jp.co.talvito.bcp.library;

public class StringRef {
	public String stringValue;

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public StringRef(String value) {
		stringValue = value; 
	}
}
