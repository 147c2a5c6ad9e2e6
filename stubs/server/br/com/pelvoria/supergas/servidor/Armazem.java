/* Stand-in (stubs/) for the app's own server, which cannot be had here: the in-memory store and the
 * rules of that server, loaded from stubs/server/seed.json. Servidor puts it on HTTP. */
package br.com.pelvoria.supergas.servidor;

import br.com.pelvoria.supergas.model.AplicativoDados;
import br.com.pelvoria.supergas.model.AvaliacaoDelivery;
import br.com.pelvoria.supergas.model.BrindeCliente;
import br.com.pelvoria.supergas.model.Cardapio;
import br.com.pelvoria.supergas.model.CartaoCreditoCliente;
import br.com.pelvoria.supergas.model.CartaoOnline;
import br.com.pelvoria.supergas.model.CartaoOnlineRetorno;
import br.com.pelvoria.supergas.model.CartelaCliente;
import br.com.pelvoria.supergas.model.Cliente;
import br.com.pelvoria.supergas.model.ClienteEstabelecimento;
import br.com.pelvoria.supergas.model.ClienteFiel;
import br.com.pelvoria.supergas.model.ClienteSelo;
import br.com.pelvoria.supergas.model.CupomDesconto;
import br.com.pelvoria.supergas.model.Data;
import br.com.pelvoria.supergas.model.Endereco;
import br.com.pelvoria.supergas.model.Estabelecimento;
import br.com.pelvoria.supergas.model.ExtraInfo;
import br.com.pelvoria.supergas.model.FormaPagamento;
import br.com.pelvoria.supergas.model.ItemCardapio;
import br.com.pelvoria.supergas.model.ItemPedido;
import br.com.pelvoria.supergas.model.Localizacao;
import br.com.pelvoria.supergas.model.OpcaoItemCardapio;
import br.com.pelvoria.supergas.model.Pedido;
import br.com.pelvoria.supergas.model.Questionario;
import br.com.pelvoria.supergas.model.RespostaQuestionario;
import br.com.pelvoria.supergas.model.RetornoCep;
import br.com.pelvoria.supergas.model.StatusPedido;
import br.com.pelvoria.supergas.view.TokenCliente;
import br.com.pelvoria.supergas.view.TokenRetorno;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Order statuses: -5 payment not approved, -4 expired, -3 cancelled by the distributor, -2 cancelled
 * by the client, -1 cancelled by the establishment, 0 waiting for confirmation (a new order), 1 to 3
 * and 5 confirmed (2: the app saw the confirmation), 4 and 6 ready, 7 in production.
 * Servidor makes the calls one at a time; the ones tests make directly are synchronized.
 */
public class Armazem
{
    private static final String SEM_CADASTRO = "Nenhum cadastro encontrado para este telefone.";

    /** A failure the server answers with an HTTP status and {"mensagem": ...}. */
    public static class Falha extends RuntimeException
    {
        final int status;

        Falha(int status, String mensagem)
        {
            super(mensagem);
            this.status = status;
        }
    }

    /** The shape of seed.json. */
    public static class Seed
    {
        public AplicativoDados aplicativoDados;
        public List<Loja> estabelecimentos;
        public List<Cupom> cupons;
        public List<Cliente> clientes;
        public List<Endereco> ceps;
        public List<CartelaCliente> cartelas;
    }

    /** An establishment and its place, fee per km, stamp-code prefix (prefix + any text, each once) and card. */
    public static class Loja
    {
        public Estabelecimento estabelecimento;
        public Double latitude;
        public Double longitude;
        public Double taxaPorKm;
        public String chaveSelo;
        public Integer totalSelos;
        public String brinde;
        public Cardapio cardapio;
        public Questionario questionario;
    }

    public static class Cupom extends CupomDesconto
    {
        public Double valorMinimo;
        public Long idEstabelecimento;
    }

    private final ObjectMapper mapper;
    private final Random aleatorio = new Random();
    /**
     * New ids of every kind share this one counter from 1000, so seed ids must stay under 1000 or
     * a new object replaces a seed one.
     */
    private long proximoId = 1000;

    private AplicativoDados aplicativoDados;
    private final Map<Long, Loja> lojas = new LinkedHashMap<>();
    private final Map<String, Cupom> cupons = new LinkedHashMap<>();
    private final Map<Long, Cliente> clientes = new LinkedHashMap<>();
    private final Map<Long, Endereco> enderecos = new LinkedHashMap<>();
    private final Map<String, Endereco> ceps = new LinkedHashMap<>();
    private final Map<Long, CartelaCliente> cartelas = new LinkedHashMap<>();
    private final Map<Long, BrindeCliente> brindes = new LinkedHashMap<>();
    private final Set<String> selosRegistrados = new HashSet<>();
    private final Map<Long, Pedido> pedidos = new LinkedHashMap<>();
    private final Map<Long, CartaoCreditoCliente> cartoes = new LinkedHashMap<>();
    private final Map<Long, RespostaQuestionario> respostas = new LinkedHashMap<>();
    private final Map<Long, AvaliacaoDelivery> avaliacoes = new LinkedHashMap<>();
    /** The last code made for each phone, by telefone(). */
    private final Map<String, String> codigosTelefone = new HashMap<>();
    /** Card tokens given and not yet used by a card registration. */
    private final Set<String> tokensCartao = new HashSet<>();
    /**
     * This starts false, so card tokens are refused and online-card orders get -5 until a test
     * turns it on.
     */
    private boolean aprovarCartoes;

