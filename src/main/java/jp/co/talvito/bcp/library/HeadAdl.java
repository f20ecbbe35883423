/*
 * Groups three Marjin value sets, Mult, Ribon and Heat, all created empty and reset together by
 * Clear.
 */
package jp.co.talvito.bcp.library;

class HeadAdl {

    public Marjin Mult;
    public Marjin Ribon;
    public Marjin Heat;

    public HeadAdl(){
            Mult = new Marjin();
            Ribon = new Marjin();
            Heat = new Marjin();
    }

    @Override
    protected void finalize(){

    }

    public void Clear(){
        Heat.Clear();
        Mult.Clear();
        Ribon.Clear();
    }

}
