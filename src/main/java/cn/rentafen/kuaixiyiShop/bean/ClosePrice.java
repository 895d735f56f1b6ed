/*
 * Holds one row of a price table. It implements Serializable so it can travel through Java
 * serialization, for example as an Intent extra. Every field is a String or an int, so none of
 * them blocks that.
 */
package cn.rentafen.kuaixiyiShop.bean;

import java.io.Serializable;

/**
 * One entry of the shop's price table: kind is the main category's name, sName the
 * sub-category's, a_Id and s_Id their ids.
 */
public class ClosePrice implements Serializable {
	private String jwId;
	private String kind;
	private String sName;
	private int a_Id;
	private int s_Id;
	/**
	 * price is text. CloseListAdapter parses it with Double.parseDouble when a count is set, so a
	 * non-numeric value throws there. priceInt is a separate field and is not derived from price
	 * here.
	 */
	private String price;
	private int priceInt;

	public String getJwId() {
		return jwId;
	}

	public void setJwId(String jwId) {
		this.jwId = jwId;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getSName() {
		return sName;
	}

	public void setSName(String sName) {
		this.sName = sName;
	}

	public int getA_Id() {
		return a_Id;
	}

	public void setA_Id(int a_Id) {
		this.a_Id = a_Id;
	}

	public int getS_Id() {
		return s_Id;
	}

	public void setS_Id(int s_Id) {
		this.s_Id = s_Id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getPriceInt() {
		return priceInt;
	}

	public void setPriceInt(int priceInt) {
		this.priceInt = priceInt;
	}
}
