/*
 * Groups an account id, a method name and the card Data into one request body. The test flag is a
 * primitive, so it is false unless it is set.
 */
package br.com.pelvoria.supergas.model;

/**
 * The body sent to the card-token service; field names are its JSON names.
 */
public class CartaoOnline
{
    private String account_id;
    private String method;
    /**
     * A nested object carrying the card fields; it is null until set.
     */
    private Data data;
    private boolean test;

    public String getAccount_id() {
        return account_id;
    }

    public void setAccount_id(String account_id) {
        this.account_id = account_id;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public boolean isTest() {
        return test;
    }

    public void setTest(boolean test) {
        this.test = test;
    }
}