    public Armazem(ObjectMapper mapper, Path seed) throws IOException
    {
        this.mapper = mapper;
        // Every list in seed.json must be present, because a missing one is null and forEach
        // throws.
        Seed dados = mapper.readValue(seed.toFile(), Seed.class);
        aplicativoDados = dados.aplicativoDados;
        dados.estabelecimentos.forEach(l -> lojas.put(l.estabelecimento.getId(), l));
        // Codes are stored upper-case and looked up trimmed and upper-cased, so "promo10" finds
        // "PROMO10".
        dados.cupons.forEach(c -> cupons.put(c.getCodigo().toUpperCase(), c));
        for (Cliente cliente : dados.clientes) {
            clientes.put(cliente.getId(), cliente);
            if (cliente.getEnderecos() != null) {
                for (Endereco endereco : cliente.getEnderecos()) {
                    // Seed addresses take their owner's id and join the address table, where
                    // orders and fees look them up.
                    endereco.setIdCliente(cliente.getId());
                    enderecos.put(endereco.getId(), endereco);
                }
            }
        }
        // Keyed by digits only, so "01310-100" and "01310100" find the same entry.
        dados.ceps.forEach(c -> ceps.put(digitos(c.getCep()), c));
        dados.cartelas.forEach(c -> cartelas.put(c.getId(), c));
    }

    public synchronized void setAprovarCartoes(boolean aprovarCartoes)
    {
        this.aprovarCartoes = aprovarCartoes;
    }

    public AplicativoDados aplicativoDados(AplicativoDados pedido)
    {
        // The request is ignored; every caller gets a copy of the seed data.
        return copia(aplicativoDados);
    }

    /** By Facebook id (unknown: a client without id), else e-mail and hashSenha, else phone and its code. */
    public ClienteFiel login(ClienteFiel clienteFiel)
    {
        Cliente dados = clienteFiel.getCliente();
        recusar(dados == null, 400, "Informe os dados de acesso.");
        Cliente cliente;
        // The order of precedence is fixed: a Facebook id wins over e-mail and password, which win
        // over phone and code.
        if (!vazio(dados.getFacebookId())) {
            cliente = porFacebook(dados.getFacebookId());
            if (cliente == null) {
                Cliente semCadastro = new Cliente();
                semCadastro.setFacebookId(dados.getFacebookId());
                // An unknown Facebook id is a reply, not a failure. With no id, the reply carries
                // no cards or gifts.
                return clienteFiel(semCadastro, clienteFiel);
            }
        } else if (!vazio(dados.getEmail()) && !vazio(dados.getHashSenha())) {
            cliente = porEmail(dados.getEmail());
            // The same message covers an unknown e-mail and a wrong hash, so the reply does not
            // show which one failed.
            recusar(cliente == null || !dados.getHashSenha().equals(cliente.getHashSenha()), 401, "E-mail ou senha incorretos.");
        } else if (!vazio(dados.getTelefone()) && !vazio(dados.getCodigo())) {
            verificarCodigo(dados.getTelefone(), dados.getCodigo());
            List<Cliente> doTelefone = cadastrados(dados.getTelefone());
            // With several clients on one phone, the one whose id was sent is taken, else the
            // first registered. A null id always gives the first.
            cliente = doTelefone.stream().filter(c -> c.getId().equals(dados.getId())).findFirst().orElse(doTelefone.get(0));
            // Only sign-in removes the code, so it signs in once; autenticar and
            // verificarTelefoneCliente leave it in place.
            codigosTelefone.remove(telefone(dados.getTelefone()));
        } else {
            throw new Falha(400, "Informe e-mail e senha.");
        }
        // A null ativo counts as active; only an explicit false is refused.
        recusar(Boolean.FALSE.equals(cliente.getAtivo()), 401, "Este cadastro está inativo.");
        Cliente resposta = publico(cliente);
        // Only sign-in gets the hash back; every other reply goes through publico without it.
        resposta.setHashSenha(cliente.getHashSenha());
        return clienteFiel(resposta, clienteFiel);
    }

    /** The establishments (nearest first when a place is sent), the client's cards and gifts. */
    private ClienteFiel clienteFiel(Cliente cliente, ClienteFiel pedido)
    {
        List<Loja> ordenadas = new ArrayList<>(lojas.values());
        Localizacao local = pedido.getLocalizacao();
        // A place of exactly (0, 0) counts as no place, and the seed order is kept.
        if (local != null && local.getLatitude() != null && local.getLongitude() != null
                && (local.getLatitude() != 0 || local.getLongitude() != 0)) {
            // Establishments without a latitude sort last.
            ordenadas.sort(Comparator.comparingDouble(l -> l.latitude == null ? Double.MAX_VALUE
                    : distanciaKm(l.latitude, l.longitude, local.getLatitude(), local.getLongitude())));
        }
        ClienteFiel resposta = new ClienteFiel();
        resposta.setCliente(cliente);
        resposta.setEstabelecimentos(ordenadas.stream().map(l -> copia(l.estabelecimento)).collect(Collectors.toList()));
        resposta.setLocalizacao(local);
        resposta.setAppNome(aplicativoDados.getAppNome());
        if (cliente.getId() != null) {
            resposta.setCartelas(copias(cartelas.values(), c -> c.getIdCliente().equals(cliente.getId())));
            resposta.setBrindes(copias(brindes.values(), b -> b.getIdCliente().equals(cliente.getId()) && !b.getResgatado()));
        }
        return resposta;
    }

