package br.com.pelvoria.supergas.utils.formatter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import br.com.pelvoria.supergas.utils.MascarasPreenchimento;

/**
 * Writes a typed CPF as "###.###.###-##".
 */
public class CpfFormatter implements TextWatcher {
    private final TextWatcher mascara;

    public CpfFormatter(EditText campo) {
        this.mascara = MascarasPreenchimento.insertCpfMask(campo);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mascara.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        mascara.onTextChanged(s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
        mascara.afterTextChanged(s);
    }
}
