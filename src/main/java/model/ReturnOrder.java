package model;

import app.ui2.PurchaseOrder;

/**
 * A return-to-supplier order. The server sends it in the same shape as a purchase order
 * ("order", "entity_list", "pay_list"), and the return screens and loaders use it as one.
 */
public class ReturnOrder extends PurchaseOrder {
}
