/*
 * Declares three constants; values() and ordinal() follow this declaration order.
 */
package com.brilano.lh.newlh.item.server.medicalOrder;

public enum DoctorOrderType {
    Homework,
    Note,
    Return
}
