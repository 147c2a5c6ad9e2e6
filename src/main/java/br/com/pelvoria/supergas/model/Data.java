/*
 * Holds the raw card fields, all as Strings, including month and year; ExtraInfo carries the same
 * month and year as Integers.
 */
package br.com.pelvoria.supergas.model;

/**
 * The card data inside CartaoOnline.
 */
public class Data
{
    /**
     * The underscored names pass through bean naming unchanged, so getFirst_name exposes the
     * property first_name, and the other getters match their fields the same way.
     */
    private String first_name;
    private String last_name;
    private String month;
    private String year;
    private String verification_value;
    /**
     * Kept as text, so leading zeros and any spaces stay as given.
     */
    private String number;

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getVerification_value() {
        return verification_value;
    }

    public void setVerification_value(String verification_value) {
        this.verification_value = verification_value;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