    /** Registers a client, or with an id updates that client's data (the profile screen). */
    public Cliente cadastrarUsuario(Cliente dados)
    {
        if (dados.getId() != null) {
            Cliente cliente = cliente(dados.getId());
            // The client itself is passed as owner, so keeping one's own e-mail is not a clash.
            emailLivre(dados.getEmail(), cliente);
            // Blank e-mail, name, phone or password keeps the old value. Birth date, sex and CPF
            // replace it whenever they are not null, even when empty.
            if (!vazio(dados.getEmail())) cliente.setEmail(dados.getEmail().trim());
            if (!vazio(dados.getNome())) cliente.setNome(dados.getNome());
            if (!vazio(dados.getTelefone())) cliente.setTelefone(dados.getTelefone());
            if (!vazio(dados.getHashSenha())) cliente.setHashSenha(dados.getHashSenha());
            if (dados.getDataNascimentoTexto() != null) cliente.setDataNascimentoTexto(dados.getDataNascimentoTexto());
            if (dados.getSexo() != null) cliente.setSexo(dados.getSexo());
            if (dados.getCpf() != null) cliente.setCpf(dados.getCpf());
            return publico(cliente);
        }
        recusar(vazio(dados.getNome()) || vazio(dados.getEmail()), 400, "Informe nome e e-mail.");
        recusar(vazio(dados.getFacebookId()) && vazio(dados.getHashSenha()), 400, "Informe a senha.");
        emailLivre(dados.getEmail(), null);
        recusar(!vazio(dados.getFacebookId()) && porFacebook(dados.getFacebookId()) != null, 400,
                "Já existe um cadastro com esta conta do Facebook.");
        Cliente cliente = copia(dados);
        cliente.setId(novoId());
        cliente.setEmail(dados.getEmail().trim());
        cliente.setAtivo(true);
        cliente.setMensagem(null);
        // The first 12 hex digits of a random UUID.
        cliente.setCodigo(uuid().substring(0, 12));
        // NFD splits accented letters, and the regex drops the marks. Example: "José Silva" gives
        // "JOSE", then a code such as "JOSE427".
        String prefixo = Normalizer.normalize(dados.getNome().split(" ")[0], Normalizer.Form.NFD)
                .replaceAll("[^A-Za-z0-9]", "").toUpperCase();
        String convite;
        do {
            // Three digits from 100 to 999. A first name with no letters or digits, such as " Ana"
            // split on its leading space, falls back to "AMIGO".
            convite = (prefixo.isEmpty() ? "AMIGO" : prefixo) + (100 + aleatorio.nextInt(900));
        } while (conviteEmUso(convite));
        cliente.setCodigoCupomDesconto(convite);
        clientes.put(cliente.getId(), cliente);
        return publico(cliente);
    }

    private void emailLivre(String email, Cliente dono)
    {
        Cliente outro = vazio(email) ? null : porEmail(email);
        // Compared by identity, since dono is the stored object itself.
        recusar(outro != null && outro != dono, 400, "Já existe um cadastro com este e-mail.");
    }

    private boolean conviteEmUso(String convite)
    {
        return primeiro(clientes.values(), c -> convite.equals(c.getCodigoCupomDesconto())) != null;
    }

    public Cliente obterCliente(Cliente dados)
    {
        return publico(cliente(dados.getId()));
    }

    public Cliente atualizarDispositivo(Cliente dados)
    {
        Cliente cliente = cliente(dados.getId());
        cliente.setCodigoDispositivo(dados.getCodigoDispositivo());
        return publico(cliente);
    }

    /** Makes a new password for the e-mail and "sends" it (printed, as there is no mail here). */
    public Cliente redefinirSenha(Cliente dados)
    {
        Cliente cliente = vazio(dados.getEmail()) ? null : porEmail(dados.getEmail());
        recusar(cliente == null, 404, "E-mail não cadastrado.");
        // Six digits from 100000 to 999999, stored in hashSenha just as printed.
        String senha = Integer.toString(100000 + aleatorio.nextInt(900000));
        cliente.setHashSenha(senha);
        System.out.println("[servidor] nova senha de " + cliente.getEmail() + ": " + senha);
        Cliente resposta = resumo(cliente);
        resposta.setTelefone(null);
        return resposta;
    }

    /** A 6-digit code for the phone; it goes to the phone only, and sign-in checks it. */
    public TokenRetorno gerarChaveTelefone(ClienteFiel clienteFiel)
    {
        // The reply is empty; the code is read through codigoEnviado.
        novoCodigo(clienteFiel, 6);
        return new TokenRetorno();
    }

    /** A 4-digit code in Cliente.codigo; for a new client the phone must be free, else registered. */
    public Cliente gerarCodigoNumero(ClienteFiel clienteFiel, boolean novoUsuario)
    {
        String telefone = clienteFiel.getCliente() == null ? null : clienteFiel.getCliente().getTelefone();
        List<Cliente> doTelefone = porTelefone(telefone);
        recusar(novoUsuario && !doTelefone.isEmpty(), 400, "Este telefone já está cadastrado.");
        // An empty phone passes both checks and is then refused with 400 by novoCodigo.
        recusar(!novoUsuario && !vazio(telefone) && doTelefone.isEmpty(), 404, SEM_CADASTRO);
        Cliente resposta = new Cliente();
        // Unlike gerarChaveTelefone, this code goes back in the reply.
        resposta.setCodigo(novoCodigo(clienteFiel, 4));
        resposta.setTelefone(telefone);
        if (!doTelefone.isEmpty()) {
            resposta.setId(doTelefone.get(0).getId());
            resposta.setNome(doTelefone.get(0).getNome());
        }
        return resposta;
    }

    private String novoCodigo(ClienteFiel clienteFiel, int tamanho)
    {
        Cliente cliente = clienteFiel.getCliente();
        recusar(cliente == null || vazio(telefone(cliente.getTelefone())), 400, "Informe o telefone.");
        StringBuilder codigo = new StringBuilder();
        for (int i = 0; i < tamanho; i++) {
            codigo.append(aleatorio.nextInt(10));
        }
        codigosTelefone.put(telefone(cliente.getTelefone()), codigo.toString());
        return codigo.toString();
    }

    private void verificarCodigo(String telefone, String codigo)
    {
        // A null code, or a phone with no code made, is refused with 401.
        recusar(codigo == null || !codigo.equals(codigosTelefone.get(telefone(telefone))), 401, "Código de verificação inválido.");
    }

    /** The code last sent to the phone, as its owner reads it there (for tests). */
    public synchronized String codigoEnviado(String telefone)
    {
        return codigosTelefone.get(telefone(telefone));
    }

    /** The clients of a phone whose code is right (a phone may have more than one). */
    public Cliente[] autenticar(TokenCliente token)
    {
        verificarCodigo(token.getTelefone(), token.getCodigo());
        return cadastrados(token.getTelefone()).stream().map(this::publico).toArray(Cliente[]::new);
    }

