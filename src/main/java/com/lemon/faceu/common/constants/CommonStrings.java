/*
 * Holds fixed English texts for messages shown where no Android resources are available.
 */
package com.lemon.faceu.common.constants;

/**
 * Texts shown from code that has no resources at hand.
 */
public class CommonStrings {
    public static final String downloadFailed = "Download failed. Please try again.";
}
