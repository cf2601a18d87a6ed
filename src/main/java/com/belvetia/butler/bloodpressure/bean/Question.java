/*
 * Holds one question post on top of CommunityPost, adding its own ids, text, display strings and a
 * list of attached images. Every scalar value is a String set through setters with no checks. The
 * image list and image_count are separate fields, and nothing here keeps the count in step with
 * the list.
 */
package com.belvetia.butler.bloodpressure.bean;

import com.belvetia.bloodpressure.rpc.QuestionImage;

import java.util.List;

/**
 * 医圈问题
 */
public class Question extends CommunityPost {

    /**
     * id and easemob_id are separate String fields; neither is derived from the other.
     */
    private String id;
    private String easemob_id;
    private String question;
    private String flag;
    private String sign;
    private String last_reply_time;
    private String skip_type;
    private String link_url;
    private String icon_url;
    private String button_name;
    /**
     * setImg stores the caller's list itself, so later changes to that list show through getImg; a
     * null list stays null.
     */
    private List<QuestionImage> img;
    /**
     * Text rather than an int and settable only; its value can differ from img's size.
     */
    private String image_count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEasemob_id() {
        return easemob_id;
    }

    public void setEasemob_id(String easemob_id) {
        this.easemob_id = easemob_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getLast_reply_time() {
        return last_reply_time;
    }

    public void setLast_reply_time(String last_reply_time) {
        this.last_reply_time = last_reply_time;
    }

    public String getSkip_type() {
        return skip_type;
    }

    public void setSkip_type(String skip_type) {
        this.skip_type = skip_type;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getButton_name() {
        return button_name;
    }

    public void setButton_name(String button_name) {
        this.button_name = button_name;
    }

    public List<QuestionImage> getImg() {
        return img;
    }

    public void setImg(List<QuestionImage> img) {
        this.img = img;
    }

    public void setImage_count(String image_count) {
        this.image_count = image_count;
    }
}
