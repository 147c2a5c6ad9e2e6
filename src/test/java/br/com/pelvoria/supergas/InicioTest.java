package br.com.pelvoria.supergas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import br.com.pelvoria.supergas.servidor.Servidor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    private Servidor servidor;

    @Before
    public void subirServidor() throws Exception {
        servidor = new Servidor(0).iniciar();
    }

    @After
    public void pararServidor() {
        servidor.parar();
    }

    @Test
    public void instalacaoNovaChegaAoPrimeiroAcesso() throws Exception {
        Activity tela = Inicio.iniciar(servidor, null);
        assertEquals(TelaPrimeiroAcesso.class, tela.getClass());
    }

    @Test
    public void loginSalvoChegaAsAbas() throws Exception {
        Activity tela = Inicio.iniciar(servidor, "ana@exemplo.com.br:segredo123");
        assertEquals(ManagerActivity.class, tela.getClass());
        assertTrue(Inicio.descrever(tela), Inicio.descrever(tela).contains(tela.getString(R.string.aba_inicial)));
    }
}
