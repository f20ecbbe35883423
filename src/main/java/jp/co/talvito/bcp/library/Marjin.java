/*
 * Holds a default, maximum and minimum integer, all zero after construction and again after Clear.
 */
package jp.co.talvito.bcp.library;

class Marjin {
    public int DefData =  0;   //規定値
    public int Maximum =  0;
    public int Minimum = 0;

    public Marjin(){
        DefData =  0;   //規定値
        Maximum =  0;
        Minimum = 0;

    }

    @Override
    protected void finalize(){

    }

    public void Clear(){
        DefData =  0;   //規定値
        Maximum =  0;
        Minimum = 0;
    }
}
