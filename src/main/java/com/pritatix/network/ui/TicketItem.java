/*
 * Holds one order row as plain strings set through setters, and the order list adapter builds its
 * row text from the description, money, order number, time and status text. Each field starts as
 * an empty string, so a field the backend never sends shows as nothing rather than as null.
 */
package com.pritatix.network.ui;

/**
 * One order of "我的订单"; every field is kept as the text the backend sent.
 */
public class TicketItem {
    private String id = "";
    private String ordno = "";
    private String time = "";
    private String status = "";
    private String statustxt = "";
    /**
     * Kept as text, so the amount shows exactly as sent, with no number formatting or rounding.
     */
    private String rela_money = "";
    private String despt = "";

    public void setId(String id) {
        this.id = id;
    }

    public void setOrdno(String ordno) {
        this.ordno = ordno;
    }

    public String getOrdno() {
        return ordno;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatustxt(String statustxt) {
        this.statustxt = statustxt;
    }

    public String getStatustxt() {
        return statustxt;
    }

    public void setRela_money(String rela_money) {
        this.rela_money = rela_money;
    }

    public String getRela_money() {
        return rela_money;
    }

    public void setDespt(String despt) {
        this.despt = despt;
    }

    public String getDespt() {
        return despt;
    }
}
