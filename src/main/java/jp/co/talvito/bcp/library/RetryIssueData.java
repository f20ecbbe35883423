/*
 * Holds the state of one print issue for a retry: the issue count, the count number, the print
 * mode and the issue sub-count, plus a retry-error flag, a title and an error message. Before any
 * setter runs, the counters are zero, the strings are empty and the flag is false.
 */
package jp.co.talvito.bcp.library;

class RetryIssueData {

    private int mIssueCnt = 0;
    private int mICnt = 0;
    private String mPrintMode = "";
    private int mIIssCnt = 0;
    private boolean mRetryError = false;
    private String mTitle = "";
    private String mErrorMessage = "";

    public RetryIssueData() {
    }

    /**
     * Records all four issue values in one call; the error flag, title and message are set
     * separately.
     */
    public void Backup(int issueCnt, int icnt, String printMode, int iissCnt) {
        mIssueCnt = issueCnt;
        mICnt = icnt;
        mPrintMode = printMode;
        mIIssCnt = iissCnt;
    }

    public void setIssueCnt(int issueCnt) {
        mIssueCnt = issueCnt;
    }

    public int getIssueCnt() {
        return mIssueCnt;
    }

    public void setiCnt(int iCnt) {
        mICnt = iCnt;
    }

    public int getiCnt() {
        return mICnt;
    }

    public void setSzPrintMode(String szPrintMode) {
        mPrintMode = szPrintMode;
    }

    public String getSzPrintMode() {
        return mPrintMode;
    }

    public void setiIssCnt(int iIssCnt) {
        mIIssCnt = iIssCnt;
    }

    public int getiIssCnt() {
        return mIIssCnt;
    }

    public void setmRetryError(boolean mRetryError) {
        this.mRetryError = mRetryError;
    }

    public boolean ismRetryError() {
        return mRetryError;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setErrorMessage(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
