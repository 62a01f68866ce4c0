package com.cyvolin.selfieplus.basic.filter;

/**
 * The bar base the panels extend; it is FilterBarFragment (the name the effect hosts hold it by).
 */
public abstract class BaseFilterFragment extends FilterBarFragment {
}
