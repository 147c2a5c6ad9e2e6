/*
 * Contract for establishment lookups: the full list, a search by id, and banner lists taken by id
 * or from an establishment already in hand.
 */
package br.com.pelvoria.supergas.service.impl;

import br.com.pelvoria.supergas.model.Estabelecimento;

import java.util.List;

public interface EstabelecimentoServiceImpl {
    List<Estabelecimento> findAll();
    Estabelecimento findById(Long id);
    List<String> getBannersByEstabelecimentoId(Long id);
    List<String> getBannersByEstabelecimento( Estabelecimento estabelecimento);
}