    public Cliente verificarTelefoneCliente(Cliente dados)
    {
        recusar(vazio(telefone(dados.getTelefone())), 400, "Informe o telefone.");
        if (!vazio(dados.getCodigo())) {
            verificarCodigo(dados.getTelefone(), dados.getCodigo());
        }
        return publico(cadastrados(dados.getTelefone()).get(0));
    }

    /** Creates (no id), edits, or with ativo false makes an address inactive. */
    public Endereco cadastrarEndereco(Endereco dados)
    {
        Long idCliente = dados.getIdCliente();
        if (dados.getId() != null) {
            Endereco endereco = enderecos.get(dados.getId());
            recusar(endereco == null || Boolean.FALSE.equals(endereco.getAtivo()), 404, "Endereço não encontrado.");
            // Deactivation returns before preencher, so it needs no street or number.
            if (Boolean.FALSE.equals(dados.getAtivo())) {
                endereco.setAtivo(false);
                return copia(endereco);
            }
            idCliente = endereco.getIdCliente();
        } else {
            cliente(idCliente);
        }
        // An edit replaces the whole address. Fields not sent are lost, except what the
        // postal-code table refills.
        Endereco novo = preencher(dados);
        novo.setIdCliente(idCliente);
        novo.setId(dados.getId() != null ? dados.getId() : novoId());
        enderecos.put(novo.getId(), novo);
        return copia(novo);
    }

    /** Fills what is missing from the postal-code table; checks what is required. */
    private Endereco preencher(Endereco dados)
    {
        Endereco endereco = copia(dados);
        endereco.setMensagem(null);
        // The fee depends on the establishment, so it is never stored; enderecosComTaxaEntrega
        // works it out per request.
        endereco.setTaxaEntrega(null);
        endereco.setAtivo(true);
        Endereco cep = ceps.get(digitos(dados.getCep()));
        if (cep != null) {
            if (vazio(endereco.getLogradouro())) endereco.setLogradouro(cep.getLogradouro());
            if (vazio(endereco.getBairro())) endereco.setBairro(cep.getBairro());
            if (vazio(endereco.getCidade())) endereco.setCidade(cep.getCidade());
            if (vazio(endereco.getEstado())) endereco.setEstado(cep.getEstado());
            // Both coordinates come from the table together whenever either one is missing.
            if (endereco.getLatitude() == null || endereco.getLongitude() == null) {
                endereco.setLatitude(cep.getLatitude());
                endereco.setLongitude(cep.getLongitude());
            }
        }
        recusar(vazio(endereco.getLogradouro()) || vazio(endereco.getNumero()), 400, "Informe o logradouro e o número.");
        return endereco;
    }

    public Endereco[] enderecosComTaxaEntrega(ClienteEstabelecimento dados)
    {
        cliente(dados.getIdCliente());
        Loja loja = loja(dados.getIdEstabelecimento());
        List<Endereco> lista = ativos(dados.getIdCliente());
        // ativos returns copies, so these fees never reach the store.
        lista.forEach(e -> e.setTaxaEntrega(taxaEntrega(loja, e)));
        return lista.toArray(new Endereco[0]);
    }

    public RetornoCep cep(String cep)
    {
        String numero = digitos(cep);
        // Must be 8 digits after dropping the rest. Example: "01310-100" gives "01310100".
        recusar(numero.length() != 8, 400, "CEP inválido.");
        RetornoCep retorno = copia(existe(ceps.get(numero), "CEP"), RetornoCep.class);
        retorno.setCep(numero);
        return retorno;
    }

    /** The establishment's fee plus its fee per km, when both places are known. */
    private Double taxaEntrega(Loja loja, Endereco endereco)
    {
        // A missing base fee counts as 0. Example: 5.00 + 1.50/km × 3.2 km = 9.80. Without both
        // places, only the base fee applies.
        double taxa = loja.estabelecimento.getTaxaEntrega() == null ? 0 : loja.estabelecimento.getTaxaEntrega();
        if (endereco.getLatitude() != null && endereco.getLongitude() != null
                && loja.latitude != null && loja.longitude != null && loja.taxaPorKm != null) {
            taxa += loja.taxaPorKm * distanciaKm(loja.latitude, loja.longitude, endereco.getLatitude(), endereco.getLongitude());
        }
        return centavos(taxa);
    }

    public Cardapio cardapio(ClienteEstabelecimento dados)
    {
        Loja loja = loja(dados.getIdEstabelecimento());
        Cardapio cardapio = copia(loja.cardapio);
        cardapio.setIdEstabelecimento(loja.estabelecimento.getId());
        return cardapio;
    }

    public CupomDesconto cupom(Pedido pedido)
    {
        Loja loja = loja(pedido);
        // Items are checked before the coupon, so a bad item is refused first.
        double subtotal = subtotal(precificar(loja, pedido.getItens()));
        recusar(vazio(pedido.getCodigoCupom()), 400, "Informe o cupom de desconto.");
        Long idCliente = pedido.getCliente() == null ? null : pedido.getCliente().getId();
        // CupomDesconto.class leaves out valorMinimo and idEstabelecimento, which a copy as Cupom
        // would keep.
        return copia(validarCupom(pedido.getCodigoCupom(), idCliente, loja, subtotal), CupomDesconto.class);
    }

    private Cupom validarCupom(String codigo, Long idCliente, Loja loja, double subtotal)
    {
        Cupom cupom = cupons.get(codigo.trim().toUpperCase());
        recusar(cupom == null, 404, "Cupom de desconto inválido.");
        // A coupon without an establishment is valid at every establishment.
        recusar(cupom.idEstabelecimento != null && !cupom.idEstabelecimento.equals(loja.estabelecimento.getId()), 400,
                "Este cupom não vale para este estabelecimento.");
        if (cupom.valorMinimo != null && subtotal < cupom.valorMinimo) {
            // pt-BR uses a decimal comma: 30.0 is shown as "R$ 30,00".
            throw new Falha(400, String.format(new Locale("pt", "BR"),
                    "Este cupom vale para pedidos a partir de R$ %.2f.", cupom.valorMinimo));
        }
        // Only orders at status 0 or above use up a coupon, so a cancelled or expired order frees
        // it. A null client never matches.
        recusar(pedidos.values().stream().anyMatch(p -> p.getCliente().getId().equals(idCliente) && p.getStatus() >= 0
                && cupom.getCodigo().equalsIgnoreCase(p.getCodigoCupom())), 400, "Você já usou este cupom.");
        return cupom;
    }

