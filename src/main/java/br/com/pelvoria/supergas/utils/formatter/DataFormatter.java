package br.com.pelvoria.supergas.utils.formatter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Fills the placeholder "dd/mm/yyyy" with the typed digits, so a date stays unfilled while it
 * still shows d, m or y. The cursor stays after the last typed digit; with no digit the field is
 * empty.
 */
public class DataFormatter implements TextWatcher {
    private static final String MODELO = "dd/mm/yyyy";

    private final EditText campo;
    private boolean atualizando = false;

    public DataFormatter(EditText campo) {
        this.campo = campo;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        if (atualizando) {
            return;
        }
        String digitos = s.toString().replaceAll("[^0-9]", "");
        String formatado = "";
        int cursor = 0;
        if (!digitos.isEmpty()) {
            StringBuilder texto = new StringBuilder();
            int indice = 0;
            for (int i = 0; i < MODELO.length(); i++) {
                char c = MODELO.charAt(i);
                if (c == '/') {
                    texto.append(c);
                } else if (indice < digitos.length()) {
                    texto.append(digitos.charAt(indice++));
                    cursor = i + 1;
                } else {
                    texto.append(c);
                }
            }
            formatado = texto.toString();
        }
        if (!formatado.equals(s.toString())) {
            atualizando = true;
            s.replace(0, s.length(), formatado);
            campo.setSelection(cursor);
            atualizando = false;
        }
    }
}
