package cn.rentafen.kuaixiyiShop.bean;

/**
 * One item line of an order: price is the line total (num times the unit price).
 */
public class PriceItem {
	private String name;
	private int num;
	private double price;
	private String jw_id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getJw_id() {
		return jw_id;
	}

	public void setJw_id(String jw_id) {
		this.jw_id = jw_id;
	}
}
