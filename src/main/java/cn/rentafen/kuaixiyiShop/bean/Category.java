package cn.rentafen.kuaixiyiShop.bean;

/**
 * A main category or a sub-category; price is the suggested price of a sub-category, as text.
 */
public class Category {
	private String categoryId;
	private String categoryName;
	private String price;

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
