package com.cyvolin.selfieplus.uimodule.base;

/**
 * Why a {@link BaseFragment} stopped being visible.
 */
public enum FragmentShowState {
    /** Its activity paused (or the fragment itself did). */
    PAUSED,
    /** It was hidden. */
    HIDDEN,
    /** A fragment started for a result covers it. */
    COVERED
}
