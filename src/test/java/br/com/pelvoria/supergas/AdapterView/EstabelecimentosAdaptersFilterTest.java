/*
 * Checks the name filters of two establishment adapters against three establishments, one of them
 * with a null name. A query padded with spaces, in mixed case and without accents keeps only the
 * matching entry, and the adapter notifies its DataSetObserver. An empty or null query brings all
 * three back. The filtrar helper waits for the asynchronous filter by idling the main looper in a
 * bounded loop.
 */
package br.com.pelvoria.supergas.AdapterView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.Filterable;

import br.com.pelvoria.supergas.model.Estabelecimento;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EstabelecimentosAdaptersFilterTest {

    /**
     * The null-named third entry matches none of these queries but returns when the query is
     * cleared, so the filters must handle a null name.
     */
    private final List<Estabelecimento> lista = Arrays.asList(
            estabelecimento(1L, "Supergás Centro"), estabelecimento(2L, "Depósito São João"), estabelecimento(3L, null));

    @Test
    public void estabelecimentosAdapterFiltraPorNomeSemAcentoEVoltaComPesquisaVazia() throws Exception {
        EstabelecimentosAdapter adapter = new EstabelecimentosAdapter(RuntimeEnvironment.getApplication(), lista);
        boolean[] avisou = observar(adapter);

        // Surrounding spaces, mixed case and "SAO" without the tilde still match Depósito São
        // João, id 2.
        filtrar(adapter, "  SAO joao ");
        assertEquals(1, adapter.getCount());
        assertEquals(Long.valueOf(2), ((Estabelecimento) adapter.getItem(0)).getId());
        // The observer flag shows the adapter announced its change, which a list view needs in
        // order to redraw.
        assertTrue(avisou[0]);

        filtrar(adapter, "");
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void deliveryExpandableAdapterFiltraPorNomeEVoltaComPesquisaVazia() throws Exception {
        EstabelecimentosDeliveryExpandableAdapter adapter = new EstabelecimentosDeliveryExpandableAdapter(RuntimeEnvironment.getApplication(), lista);
        boolean[] avisou = {false};
        adapter.registerDataSetObserver(observador(avisou));

        // "gas" matches only Supergás Centro, id 1.
        filtrar(adapter, "gas");
        assertEquals(1, adapter.getGroupCount());
        assertEquals(Long.valueOf(1), adapter.getGroup(0).getId());
        assertTrue(avisou[0]);

        filtrar(adapter, "nenhuma");
        assertEquals(0, adapter.getGroupCount());

        // A null query behaves like an empty one and restores all three groups.
        filtrar(adapter, null);
        assertEquals(3, adapter.getGroupCount());
    }

    private static boolean[] observar(EstabelecimentosAdapter adapter) {
        boolean[] avisou = {false};
        adapter.registerDataSetObserver(observador(avisou));
        return avisou;
    }

    private static DataSetObserver observador(boolean[] avisou) {
        return new DataSetObserver() {
            @Override
            public void onChanged() {
                avisou[0] = true;
            }
        };
    }

    /** The filter works on its own thread and answers on the main one. */
    private static void filtrar(Filterable adapter, String pesquisa) throws InterruptedException {
        boolean[] terminou = {false};
        // onFilterComplete sets the flag; the loop allows 500 rounds of 10 ms, about 5 seconds.
        adapter.getFilter().filter(pesquisa, count -> terminou[0] = true);
        for (int i = 0; i < 500 && !terminou[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(terminou[0]);
    }

    private static Estabelecimento estabelecimento(Long id, String nome) {
        Estabelecimento estabelecimento = new Estabelecimento();
        estabelecimento.setId(id);
        estabelecimento.setNome(nome);
        return estabelecimento;
    }
}
