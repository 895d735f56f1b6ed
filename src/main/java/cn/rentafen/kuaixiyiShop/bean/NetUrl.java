package cn.rentafen.kuaixiyiShop.bean;

/**
 * One picture slot of the shop: iId is the picture's id (0 for an empty slot), url its address.
 */
public class NetUrl {
	private int iId;
	private String url;

	public int getIId() {
		return iId;
	}

	public void setIId(int iId) {
		this.iId = iId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
