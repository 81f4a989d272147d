/*
 * Declares nine constants; any use of values() or ordinal() depends on this order.
 */
package com.brilano.lh.newlh.item.server.zone;

public enum ZoneSupportType {
    Blog,
    Faq,
    AboutUs,
    Clinic,
    BuyFirst,
    BuyNowEvent,
    BuyRefill,
    Support,
    AskEveline
}
