package cn.rentafen.kuaixiyiShop.bean;

/**
 * A bound bank card. CashGetActivity only declares a list of these; no screen reads a field.
 */
public class CardInfo {
}
