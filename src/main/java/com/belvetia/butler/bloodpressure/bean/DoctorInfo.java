/*
 * Carries one doctor's profile as plain mutable String properties, each with a getter and setter,
 * and nothing else. It implements Serializable, so a whole instance can be put into an Intent or
 * Bundle extra and read back elsewhere; every field is a String, which serializes directly. There
 * is no validation, constructor logic or default value, so any field not set stays null.
 */
package com.belvetia.butler.bloodpressure.bean;

import java.io.Serializable;

/**
 * 医生信息
 */
public class DoctorInfo implements Serializable {

    /**
     * The id is a String, so compare ids with equals, not ==.
     */
    private String doctor_id;
    private String name;
    private String gender;
    /**
     * Age is text, not a number; code that compares or sorts by it must parse it and cope with
     * null or non-numeric values.
     */
    private String age;
    private String head_portrait;
    private String province;
    private String hospital_name;
    private String department;
    private String doctor_title;
    private String speciality;
    private String practice_experience;
    private String relation;
    /**
     * These two are Strings as well, so any arithmetic or numeric ordering on them needs parsing
     * first, with null handled.
     */
    private String praise;
    private String reply_num;

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDoctor_title() {
        return doctor_title;
    }

    public void setDoctor_title(String doctor_title) {
        this.doctor_title = doctor_title;
    }

    public String getSpeciality() {
        return speciality;
    }

    public void setSpeciality(String speciality) {
        this.speciality = speciality;
    }

    public String getPractice_experience() {
        return practice_experience;
    }

    public void setPractice_experience(String practice_experience) {
        this.practice_experience = practice_experience;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getReply_num() {
        return reply_num;
    }

    public void setReply_num(String reply_num) {
        this.reply_num = reply_num;
    }
}
