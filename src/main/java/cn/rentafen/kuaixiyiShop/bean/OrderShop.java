/*
 * A serializable bean that holds one shop order: who placed it, its id and number, price, date,
 * state, nickname, a remind flag and some dz content, all reached through plain getters and
 * setters. Equality rests on seven of the ten fields, and the hash rests only on userOrderId, so
 * instances can be used as keys in hash-based collections. toString gives a short tag made of the
 * user id and the state.
 */
package cn.rentafen.kuaixiyiShop.bean;

import java.io.Serializable;

public class OrderShop implements Serializable {
    private String userName;
    private String userOrderId;
    private String userOrderNo;
    private String userId;
    private double price;
    private String orderDate;
    private int orderState;
    private String nickName;
    private int remind;
    private String dzContent;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public String getDzContent() {
        return dzContent;
    }

    public void setDzContent(String dzContent) {
        this.dzContent = dzContent;
    }

    @Override
    public boolean equals(Object o) {
        // Compares userOrderId, userOrderNo, userId, price, orderDate, nickName and orderState.
        // Price is compared with exact double equality. userName, remind and dzContent are not
        // compared, so two orders that differ only in those fields count as equal.
        OrderShop obj = (OrderShop) o;
        return this.userOrderId.equals(obj.userOrderId) && this.userOrderNo.equals(obj.userOrderNo) && this.userId.equals(obj.userId) && this.price == obj.price && this.orderDate.equals(obj.orderDate) && this.nickName.equals(obj.nickName) && this.orderState == obj.orderState;
    }

    /** Equal orders share their userOrderId, so its hash keeps hashCode in step with equals(). */
    @Override
    public int hashCode() {
        return userOrderId == null ? 0 : userOrderId.hashCode();
    }

    public String getUserOrderId() {
        return userOrderId;
    }

    public void setUserOrderId(String userOrderId) {
        this.userOrderId = userOrderId;
    }

    public String getUserOrderNo() {
        return userOrderNo;
    }

    public void setUserOrderNo(String userOrderNo) {
        this.userOrderNo = userOrderNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        // For userId "u42" and orderState 3, this yields "u42----3".
        return userId + "----" + orderState;
    }
}
