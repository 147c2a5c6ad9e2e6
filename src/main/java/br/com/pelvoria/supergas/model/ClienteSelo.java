package br.com.pelvoria.supergas.model;

/**
 * A stamp to register: the client and the scanned code.
 */
public class ClienteSelo extends DTO
{
    /**
     * idCliente is boxed. Until set, it is written as a JSON null, since the mapper includes null
     * fields.
     */
    private Long idCliente;
    private String codigo;

    public Long getIdCliente() {
        return idCliente;
    }

    public void setIdCliente(Long idCliente) {
        this.idCliente = idCliente;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }
}
