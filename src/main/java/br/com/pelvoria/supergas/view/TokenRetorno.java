package br.com.pelvoria.supergas.view;

import br.com.pelvoria.supergas.model.DTO;

/**
 * The verification code the server made for a phone.
 */
public class TokenRetorno extends DTO
{
    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }
}
