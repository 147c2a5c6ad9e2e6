package br.com.pelvoria.supergas.view;

import br.com.pelvoria.supergas.model.DTO;

/**
 * The server's reply to a phone code request; the code itself goes to the phone only.
 */
public class TokenRetorno extends DTO
{
    /**
     * The getter and setter keep the underscore, so the bean property is named access_token.
     */
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
