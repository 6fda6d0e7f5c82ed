/*
 * Carries one row as four string fields with getters and setters; qty is a string, so a caller
 * must parse it before using it as a number.
 */
package com.dalnolor.dishes.vo;

/**
 * 一出菜实体对象
 */
public class YiChuCai {

    private String taihao;
    private String caipin;
    private String qty;
    private String danwei;

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }

    public String getTaihao() {
        return taihao;
    }

    public void setTaihao(String taihao) {
        this.taihao = taihao;
    }

    public String getCaipin() {
        return caipin;
    }

    public void setCaipin(String caipin) {
        this.caipin = caipin;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }
}
