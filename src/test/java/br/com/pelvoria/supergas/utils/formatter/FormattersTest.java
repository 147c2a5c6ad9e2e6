/*
 * Checks the card number, expiry and date formatters by typing into plain EditTexts one keystroke
 * at a time. The card formatter also limits the CVV field it is given, according to the card
 * number typed.
 */
package br.com.pelvoria.supergas.utils.formatter;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FormattersTest {

    private static EditText novoCampo() {
        return new EditText(RuntimeEnvironment.getApplication());
    }

    private static void digitar(EditText campo, String texto) {
        for (char c : texto.toCharArray()) {
            campo.getText().insert(campo.getSelectionEnd(), String.valueOf(c));
        }
    }

    private static void apagar(EditText campo) {
        int fim = campo.getSelectionEnd();
        campo.getText().delete(fim - 1, fim);
    }

    @Test
    public void cartaoAgrupaDeQuatroELimitaCvvPelaBandeira() {
        EditText numero = novoCampo();
        EditText cvv = novoCampo();
        // Only the number and CVV fields are passed; the other two arguments are null.
        numero.addTextChangedListener(new CartaoCreditoFormatter(null, numero, null, cvv));

        // Seventeen digits are typed: they are grouped in fours, and the seventeenth is dropped.
        digitar(numero, "41111111111111119");
        assertEquals("4111 1111 1111 1111", numero.getText().toString());
        digitar(cvv, "1234");
        // A number starting with 4 limits the CVV to three digits.
        assertEquals("123", cvv.getText().toString());

        numero.setText("");
        digitar(numero, "378282246310005");
        // A 15-digit number starting with 37 is still grouped in fours, with a last group three
        // long.
        assertEquals("3782 8224 6310 005", numero.getText().toString());
        cvv.setText("");
        digitar(cvv, "1234");
        // For that number the CVV takes four digits.
        assertEquals("1234", cvv.getText().toString());
    }

    @Test
    public void validadeFicaNoFormatoMesAno() {
        EditText campo = novoCampo();
        campo.addTextChangedListener(new ValidadeCartaoFormatter(campo));

        digitar(campo, "1220301");
        // The seventh digit is dropped, and a slash separates the month from a four-digit year.
        assertEquals("12/2030", campo.getText().toString());
        apagar(campo);
        apagar(campo);
        apagar(campo);
        apagar(campo);
        // Four deletions remove the year and the slash with it.
        assertEquals("12", campo.getText().toString());
    }

    @Test
    public void dataPreencheOModeloComOsDigitos() {
        EditText campo = novoCampo();
        campo.addTextChangedListener(new DataFormatter(campo));

        digitar(campo, "1");
        // The template dd/mm/yyyy is shown and filled from the left by the typed digits.
        assertEquals("1d/mm/yyyy", campo.getText().toString());
        digitar(campo, "20319909");
        assertEquals("12/03/1990", campo.getText().toString());
        apagar(campo);
        // A deleted digit gives back the template letter in its place.
        assertEquals("12/03/199y", campo.getText().toString());

        campo.setText("");
        digitar(campo, "7");
        apagar(campo);
        // Deleting the only typed digit clears the field instead of leaving the bare template.
        assertEquals("", campo.getText().toString());
    }
}
