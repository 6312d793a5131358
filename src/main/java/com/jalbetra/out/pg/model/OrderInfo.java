/*
 * Carries the product data that is handed to the game when a payment is requested: the product
 * name, the coin count and a game-defined extra field, all kept as strings. As a plain
 * Serializable bean, it can be put into an Intent or Bundle as a whole.
 */
package com.jalbetra.out.pg.model;

import java.io.Serializable;

/**
 * 游戏支付请求时候实体
 *
 * 这里告诉游戏商品信息
 */

public class OrderInfo implements Serializable {

    private static final long serialVersionUID = 2018111501L;

    /**
     * 商品名字
     */
    private String productName;

    /**
     * 给游戏的币的数目
     */
    private String coins;

    /**
     * 游戏扩展字段
     */
    private String developerinfo;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getCoins() {
        return coins;
    }

    public void setCoins(String coins) {
        this.coins = coins;
    }

    public String getDeveloperinfo() {
        return developerinfo;
    }

    public void setDeveloperinfo(String developerinfo) {
        this.developerinfo = developerinfo;
    }

    /**
     * Every value is wrapped in single quotes, so a null prints as 'null'. For example, name
     * "Gem", coins "100" and no extra info give OrderInfo{productName='Gem', coins='100',
     * developerinfo='null'}.
     */
    @Override
    public String toString() {
        return "OrderInfo{" +
                "productName='" + productName + '\'' +
                ", coins='" + coins + '\'' +
                ", developerinfo='" + developerinfo + '\'' +
                '}';
    }
}