    private List<ItemPedido> precificar(Loja loja, List<ItemPedido> itens)
    {
        recusar(itens == null || itens.isEmpty(), 400, "O pedido não tem itens.");
        List<ItemPedido> precificados = new ArrayList<>();
        for (ItemPedido item : itens) {
            // Matched by id alone, across all categories. The price the app sends is ignored.
            ItemCardapio produto = item.getItemCardapio() == null ? null : loja.cardapio.getCategorias().stream()
                    .flatMap(c -> c.getItens().stream()).filter(i -> i.getId().equals(item.getItemCardapio().getId()))
                    .findFirst().orElse(null);
            recusar(produto == null, 400, "Produto não encontrado no cardápio.");
            // Checked after the product is found, so the message can name it.
            recusar(item.getQuantidade() == null || item.getQuantidade() < 1, 400,
                    "Quantidade inválida para " + produto.getNome() + ".");
            double valor = produto.getPreco();
            List<OpcaoItemCardapio> opcoes = new ArrayList<>();
            List<OpcaoItemCardapio> escolhidas = item.getOpcoes() == null ? Collections.emptyList() : item.getOpcoes();
            for (OpcaoItemCardapio escolhida : escolhidas) {
                OpcaoItemCardapio opcao = primeiro(produto.getOpcoes(), o -> o.getId().equals(escolhida.getId()));
                recusar(opcao == null, 400, "Opção inválida para " + produto.getNome() + ".");
                // The unit price is the product price plus each chosen option. Example: 100.00 +
                // 10.00 = 110.00. An option chosen twice counts twice.
                valor += opcao.getPreco() == null ? 0 : opcao.getPreco();
                opcoes.add(copia(opcao));
            }
            ItemPedido novo = copia(item);
            novo.setId(novoId());
            novo.setItemCardapio(copia(produto));
            // The copy drops the product's full option list; only the chosen options stay, in
            // novo's opcoes.
            novo.getItemCardapio().setOpcoes(null);
            novo.setOpcoes(opcoes);
            novo.setValorUnitario(centavos(valor));
            precificados.add(novo);
        }
        return precificados;
    }

    private static double subtotal(List<ItemPedido> itens)
    {
        // Example: 2 × 110.00 + 1 × 8.50 = 228.50, rounded to cents.
        return centavos(itens.stream().mapToDouble(i -> i.getValorUnitario() * i.getQuantidade()).reduce(0, Double::sum));
    }

    /** A new order, priced here; paid online with no active card, payment not approved. */
    public synchronized Pedido cadastrarPedido(Pedido dados)
    {
        Loja loja = loja(dados);
        Cliente cliente = cliente(dados.getCliente() == null ? null : dados.getCliente().getId());
        List<ItemPedido> itens = precificar(loja, dados.getItens());
        double subtotal = subtotal(itens);
        FormaPagamento pedida = dados.getFormaPagamento();
        // Matched by id when one is sent, else by tipo.
        FormaPagamento forma = pedida == null ? null : primeiro(loja.cardapio.getFormasPagamento(),
                f -> pedida.getId() != null ? f.getId().equals(pedida.getId()) : f.getTipo().equals(pedida.getTipo()));
        recusar(forma == null, 400, "Forma de pagamento não aceita por este estabelecimento.");

        Endereco endereco = dados.getEndereco();
        double taxa = 0;
        if (endereco != null) {
            // An address without an id is a one-off: it is filled by preencher and never stored.
            // One with an id must be this client's and active.
            Endereco salvo = enderecos.get(endereco.getId());
            recusar(endereco.getId() != null && (salvo == null || !cliente.getId().equals(salvo.getIdCliente())
                    || Boolean.FALSE.equals(salvo.getAtivo())), 404, "Endereço não encontrado.");
            endereco = salvo != null ? copia(salvo) : preencher(endereco);
            taxa = taxaEntrega(loja, endereco);
            endereco.setTaxaEntrega(taxa);
        }

        double desconto = 0;
        if (!vazio(dados.getCodigoCupom())) {
            Cupom cupom = validarCupom(dados.getCodigoCupom(), cliente.getId(), loja, subtotal);
            // A fixed discount is capped at the subtotal. A percentage applies to the subtotal
            // only, never to the fee. Example: 10% of 228.50 = 22.85.
            desconto = cupom.getValorDesconto() != null ? Math.min(cupom.getValorDesconto(), subtotal)
                    : subtotal * (cupom.getPercentualDesconto() == null ? 0 : cupom.getPercentualDesconto()) / 100;
        }

        Pedido pedido = new Pedido();
        pedido.setId(novoId());
        pedido.setEstabelecimento(copia(loja.estabelecimento));
        pedido.setCliente(resumo(cliente));
        pedido.setItens(itens);
        pedido.setEndereco(endereco);
        pedido.setFormaPagamento(copia(forma));
        pedido.setCodigoCupom(vazio(dados.getCodigoCupom()) ? null : dados.getCodigoCupom().trim().toUpperCase());
        pedido.setTaxaEntrega(centavos(taxa));
        pedido.setDesconto(centavos(desconto));
        // Never below 0. Example: 228.50 + 9.80 − 22.85 = 215.45.
        pedido.setValorTotal(centavos(Math.max(0, subtotal + taxa - desconto)));
        // Change is kept only for cash.
        pedido.setTroco("DINHEIRO".equals(forma.getTipo()) ? dados.getTroco() : null);
        pedido.setObservacao(dados.getObservacao());
        pedido.setDataRealizacao(Calendar.getInstance());
        pedido.setCodigoMesa(dados.getCodigoMesa());
        // The chosen card is charged through the card-token (billing) stand-in's switch.
        CartaoCreditoCliente cartao = dados.getCartaoCredito() == null ? null : cartoes.get(dados.getCartaoCredito().getId());
        // An online card counts as paid only with the switch on and a stored, active card of this
        // same client.
        boolean pago = aprovarCartoes && cartao != null && cartao.getAtivo() && cartao.getCliente().getId().equals(cliente.getId());
        // An unpaid online-card order is still stored and returned, at -5, not refused.
        pedido.setStatus("CARTAO_CREDITO_ONLINE".equals(forma.getTipo()) && !pago ? -5 : 0);
        pedidos.put(pedido.getId(), pedido);
        return copia(pedido);
    }

