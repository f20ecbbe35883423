/*
 * Groups three Marjin settings, created together in the constructor; Clear resets all three by
 * calling each one's own Clear.
 */
package jp.co.talvito.bcp.library;

class FeedAdj {
    public FeedAdj() {
        this.BackFed = new Marjin();
        this.Cut = new Marjin();
        this.Feed = new Marjin();
    }

    protected void finalize() {
    }

    public Marjin BackFed;
    public Marjin Cut;
    public Marjin Feed;

    public void Clear() {
        this.BackFed.Clear();
        this.Cut.Clear();
        this.Feed.Clear();
    }
}
