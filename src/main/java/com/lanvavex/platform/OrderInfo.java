/*
 * Groups the fields of one purchase order as public strings passed to the platform's pay call. The
 * nine-argument constructor fills the product, price, quantity and player-location fields. The
 * three-argument one sets only the product id, type and openId. No constructor sets orderId, sign
 * or extend, so they can only be assigned directly.
 */
package com.lanvavex.platform;

public class OrderInfo {

    public String productId;
    public String productPrice;
    public String productQuantity;
    public String productName;
    public String productDesc;
    public String openId;
    public String roleID;
    public String zoneId;
    public String serverId;
    public String orderId;
    public String sign;
    public String extend;
    public String type;

    /**
     * The type field is left null here.
     */
    public OrderInfo(String id, String price, String quantity, String name, String desc, String openId, String roleID, String zoneId, String serverId) {
        this.productId = id;
        this.productPrice = price;
        this.productQuantity = quantity;
        this.productName = name;
        this.productDesc = desc;
        this.openId = openId;
        this.roleID = roleID;
        this.zoneId = zoneId;
        this.serverId = serverId;
    }

    /**
     * The price, quantity, name, description, role, zone and server fields stay null.
     */
    public OrderInfo(String id, String type, String openId) {
        this.productId = id;
        this.type = type;
        this.openId = openId;
    }

    @Override
    public String toString() {
        // Null fields print as the word null inside quotes, so an order from the short constructor
        // shows orderId='null'.
        return "OrderInfo{" +
                "productId='" + productId + '\'' +
                ", type='" + type + '\'' +
                ", productPrice='" + productPrice + '\'' +
                ", productQuantity='" + productQuantity + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", openId='" + openId + '\'' +
                ", roleID='" + roleID + '\'' +
                ", zoneId='" + zoneId + '\'' +
                ", serverId='" + serverId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", extend='" + extend + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