    public Pedido obterPedido(long idPedido)
    {
        return copia(pedido(idPedido));
    }

    public StatusPedido statusPedido(long idPedido)
    {
        Pedido pedido = pedido(idPedido);
        StatusPedido status = new StatusPedido();
        status.setIdPedido(pedido.getId());
        status.setStatus(pedido.getStatus());
        return status;
    }

    /** A client's orders, newest first. */
    public Pedido[] pedidosCliente(Cliente dados)
    {
        Long idCliente = cliente(dados.getId()).getId();
        List<Pedido> lista = copias(pedidos.values(), p -> p.getCliente().getId().equals(idCliente));
        // The map keeps creation order, so reversing gives newest first.
        Collections.reverse(lista);
        return lista.toArray(new Pedido[0]);
    }

    /** The app's status update of its order (JobService marks a confirmed order as 2). */
    public Pedido atualizarStatusPedido(Pedido dados)
    {
        // Any status from -5 to 7 is taken, with no rule on which status may follow which.
        return copia(mudarStatus(dados.getId(), dados.getStatus()));
    }

    public Pedido cancelarPedido(Pedido dados)
    {
        Pedido pedido = pedido(dados.getId());
        recusar(pedido.getStatus() < 0, 400, "Este pedido já foi encerrado.");
        // Only a waiting order (0) can be cancelled by the client; negatives get the "closed"
        // message first.
        recusar(pedido.getStatus() != 0, 400, "O estabelecimento já confirmou o pedido; ele não pode mais ser cancelado.");
        pedido.setStatus(-2);
        return copia(pedido);
    }

    /** The establishment's side: moves an order to any status. */
    public synchronized StatusPedido atualizarStatusOperador(StatusPedido dados)
    {
        return statusPedido(mudarStatus(dados.getIdPedido(), dados.getStatus()).getId());
    }

    private Pedido mudarStatus(Long idPedido, Integer status)
    {
        Pedido pedido = pedido(idPedido);
        // The range is -5 to 7 inclusive. Anything else, or null, is 400 and leaves the order
        // unchanged.
        recusar(status == null || status < -5 || status > 7, 400, "Status de pedido inválido.");
        pedido.setStatus(status);
        return pedido;
    }

    public CartaoCreditoCliente[] cartoesCliente(Cliente dados)
    {
        return cartoes(cliente(dados.getId()).getId());
    }

