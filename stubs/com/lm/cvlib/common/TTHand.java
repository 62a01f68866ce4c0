// Stand-in for com.lm.cvlib (the native detector's result types): plain data.
package com.lm.cvlib.common;

public class TTHand {
    public TTRect rect;
    public int action;

    public int getSensetimeDefAction() {
        return action;
    }
}
