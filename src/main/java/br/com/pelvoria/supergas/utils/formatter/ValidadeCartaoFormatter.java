package br.com.pelvoria.supergas.utils.formatter;

import android.widget.EditText;

import br.com.pelvoria.supergas.utils.MascarasPreenchimento;

/**
 * Writes a card expiry as "MM/YYYY": at most six digits, with "/" after the month.
 */
public class ValidadeCartaoFormatter extends MascarasPreenchimento.Mascara {

    /**
     * Six # slots: two for the month, then four for the year.
     */
    public ValidadeCartaoFormatter(EditText campo) {
        super("##/####", campo);
    }
}