    /** Registers a card whose token (Base64 in tokenCartao) the card-token service gave. */
    public CartaoCreditoCliente cadastrarCartao(CartaoCreditoCliente dados)
    {
        Cliente cliente = cliente(dados.getCliente() == null ? null : dados.getCliente().getId());
        String token = null;
        try {
            // The token is Base64 of the id tokenCartao gave.
            token = dados.getTokenCartao() == null ? null
                    : new String(Base64.getDecoder().decode(dados.getTokenCartao()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignorado) {
            // not Base64: not a token
        }
        // remove makes each token usable for one card only.
        recusar(token == null || !tokensCartao.remove(token), 400, "Cartão de crédito não aprovado.");
        CartaoCreditoCliente cartao = copia(dados);
        cartao.setId(novoId());
        cartao.setMensagem(null);
        cartao.setAtivo(true);
        // "pm_" followed by 32 hex digits.
        cartao.setCodigoPagamento("pm_" + uuid());
        // The stored card keeps only the client id; the reply gets the public client.
        cartao.setCliente(new Cliente());
        cartao.getCliente().setId(cliente.getId());
        cartoes.put(cartao.getId(), cartao);
        CartaoCreditoCliente resposta = copia(cartao);
        resposta.setCliente(publico(cliente));
        return resposta;
    }

    public CartaoCreditoCliente[] deletarCartao(CartaoCreditoCliente dados)
    {
        CartaoCreditoCliente cartao = cartoes.get(dados.getId());
        // Cards are never removed, only made inactive, so deleting one twice is 404.
        recusar(cartao == null || !cartao.getAtivo(), 404, "Cartão não encontrado.");
        cartao.setAtivo(false);
        return cartoes(cartao.getCliente().getId());
    }

    private CartaoCreditoCliente[] cartoes(Long idCliente)
    {
        return copias(cartoes.values(), c -> c.getAtivo() && c.getCliente().getId().equals(idCliente))
                .toArray(new CartaoCreditoCliente[0]);
    }

    /** The card-token (billing) service: "not approved" (no id) unless a test set it to approve. */
    public CartaoOnlineRetorno tokenCartao(CartaoOnline cartao)
    {
        CartaoOnlineRetorno retorno = new CartaoOnlineRetorno();
        Data dados = cartao.getData();
        String numero = dados == null ? "" : digitos(dados.getNumber());
        // Null card data gives an empty number and is refused here before any field is read. At
        // least 12 digits are needed, plus digits in month and year.
        if (!aprovarCartoes || numero.length() < 12 || digitos(dados.getMonth()).isEmpty()
                || digitos(dados.getYear()).isEmpty()) {
            retorno.setMensagem("Cartão não aprovado.");
            return retorno;
        }
        ExtraInfo info = new ExtraInfo();
        info.setHolder_name((dados.getFirst_name() + " " + dados.getLast_name()).trim());
        // Example: "4111 1111 1111 1111" gives "XXXX-XXXX-XXXX-1111".
        info.setDisplay_number("XXXX-XXXX-XXXX-" + numero.substring(numero.length() - 4));
        // Brand by leading digits: 4 is VISA, 51–55 or 22–27 is MASTER, 34 or 37 is AMEX, anything
        // else is ELO.
        info.setBrand(numero.startsWith("4") ? "VISA" : numero.matches("^(5[1-5]|2[2-7]).*") ? "MASTER"
                : numero.matches("^3[47].*") ? "AMEX" : "ELO");
        info.setMonth(Integer.valueOf(digitos(dados.getMonth())));
        int ano = Integer.parseInt(digitos(dados.getYear()));
        // Two-digit years get 2000 added, so "27" gives 2027; "2027" stays as it is.
        info.setYear(ano < 100 ? 2000 + ano : ano);
        retorno.setId(uuid().toUpperCase());
        retorno.setExtra_info(info);
        // Kept until cadastrarCartao uses it, with no expiry.
        tokensCartao.add(retorno.getId());
        return retorno;
    }

    public CartelaCliente registrarSelo(ClienteSelo selo)
    {
        Long idCliente = cliente(selo.getIdCliente()).getId();
        String codigo = selo.getCodigo();
        // The code must start with a store's key and be longer than it. With key "ABC", "ABC7" is
        // valid and "ABC" alone is not. The first matching store in seed order wins.
        Loja loja = codigo == null ? null : primeiro(lojas.values(),
                l -> l.chaveSelo != null && codigo.startsWith(l.chaveSelo) && codigo.length() > l.chaveSelo.length());
        recusar(loja == null, 400, "Selo inválido.");
        // Each code is valid once across all clients.
        recusar(selosRegistrados.contains(codigo), 400, "Este selo já foi registrado.");
        Long idLoja = loja.estabelecimento.getId();
        CartelaCliente cartela = primeiro(cartelas.values(),
                c -> c.getIdCliente().equals(idCliente) && c.getIdEstabelecimento().equals(idLoja));
        // A client's first stamp at a store creates the card, with that store's total and gift.
        if (cartela == null) {
            cartela = new CartelaCliente();
            cartela.setId(novoId());
            cartela.setIdCliente(idCliente);
            cartela.setIdEstabelecimento(idLoja);
            cartela.setQuantidadeSelos(0);
            cartela.setTotalSelos(loja.totalSelos);
            cartela.setBrinde(loja.brinde);
            cartelas.put(cartela.getId(), cartela);
        }
        // A full card is refused before the code is marked, so the same code still works after
        // liberarCartela.
        recusar(cartela.getQuantidadeSelos() >= cartela.getTotalSelos(), 400, "Sua cartela está completa. Resgate o seu brinde.");
        cartela.setQuantidadeSelos(cartela.getQuantidadeSelos() + 1);
        selosRegistrados.add(codigo);
        return copia(cartela);
    }

    /** Turns the client's (id) full card into a gift to redeem. */
    public CartelaCliente liberarCartela(CartelaCliente dados)
    {
        // The id here is the client's, not the card's. The first full card in store order is
        // released.
        Long idCliente = cliente(dados.getId()).getId();
        CartelaCliente cartela = primeiro(cartelas.values(),
                c -> c.getIdCliente().equals(idCliente) && c.getQuantidadeSelos() >= c.getTotalSelos());
        recusar(cartela == null, 400, "Nenhuma cartela completa para liberar.");
        // Extra stamps carry over. Example: 12 of 10 leaves 2.
        cartela.setQuantidadeSelos(cartela.getQuantidadeSelos() - cartela.getTotalSelos());
        BrindeCliente brinde = new BrindeCliente();
        brinde.setId(novoId());
        brinde.setIdCliente(idCliente);
        brinde.setIdCartela(cartela.getId());
        brinde.setDescricao(cartela.getBrinde());
        brinde.setResgatado(false);
        brindes.put(brinde.getId(), brinde);
        return copia(cartela);
    }

    public BrindeCliente resgatarBrinde(BrindeCliente dados)
    {
        BrindeCliente brinde = brindes.get(dados.getId());
        recusar(brinde == null, 404, "Nenhum brinde disponível.");
        recusar(brinde.getResgatado(), 400, "Este brinde já foi resgatado.");
        brinde.setResgatado(true);
        return copia(brinde);
    }

    public Questionario questionario(Estabelecimento estabelecimento)
    {
        Loja loja = loja(estabelecimento.getId());
        recusar(loja.questionario == null, 404, "Este estabelecimento não tem questionário.");
        Questionario questionario = copia(loja.questionario);
        questionario.setIdEstabelecimento(loja.estabelecimento.getId());
        return questionario;
    }

    /** One answer per client and questionnaire: a new one replaces the earlier. */
    public RespostaQuestionario responderQuestionario(RespostaQuestionario dados)
    {
        Loja loja = existe(primeiro(lojas.values(), l -> l.questionario != null
                && l.questionario.getId().equals(dados.getIdQuestionario())), "Questionário");
        cliente(dados.getIdCliente());
        // There must be exactly one grade per question, each from 1 to 5.
        recusar(dados.getNotas() == null || dados.getNotas().size() != loja.questionario.getPerguntas().size(), 400,
                "Responda todas as perguntas.");
        recusar(dados.getNotas().stream().anyMatch(n -> n == null || n < 1 || n > 5), 400, "As notas vão de 1 a 5.");
        RespostaQuestionario resposta = copia(dados);
        resposta.setMensagem(null);
        resposta.setId(novoId());
        // A repeat answer takes the earlier id, but the counter has already moved on.
        respostas.values().stream().filter(r -> r.getIdCliente().equals(dados.getIdCliente())
                && r.getIdQuestionario().equals(dados.getIdQuestionario())).forEach(r -> resposta.setId(r.getId()));
        respostas.put(resposta.getId(), resposta);
        return copia(resposta);
    }

    /** One rating per order: a new one replaces the earlier. */
    public AvaliacaoDelivery avaliarPedido(AvaliacaoDelivery dados)
    {
        pedido(dados.getIdPedido());
        recusar(dados.getNota() == null || dados.getNota() < 1 || dados.getNota() > 5, 400, "A nota vai de 1 a 5.");
        AvaliacaoDelivery avaliacao = copia(dados);
        avaliacao.setMensagem(null);
        avaliacao.setId(novoId());
        // Same as questionnaires: the earlier id is kept, and a fresh id is still used up.
        avaliacoes.values().stream().filter(a -> a.getIdPedido().equals(dados.getIdPedido()))
                .forEach(a -> avaliacao.setId(a.getId()));
        avaliacoes.put(avaliacao.getId(), avaliacao);
        return copia(avaliacao);
    }

    /** The rating stored for an order, or null. */
    public synchronized AvaliacaoDelivery avaliacao(long idPedido)
    {
        return copia(primeiro(avaliacoes.values(), a -> a.getIdPedido() == idPedido));
    }

    private static void recusar(boolean condicao, int status, String mensagem)
    {
        if (condicao) {
            throw new Falha(status, mensagem);
        }
    }

    private static <T> T existe(T objeto, String nome)
    {
        recusar(objeto == null, 404, nome + " não encontrado.");
        return objeto;
    }

    private Cliente cliente(Long id)
    {
        // A null or unknown id gives 404, "Cliente não encontrado."
        return existe(clientes.get(id), "Cliente");
    }

    private Loja loja(Long id)
    {
        return existe(lojas.get(id), "Estabelecimento");
    }

    private Loja loja(Pedido pedido)
    {
        return loja(pedido.getEstabelecimento() == null ? null : pedido.getEstabelecimento().getId());
    }

    private Pedido pedido(Long id)
    {
        return existe(pedidos.get(id), "Pedido");
    }

    private static <T> T primeiro(Collection<T> lista, Predicate<T> condicao)
    {
        return lista == null ? null : lista.stream().filter(condicao).findFirst().orElse(null);
    }

    private Cliente porEmail(String email)
    {
        // Case is ignored, and only the query is trimmed; stored e-mails were trimmed when
        // registered.
        return primeiro(clientes.values(), c -> c.getEmail() != null && c.getEmail().equalsIgnoreCase(email.trim()));
    }

    private Cliente porFacebook(String facebookId)
    {
        return primeiro(clientes.values(), c -> facebookId.equals(c.getFacebookId()));
    }

    private List<Cliente> porTelefone(String numero)
    {
        String digitos = telefone(numero);
        // Inactive clients are left out, and an empty phone matches nobody.
        return clientes.values().stream().filter(c -> !Boolean.FALSE.equals(c.getAtivo()) && !digitos.isEmpty()
                && digitos.equals(telefone(c.getTelefone()))).collect(Collectors.toList());
    }

    private List<Cliente> cadastrados(String numero)
    {
        List<Cliente> lista = porTelefone(numero);
        recusar(lista.isEmpty(), 404, SEM_CADASTRO);
        return lista;
    }

    private List<Endereco> ativos(Long idCliente)
    {
        return copias(enderecos.values(), e -> e.getIdCliente().equals(idCliente) && !Boolean.FALSE.equals(e.getAtivo()));
    }

    /** The client as replies show it: no password (sign-in adds it), active addresses. */
    private Cliente publico(Cliente cliente)
    {
        Cliente copia = copia(cliente);
        copia.setHashSenha(null);
        // Addresses are replaced by copies of the active ones.
        copia.setEnderecos(new LinkedHashSet<>(ativos(cliente.getId())));
        return copia;
    }

    /**
     * Only id, name, e-mail and phone: the client as an order carries it.
     */
    private static Cliente resumo(Cliente cliente)
    {
        Cliente resumo = new Cliente();
        resumo.setId(cliente.getId());
        resumo.setNome(cliente.getNome());
        resumo.setEmail(cliente.getEmail());
        resumo.setTelefone(cliente.getTelefone());
        return resumo;
    }

    /** A deep copy through JSON, so replies never share the store's objects. */
    private <T> T copia(Object objeto, Class<T> tipo)
    {
        // Only what Jackson serializes and reads back survives the copy.
        return mapper.convertValue(objeto, tipo);
    }

    @SuppressWarnings("unchecked")
    private <T> T copia(T objeto)
    {
        // Uses the runtime class, so a subclass such as Cupom keeps its own fields.
        return objeto == null ? null : copia(objeto, (Class<T>) objeto.getClass());
    }

    private <T> List<T> copias(Collection<T> lista, Predicate<T> condicao)
    {
        return lista.stream().filter(condicao).map(this::copia).collect(Collectors.toList());
    }

    private long novoId()
    {
        return proximoId++;
    }

    private static String uuid()
    {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean vazio(String texto)
    {
        return texto == null || texto.trim().isEmpty();
    }

    private static String digitos(String texto)
    {
        return texto == null ? "" : texto.replaceAll("[^0-9]", "");
    }

    /** A phone as digits without the country code 55, so "+55 11 9..." and "119..." match. */
    private static String telefone(String numero)
    {
        String digitos = digitos(numero);
        // Digits only, with 55 dropped only when more than 11 digits remain. Example: "+55 (11)
        // 91234-5678" gives "11912345678". An 11-digit number starting with 55 keeps it.
        return digitos.startsWith("55") && digitos.length() > 11 ? digitos.substring(2) : digitos;
    }

    private static double centavos(double valor)
    {
        // Rounds to cents, so 215.456 gives 215.46.
        return Math.round(valor * 100) / 100.0;
    }

    /**
     * Haversine great-circle distance with an Earth radius of 6371 km. Example: 0.01° of latitude
     * is about 1.11 km.
     */
    private static double distanciaKm(double lat1, double lon1, double lat2, double lon2)
    {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
