/*
 * Wraps a list of received records. The constructor, getter and setter share the caller's list
 * reference, so ClearData empties that list in place. Clone instead builds a separate list of
 * cloned records.
 */
package jp.co.talvito.bcp.library;

import java.util.ArrayList;

public class ReceiveData implements Cloneable{

    private ArrayList<RecObject> mReceiveDataList;

    public  ReceiveData(ArrayList<RecObject> mObList) {
        mReceiveDataList = mObList;
    }

    @SuppressWarnings("unchecked")
    public ReceiveData clone() {

        try {
            // CloneNotSupportedExceptionをスローするため、
            // try-catch かメソッド仕様にthrowsを追記して呼び出し元に通知します。
            ReceiveData myObj = (ReceiveData) super.clone();
            // Replaces the list reference copied by super.clone with a new list. Without this,
            // clearing one object would also empty the other.
            myObj.mReceiveDataList = new ArrayList<RecObject>();
            for(RecObject recObj : mReceiveDataList) {
                myObj.mReceiveDataList.add(recObj.clone());
            }
            return myObj;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Reached only when super.clone throws, in which case the caller gets null.
        return null;

    }

    public void ClearData() {
        if (null != mReceiveDataList) {
            mReceiveDataList.clear();
        }

    }

    public ArrayList<RecObject> getReceiveDataList() {
        return mReceiveDataList;
    }

    public void setReceiveDataList(ArrayList<RecObject> mObList) {
        mReceiveDataList = mObList;
    }
}
