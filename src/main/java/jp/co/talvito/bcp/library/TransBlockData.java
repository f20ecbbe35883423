/*
 * Holds transfer queue state: the list of transfer blocks, the block being filled, a block count,
 * and a received-text buffer with its length. clone copies the list and the current block element
 * by element. Each block clone shares its pBlock array, though, so the byte contents stay shared
 * between the copies. ClearData returns every field to the empty state.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

public class TransBlockData implements Cloneable {
	
	private int TransBlockCount;				/* チェーン数 */
	private ArrayList<TRANSBLOCK>	pTransBlock;		/* 転送ブロックのリスト */
	private TRANSBLOCK	pCurrentBlock;		/* 現在作業中の転送ブロック */
	private int	RecDataLength;		/* 受信用のバッファ長 */
	private String	RecBuffer;			/* 受信用のバッファ */

	public TransBlockData(int transBlockCount,
			ArrayList<TRANSBLOCK> pTransBlock, TRANSBLOCK pCurrentBlock,
			int recDataLength, String recBuffer) {
		super();
		TransBlockCount = transBlockCount;
		this.pTransBlock = pTransBlock;
		this.pCurrentBlock = pCurrentBlock;
		RecDataLength = recDataLength;
		RecBuffer = recBuffer;
	}

	public TransBlockData clone() {
		try {
			TransBlockData myObj = (TransBlockData) super.clone();
			
			// プリミティブはコピーでいいよね
			myObj.TransBlockCount = this.TransBlockCount;
			
			// リストは初期化してから各要素の複製を追加
			myObj.pTransBlock = new ArrayList<TRANSBLOCK>();
			// The new list holds a clone of each block, so changing a block's BlockSize in the
			// copy leaves the original alone, while writes into pBlock show in both.
			for (TRANSBLOCK item : this.pTransBlock) {
				myObj.pTransBlock.add(item.clone());
			}
			if (this.pCurrentBlock != null) {
				myObj.pCurrentBlock = this.pCurrentBlock.clone();
			}
			
			// プリミティブはコピーでいいよね
			myObj.RecDataLength = this.RecDataLength;
			// 文字列は不変なので参照のコピーでよい
			myObj.RecBuffer = this.RecBuffer;
			
			return myObj;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return null;
		}
	}

	// BlockData の操作
	public void ClearData() {
		// 全てのキューをクリアする

		// 現在のブロックはクリア
		if (getpCurrentBlock() != null) {
			setpCurrentBlock(null);
		}
		
		// 転送リストのキューをクリアする
		getpTransBlock().clear();
		
		// カレントブロック
		setpCurrentBlock(null);
		
		// The receive buffer and its length are reset together under the object's lock, so other
		// code synchronizing on this object never sees one cleared without the other.
		synchronized(this) {
			setRecBuffer("");
			setRecDataLength(0);
		}
		setTransBlockCount(0);
	}

	public int getTransBlockCount() {
		return TransBlockCount;
	}

	public void setTransBlockCount(int transBlockCount) {
		TransBlockCount = transBlockCount;
	}

	public ArrayList<TRANSBLOCK> getpTransBlock() {
		return pTransBlock;
	}

	public void setpTransBlock(ArrayList<TRANSBLOCK> pTransBlock) {
		this.pTransBlock = pTransBlock;
	}

	public TRANSBLOCK getpCurrentBlock() {
		return pCurrentBlock;
	}

	public void setpCurrentBlock(TRANSBLOCK pCurrentBlock) {
		this.pCurrentBlock = pCurrentBlock;
	}

	public int getRecDataLength() {
		return RecDataLength;
	}

	public void setRecDataLength(int recDataLength) {
		RecDataLength = recDataLength;
	}

	public String getRecBuffer() {
		return RecBuffer;
	}

	public void setRecBuffer(String recBuffer) {
		RecBuffer = recBuffer;
	}
}
