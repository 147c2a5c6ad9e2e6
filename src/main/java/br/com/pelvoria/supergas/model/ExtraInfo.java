/*
 * Plain holder of five card fields. The snake_case names are kept so bean properties match them;
 * for example, getHolder_name gives holder_name.
 */
package br.com.pelvoria.supergas.model;

/**
 * What the card-token service tells of the card inside CartaoOnlineRetorno.
 */
public class ExtraInfo
{
    private String holder_name;
    private String display_number;
    private String brand;
    /**
     * month and year are Integers here but Strings in Data, so moving values between the two needs
     * a conversion, and either may be null.
     */
    private Integer month;
    private Integer year;

    public String getHolder_name() {
        return holder_name;
    }

    public void setHolder_name(String holder_name) {
        this.holder_name = holder_name;
    }

    public String getDisplay_number() {
        return display_number;
    }

    public void setDisplay_number(String display_number) {
        this.display_number = display_number;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Integer getMonth() {
        return month;
    }

    public void setMonth(Integer month) {
        this.month = month;
    }

    public Integer getYear() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }
}
