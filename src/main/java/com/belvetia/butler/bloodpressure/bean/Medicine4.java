/*
 * Holds one medicine's listing data as Serializable String properties. Every value is text,
 * including price and the collected flag, so callers parse or compare them as strings. No field is
 * checked or defaulted; unset ones stay null.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 药品
 */
public class Medicine4 implements Serializable {

    private String id;
    private String name;
    private String img_url;
    private String url;
    /**
     * A String, not a boolean: callers must compare its text, and null means it was never set.
     */
    private String isCollected;
    private String producers;
    /**
     * Kept as text; parse it before any arithmetic.
     */
    private String price;
    private String pharmacist_evaluation;
    private String summary;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIsCollected() {
        return isCollected;
    }

    public void setIsCollected(String isCollected) {
        this.isCollected = isCollected;
    }

    public String getProducers() {
        return producers;
    }

    public void setProducers(String producers) {
        this.producers = producers;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPharmacist_evaluation() {
        return pharmacist_evaluation;
    }

    public void setPharmacist_evaluation(String pharmacist_evaluation) {
        this.pharmacist_evaluation = pharmacist_evaluation;
    }

    /**
     * summary has a setter but no getter, so a value set here cannot be read back through this
     * class's methods, though it still travels with the object when serialized.
     */
    public void setSummary(String summary) {
        this.summary = summary;
    }
}
