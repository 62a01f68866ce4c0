/*
 * Tells customer-service image messages apart by comparing the sender id with one constant.
 */
package com.lemon.faceu.common.message;

public class MsgUtil {
    /** The sender id of the customer-service account. */
    public static final String CUSTOMER_TALKER = "customer_service";

    /** Messages from customer service are kept by the cleanup. */
    public static boolean isCustomerMsg(ImageMsgInfo info) {
        // Calling equals on the constant makes a null talker, like a null info, give false.
        return info != null && CUSTOMER_TALKER.equals(info.getTalker());
    }
}
