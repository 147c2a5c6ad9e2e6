/*
 * Reads establishments from the list held by the ApplicationContext singleton's cliente fiel and
 * keeps no state of its own. findById scans that list from the start, and the two banner lookups
 * read the list stored on each establishment.
 */
package br.com.pelvoria.supergas.service;

import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.service.impl.EstabelecimentoServiceImpl;
import br.com.pelvoria.supergas.utils.ApplicationContext;

import java.util.List;

public class EstabelecimentoService implements EstabelecimentoServiceImpl {
    @Override
    public List<Estabelecimento> findAll() {
        return ApplicationContext.getInstance().getClienteFiel().getEstabelecimentos();
    }

    @Override
    public Estabelecimento findById(Long id) {
        for (Estabelecimento estabelecimento : ApplicationContext.getInstance().getClienteFiel().getEstabelecimentos()) {
            if (estabelecimento.getId().equals(id)) {
                return estabelecimento;
            }
        }
        return null;
    }

    @Override
    public List<String> getBannersByEstabelecimentoId(Long id) {
        // Precondition: the id must match a loaded establishment, because findById gives null when
        // none does.
        return findById(id).getBanners();
    }

    @Override
    public List<String> getBannersByEstabelecimento(Estabelecimento estabelecimento) {
        return estabelecimento.getBanners();
    }
}
