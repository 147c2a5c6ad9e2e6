/*
 * Sets up CPF input by passing the CPF pattern and field to the inherited Mascara, which does all
 * the formatting.
 */
package br.com.pelvoria.supergas.utils.formatter;

import android.widget.EditText;

import br.com.pelvoria.supergas.utils.MascarasPreenchimento;

/**
 * Writes a typed CPF as "###.###.###-##".
 */
public class CpfFormatter extends MascarasPreenchimento.Mascara {

    public CpfFormatter(EditText campo) {
        super("###.###.###-##", campo);
    }
}
