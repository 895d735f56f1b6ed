/*
 * Carries one order's header, its item lines and the customer's rating as plain fields with
 * getters and setters; nothing is computed or checked here. items starts as an empty ArrayList, so
 * getItems returns null only after setItems(null). The list returned is the field itself, so
 * adding to it changes the order.
 */
package cn.rentafen.kuaixiyiShop.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One order with its item lines, as the order detail screen loads it: price is the paid amount,
 * payment 1 Alipay and 0 cash, the three levels and pl_content the customer's rating.
 */
public class OrderInfo {
	private String userOrderNo;
	private String userName;
	private String orderDate;
	private String dzContent;
	private String remark;
	/**
	 * orderState follows the numbering that AroundAdapter.getStateName turns into text: 1 for
	 * placed up to 7 for canceled, and 9 for remarked.
	 */
	private int orderState;
	private List<PriceItem> items = new ArrayList<PriceItem>();
	/**
	 * Nothing here keeps price equal to the sum of the items' line totals. Whoever fills the order
	 * sets both.
	 */
	private double price;
	private int payment;
	/**
	 * The three rating levels stay 0.0 until a setter is called.
	 */
	private float service_attitude_level;
	private float service_quality_level;
	private float service_speed_level;
	private String pl_content;

	public String getUserOrderNo() {
		return userOrderNo;
	}

	public void setUserOrderNo(String userOrderNo) {
		this.userOrderNo = userOrderNo;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getDzContent() {
		return dzContent;
	}

	public void setDzContent(String dzContent) {
		this.dzContent = dzContent;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getOrderState() {
		return orderState;
	}

	public void setOrderState(int orderState) {
		this.orderState = orderState;
	}

	public List<PriceItem> getItems() {
		return items;
	}

	public void setItems(List<PriceItem> items) {
		this.items = items;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getPayment() {
		return payment;
	}

	public void setPayment(int payment) {
		this.payment = payment;
	}

	public float getService_attitude_level() {
		return service_attitude_level;
	}

	public void setService_attitude_level(float service_attitude_level) {
		this.service_attitude_level = service_attitude_level;
	}

	public float getService_quality_level() {
		return service_quality_level;
	}

	public void setService_quality_level(float service_quality_level) {
		this.service_quality_level = service_quality_level;
	}

	public float getService_speed_level() {
		return service_speed_level;
	}

	public void setService_speed_level(float service_speed_level) {
		this.service_speed_level = service_speed_level;
	}

	public String getPl_content() {
		return pl_content;
	}

	public void setPl_content(String pl_content) {
		this.pl_content = pl_content;
	}
}
