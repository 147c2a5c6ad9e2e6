package br.com.pelvoria.supergas.utils.formatter;

import android.widget.EditText;

import br.com.pelvoria.supergas.utils.MascarasPreenchimento;

/**
 * Fills the placeholder "dd/mm/yyyy" with the typed digits, so a date stays unfilled while it
 * still shows d, m or y. The cursor stays after the last typed digit; with no digit the field is
 * empty.
 */
public class DataFormatter extends MascarasPreenchimento.Mascara {
    private static final String MODELO = "dd/mm/yyyy";

    public DataFormatter(EditText campo) {
        super(MODELO, campo);
    }

    @Override
    protected String formatar(String digitos) {
        // Without this, an empty field would show the whole placeholder.
        if (digitos.isEmpty()) {
            return "";
        }
        StringBuilder texto = new StringBuilder();
        int indice = 0;
        for (char c : MODELO.toCharArray()) {
            // Slashes are always copied; every other placeholder takes the next digit until the
            // digits run out, e.g. "1203" gives "12/03/yyyy".
            texto.append(c != '/' && indice < digitos.length() ? digitos.charAt(indice++) : c);
        }
        return texto.toString();
    }
}
