package cn.rentafen.kuaixiyiShop.bean;

/**
 * One account line by category: the item's name, how many were sold and their total price.
 */
public class AccInfo {
	private String name;
	private int num;
	private double price;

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
}
