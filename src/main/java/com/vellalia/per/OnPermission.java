/*
 * A permission request's answer: all granted, or the denied ones and whether the denial is final.
 */
package com.vellalia.per;

import java.util.List;

public interface OnPermission {
    void hasPermission(List<String> granted, boolean all);

    void noPermission(List<String> denied, boolean quick);
}
