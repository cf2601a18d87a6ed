/*
 * Holds one entry of a consultation chat as a flat set of string fields, most with a getter and
 * setter. An entry can carry text, two image links, a voice clip, a doctor reference, product
 * details and several free-text fields. Every field starts null until its setter runs, so readers
 * must handle null for whatever an entry leaves unset. Serializable lets a whole entry be put into
 * an Intent or Bundle.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 问诊聊天记录
 */
public class ChatInfo implements Serializable {

    /**
     * type and belongTo are plain strings with no checks here, so any comparison against expected
     * codes happens in the callers; with no serialVersionUID declared, changing the field set also
     * changes the derived serial id.
     */
    private String type;
    private String belongTo;
    private String content;
    /**
     * big_image and small_image are separate strings with nothing linking them, so a caller may
     * set one and leave the other null.
     */
    private String big_image;
    private String small_image;
    private String voice_file;
    /**
     * voice_time is text, so a caller needing a duration must parse it and cope with null or
     * non-numeric values.
     */
    private String voice_time;
    /**
     * data_url is stored as given, with no check of its form.
     */
    private String data_url;
    /**
     * ask_end_time is also a string, so any time arithmetic needs parsing first.
     */
    private String ask_end_time;
    /**
     * doctor_id and doctor_head_portrait are independent strings, and either may be set without
     * the other.
     */
    private String doctor_id;
    private String doctor_head_portrait;
    /**
     * The goods_ fields describe a product within the entry; goods_price is a string, so "12.50"
     * is kept exactly as given and any arithmetic needs parsing first.
     */
    private String goods_id;
    private String goods_image;
    private String goods_name;
    private String goods_price;
    private String goods_spec;
    private String goods_producers;
    /**
     * goods_belongto is a separate field from belongTo, differing in case and with its own getter
     * and setter, so setting one leaves the other untouched.
     */
    private String goods_belongto;
    /**
     * how_long through cases_image are stored as given, with no validation or format rules.
     */
    private String how_long;
    private String sleep;
    private String diet;
    private String mental_stress;
    private String other_disease;
    private String checks;
    private String cases_image;
    private String chat_id;
    private String time;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBelongTo() {
        return belongTo;
    }

    public void setBelongTo(String belongTo) {
        this.belongTo = belongTo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBig_image() {
        return big_image;
    }

    public void setBig_image(String big_image) {
        this.big_image = big_image;
    }

    public String getSmall_image() {
        return small_image;
    }

    public void setSmall_image(String small_image) {
        this.small_image = small_image;
    }

    public String getVoice_file() {
        return voice_file;
    }

    public void setVoice_file(String voice_file) {
        this.voice_file = voice_file;
    }

    public String getVoice_time() {
        return voice_time;
    }

    public void setVoice_time(String voice_time) {
        this.voice_time = voice_time;
    }

    public String getData_url() {
        return data_url;
    }

    public void setData_url(String data_url) {
        this.data_url = data_url;
    }

    public String getAsk_end_time() {
        return ask_end_time;
    }

    public void setAsk_end_time(String ask_end_time) {
        this.ask_end_time = ask_end_time;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getDoctor_head_portrait() {
        return doctor_head_portrait;
    }

    public void setDoctor_head_portrait(String doctor_head_portrait) {
        this.doctor_head_portrait = doctor_head_portrait;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public void setGoods_image(String goods_image) {
        this.goods_image = goods_image;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_spec() {
        return goods_spec;
    }

    public void setGoods_spec(String goods_spec) {
        this.goods_spec = goods_spec;
    }

    public String getGoods_producers() {
        return goods_producers;
    }

    public void setGoods_producers(String goods_producers) {
        this.goods_producers = goods_producers;
    }

    public String getGoods_belongto() {
        return goods_belongto;
    }

    public void setGoods_belongto(String goods_belongto) {
        this.goods_belongto = goods_belongto;
    }

    public String getHow_long() {
        return how_long;
    }

    public void setHow_long(String how_long) {
        this.how_long = how_long;
    }

    public String getSleep() {
        return sleep;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public String getDiet() {
        return diet;
    }

    public void setDiet(String diet) {
        this.diet = diet;
    }

    public String getMental_stress() {
        return mental_stress;
    }

    public void setMental_stress(String mental_stress) {
        this.mental_stress = mental_stress;
    }

    public String getOther_disease() {
        return other_disease;
    }

    public void setOther_disease(String other_disease) {
        this.other_disease = other_disease;
    }

    public String getChecks() {
        return checks;
    }

    public void setChecks(String checks) {
        this.checks = checks;
    }

    public String getCases_image() {
        return cases_image;
    }

    public void setCases_image(String cases_image) {
        this.cases_image = cases_image;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
