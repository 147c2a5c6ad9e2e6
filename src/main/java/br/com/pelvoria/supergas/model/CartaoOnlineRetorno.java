package br.com.pelvoria.supergas.model;

/**
 * The card-token service's reply; no id means the card was not approved.
 */
public class CartaoOnlineRetorno extends DTO
{
    private String id;
    /**
     * The snake_case name matches the JSON reply; renaming this field loses it.
     */
    private ExtraInfo extra_info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ExtraInfo getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(ExtraInfo extra_info) {
        this.extra_info = extra_info;
    }
}
