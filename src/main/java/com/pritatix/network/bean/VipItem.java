/*
 * Read-only holder for one VIP item: the constructor stores an int index and five strings, and the
 * getters only read them back. There are no setters and no parsing, so prices stay as whatever
 * strings the caller passed in.
 */
package com.pritatix.network.bean;

public class VipItem {
    //当前索引
    private int index;
    private String vipType;
    //Vip价格
    private String vipPrice;
    //服务折扣价格
    private String serviceDiscountPrice;
    private String uPrice;


    private String itemFlag;

    /**
     * itemFlag comes before uPrice here, unlike the field order, so positional callers must follow
     * this signature.
     */
    public VipItem(int index, String vipType, String vipPrice, String serviceDiscountPrice, String itemFlag, String uPrice) {
        this.index = index;
        this.vipType = vipType;
        this.vipPrice = vipPrice;
        this.serviceDiscountPrice = serviceDiscountPrice;
        this.itemFlag = itemFlag;
        this.uPrice = uPrice;
    }

    public int getIndex() {
        return index;
    }

    public String getVipType() {
        return vipType;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public String getuPrice() {
        return uPrice;
    }

    public String getItemFlag() {
        return itemFlag;
    }

    public String getServiceDiscountPrice() {
        return serviceDiscountPrice;
    }
}
