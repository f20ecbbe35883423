/*
 * Transfer buffer where pBlock holds the bytes and BlockSize counts those filled, so writers copy
 * into pBlock at BlockSize and then advance it.
 */
package jp.co.talvito.bcp.library;

class TRANSBLOCK implements Cloneable {
	public int BlockSize;
	public byte[] pBlock;
	
	public TRANSBLOCK clone() {
			//フィールド単位のコピー、pBlockは参照を共有するシャローコピー
		try {
			TRANSBLOCK myObj = (TRANSBLOCK) super.clone();
			
			myObj.BlockSize = this.BlockSize;
			myObj.pBlock = this.pBlock;
			
			return myObj;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}
}
