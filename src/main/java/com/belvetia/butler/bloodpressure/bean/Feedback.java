/*
 * Serializable feedback item pairing the user's text and time with the reply and its time.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * Bean of feedback
 */
public class Feedback implements Serializable {

    public String feedback_id;

    public String feedback;

    public String reply;

    public String feedback_time;

    public String reply_time;
}
