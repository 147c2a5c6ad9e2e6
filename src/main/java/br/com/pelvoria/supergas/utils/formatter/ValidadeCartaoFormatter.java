package br.com.pelvoria.supergas.utils.formatter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Writes a card expiry as "MM/YYYY": at most six digits, with "/" after the month.
 */
public class ValidadeCartaoFormatter implements TextWatcher {
    private final EditText campo;
    private boolean atualizando = false;

    public ValidadeCartaoFormatter(EditText campo) {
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
        if (digitos.length() > 6) {
            digitos = digitos.substring(0, 6);
        }
        String formatado = digitos.length() > 2 ? digitos.substring(0, 2) + "/" + digitos.substring(2) : digitos;
        if (!formatado.equals(s.toString())) {
            atualizando = true;
            s.replace(0, s.length(), formatado);
            campo.setSelection(s.length());
            atualizando = false;
        }
    }
}
