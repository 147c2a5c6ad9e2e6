/*
 * Builds a two-category menu of three products in memory and runs each adapter's filter through a
 * helper that waits for the asynchronous result. Each test then checks the count and which product
 * remains. The grid test also binds a view holder, so the name that is shown is checked as well as
 * the count. The shared ApplicationContext is reset after each test, because the grid case stores
 * app data in it.
 */
package br.com.pelvoria.supergas.AdapterView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.pelvoria.supergas.R;
import br.com.pelvoria.supergas.model.AplicativoDados;
import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.CategoriaCardapio;
import br.com.pelvoria.supergas.model.ItemCardapio;
import br.com.pelvoria.supergas.utils.ApplicationContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The toolbar search of each menu adapter: a query keeps the products whose name matches (case and
 * accents ignored), an empty query shows the whole menu again.
 */
@RunWith(RobolectricTestRunner.class)
public class CardapioAdaptersFilterTest {

    /**
     * Robolectric's application is the context the adapters inflate their views with.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void limpar() {
        // Clears the singleton so app data set by one test does not carry into the next.
        ApplicationContext.setInstance(null);
    }

    private static Cardapio cardapio() {
        Cardapio cardapio = new Cardapio();
        // Three products in two categories give an unfiltered count of 3; the flat order follows
        // categories and then items, so the first product is Botijão P13.
        cardapio.setCategorias(Arrays.asList(categoria("Gás", "Botijão P13", "Cilindro P45"), categoria("Água", "Galão de água 20 L")));
        return cardapio;
    }

    private static CategoriaCardapio categoria(String nome, String... produtos) {
        CategoriaCardapio categoria = new CategoriaCardapio();
        categoria.setNome(nome);
        List<ItemCardapio> itens = new ArrayList<>();
        for (String produto : produtos) {
            ItemCardapio item = new ItemCardapio();
            item.setNome(produto);
            // Every item gets the same price, since only names matter to the filter.
            item.setPreco(10D);
            itens.add(item);
        }
        categoria.setItens(itens);
        return categoria;
    }

    /** Filters run on a background thread and publish on the main looper. */
    private static void filtrar(Filter filtro, String texto) throws InterruptedException {
        AtomicBoolean pronto = new AtomicBoolean();
        // The listener fires once the results are published; its count argument is ignored.
        filtro.filter(texto, quantidade -> pronto.set(true));
        // Up to 400 rounds of 5 ms (about 2 seconds), idling the main looper each round so the
        // publish step can run; the assert fails if it never did.
        for (int i = 0; i < 400 && !pronto.get(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(pronto.get());
    }

    private static String nome(Object produto) {
        return ((ItemCardapio) produto).getNome();
    }

    @Test
    public void cardapioAdapterFiltraPorNome() throws InterruptedException {
        CardapioAdapter adapter = new CardapioAdapter(context, cardapio());
        // "AGUA" matches "Galão de água 20 L" only when both case and the accent on á are ignored.
        filtrar(adapter.getFilter(), "AGUA");
        assertEquals(1, adapter.getCount());
        assertEquals("Galão de água 20 L", nome(adapter.getItem(0)));
        // An empty query restores all 3 products in their original order.
        filtrar(adapter.getFilter(), "");
        assertEquals(3, adapter.getCount());
        assertEquals("Botijão P13", nome(adapter.getItem(0)));
    }

    @Test
    public void cardapioRodizioAdapterFiltraPorNome() throws InterruptedException {
        CardapioRodizioAdapter adapter = new CardapioRodizioAdapter(context, cardapio());
        // Lowercase "p45" against "P45" shows case folding in this adapter too.
        filtrar(adapter.getFilter(), "p45");
        assertEquals(1, adapter.getCount());
        assertEquals("Cilindro P45", nome(adapter.getItem(0)));
        filtrar(adapter.getFilter(), "");
        assertEquals(3, adapter.getCount());
    }

    @Test
    public void cardapioGridReciclerAdapterFiltraPorNome() throws InterruptedException {
        // The grid adapter is given app data in the singleton before it is built; the @After reset
        // undoes this.
        ApplicationContext.getInstance().setAplicativoDados(new AplicativoDados());
        CardapioGridReciclerAdapter adapter = new CardapioGridReciclerAdapter(context, cardapio());
        // A real RecyclerView with a two-column grid gives createViewHolder a parent to inflate
        // into.
        RecyclerView grade = new RecyclerView(context);
        grade.setLayoutManager(new GridLayoutManager(context, 2));
        grade.setAdapter(adapter);
        // "botijao", written without the tilde, still finds Botijão P13.
        filtrar(adapter.getFilter(), "botijao");
        assertEquals(1, adapter.getItemCount());
        // Creating and binding the holder at position 0 checks that the name reaches the lblNome
        // view.
        CardapioGridReciclerAdapter.Holder holder = adapter.createViewHolder(grade, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Botijão P13", ((TextView) holder.itemView.findViewById(R.id.lblNome)).getText().toString());
        filtrar(adapter.getFilter(), "");
        assertEquals(3, adapter.getItemCount());
    }
}
