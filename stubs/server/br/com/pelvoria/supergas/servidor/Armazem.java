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
import br.com.pelvoria.supergas.model.CategoriaCardapio;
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
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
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

/**
 * Order statuses: -5 payment not approved, -4 expired, -3 cancelled by the distributor, -2 cancelled
 * by the client, -1 cancelled by the establishment, 0 waiting for confirmation (a new order), 1 to 3
 * and 5 confirmed (2: the app saw the confirmation), 4 and 6 ready, 7 in production.
 */
public class Armazem
{
    public static final int STATUS_AGUARDANDO = 0;
    public static final int STATUS_CANCELADO_CLIENTE = -2;
    public static final int STATUS_FALHA_PAGAMENTO = -5;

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
        public List<Loja> estabelecimentos = new ArrayList<>();
        public List<Cupom> cupons = new ArrayList<>();
        public List<Cliente> clientes = new ArrayList<>();
        public List<Cep> ceps = new ArrayList<>();
        public List<CartelaCliente> cartelas = new ArrayList<>();
    }

    /**
     * An establishment with what only the server knows: where it is, its fee per km, the prefix of
     * its stamp codes (a scanned code is the prefix plus any text, each code counts once), its card.
     */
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

    /** A coupon: a fixed or percent discount, a minimum order, optionally one establishment. */
    public static class Cupom
    {
        public Long id;
        public String codigo;
        public Double valorDesconto;
        public Double percentualDesconto;
        public Double valorMinimo;
        public Long idEstabelecimento;
    }

    public static class Cep
    {
        public String cep;
        public String logradouro;
        public String bairro;
        public String cidade;
        public String estado;
        public Double latitude;
        public Double longitude;
    }

    private final ObjectMapper mapper;
    private final Random aleatorio = new Random();
    private long proximoId = 1000;

    private AplicativoDados aplicativoDados;
    private final Map<Long, Loja> lojas = new LinkedHashMap<>();
    private final Map<String, Cupom> cupons = new LinkedHashMap<>();
    private final Map<Long, Cliente> clientes = new LinkedHashMap<>();
    private final Map<Long, Endereco> enderecos = new LinkedHashMap<>();
    private final Map<String, Cep> ceps = new LinkedHashMap<>();
    private final Map<Long, CartelaCliente> cartelas = new LinkedHashMap<>();
    private final Map<Long, BrindeCliente> brindes = new LinkedHashMap<>();
    private final Set<String> selosRegistrados = new HashSet<>();
    private final Map<Long, Pedido> pedidos = new LinkedHashMap<>();
    private final Map<Long, CartaoCreditoCliente> cartoes = new LinkedHashMap<>();
    private final Map<Long, RespostaQuestionario> respostas = new LinkedHashMap<>();
    private final Map<Long, AvaliacaoDelivery> avaliacoes = new LinkedHashMap<>();
    /** The last verification code made for each phone (digits only, without 55). */
    private final Map<String, String> codigosTelefone = new LinkedHashMap<>();
    /** Card tokens the card-token service gave and no card registration used yet. */
    private final Set<String> tokensCartao = new HashSet<>();
    private boolean aprovarCartoes;

    public Armazem(ObjectMapper mapper, Path seed) throws IOException
    {
        this.mapper = mapper;
        Seed dados = mapper.readValue(seed.toFile(), Seed.class);
        aplicativoDados = dados.aplicativoDados;
        for (Loja loja : dados.estabelecimentos) {
            lojas.put(loja.estabelecimento.getId(), loja);
        }
        for (Cupom cupom : dados.cupons) {
            cupons.put(cupom.codigo.toUpperCase(), cupom);
        }
        for (Cliente cliente : dados.clientes) {
            if (cliente.getEnderecos() != null) {
                for (Endereco endereco : cliente.getEnderecos()) {
                    endereco.setIdCliente(cliente.getId());
                    enderecos.put(endereco.getId(), endereco);
                }
            }
            cliente.setEnderecos(null);
            clientes.put(cliente.getId(), cliente);
        }
        for (Cep cep : dados.ceps) {
            ceps.put(digitos(cep.cep), cep);
        }
        for (CartelaCliente cartela : dados.cartelas) {
            cartelas.put(cartela.getId(), cartela);
        }
    }

    public synchronized void setAprovarCartoes(boolean aprovarCartoes)
    {
        this.aprovarCartoes = aprovarCartoes;
    }

    // ---- App data and sign-in ----

    public synchronized AplicativoDados aplicativoDados(AplicativoDados pedido)
    {
        return copia(aplicativoDados);
    }

    /**
     * By Facebook id when one is sent (an unknown id answers a client without id: not registered),
     * else by e-mail and the password as the app sends it in hashSenha, else by phone and the code
     * made for it.
     */
    public synchronized ClienteFiel login(ClienteFiel clienteFiel)
    {
        Cliente dados = clienteFiel.getCliente();
        if (dados == null) {
            throw new Falha(400, "Informe os dados de acesso.");
        }
        Cliente cliente;
        if (!vazio(dados.getFacebookId())) {
            cliente = primeiro(c -> dados.getFacebookId().equals(c.getFacebookId()));
            if (cliente == null) {
                Cliente semCadastro = new Cliente();
                semCadastro.setFacebookId(dados.getFacebookId());
                return clienteFiel(semCadastro, clienteFiel);
            }
        } else if (!vazio(dados.getEmail()) && !vazio(dados.getHashSenha())) {
            cliente = porEmail(dados.getEmail());
            if (cliente == null || !dados.getHashSenha().equals(cliente.getHashSenha())) {
                throw new Falha(401, "E-mail ou senha incorretos.");
            }
        } else if (!vazio(dados.getTelefone()) && !vazio(dados.getCodigo())) {
            verificarCodigo(dados.getTelefone(), dados.getCodigo());
            List<Cliente> doTelefone = porTelefone(dados.getTelefone());
            cliente = null;
            for (Cliente c : doTelefone) {
                if (cliente == null || c.getId().equals(dados.getId())) {
                    cliente = c;
                }
            }
            if (cliente == null) {
                throw new Falha(404, "Nenhum cadastro encontrado para este telefone.");
            }
            codigosTelefone.remove(telefone(dados.getTelefone()));
        } else {
            throw new Falha(400, "Informe e-mail e senha.");
        }
        if (Boolean.FALSE.equals(cliente.getAtivo())) {
            throw new Falha(401, "Este cadastro está inativo.");
        }
        return clienteFiel(publico(cliente, true), clienteFiel);
    }

    private ClienteFiel clienteFiel(Cliente cliente, ClienteFiel pedido)
    {
        List<Estabelecimento> lista = new ArrayList<>();
        List<Loja> ordenadas = new ArrayList<>(lojas.values());
        Localizacao local = pedido.getLocalizacao();
        if (local != null && local.getLatitude() != null && local.getLongitude() != null
                && (local.getLatitude() != 0 || local.getLongitude() != 0)) {
            ordenadas.sort(Comparator.comparingDouble(l -> l.latitude == null ? Double.MAX_VALUE
                    : distanciaKm(l.latitude, l.longitude, local.getLatitude(), local.getLongitude())));
        }
        for (Loja loja : ordenadas) {
            lista.add(copia(loja.estabelecimento));
        }
        ClienteFiel resposta = new ClienteFiel();
        resposta.setCliente(cliente);
        resposta.setEstabelecimentos(lista);
        resposta.setLocalizacao(local);
        resposta.setAppNome(aplicativoDados.getAppNome());
        if (cliente.getId() != null) {
            List<CartelaCliente> doCliente = new ArrayList<>();
            for (CartelaCliente cartela : cartelas.values()) {
                if (cartela.getIdCliente().equals(cliente.getId())) {
                    doCliente.add(copia(cartela));
                }
            }
            List<BrindeCliente> aResgatar = new ArrayList<>();
            for (BrindeCliente brinde : brindes.values()) {
                if (brinde.getIdCliente().equals(cliente.getId()) && !brinde.getResgatado()) {
                    aResgatar.add(copia(brinde));
                }
            }
            resposta.setCartelas(doCliente);
            resposta.setBrindes(aResgatar);
        }
        return resposta;
    }

    /** Registers a client, or with an id updates that client's data (the profile screen). */
    public synchronized Cliente cadastrarUsuario(Cliente dados)
    {
        if (dados.getId() != null) {
            Cliente cliente = cliente(dados.getId());
            if (!vazio(dados.getEmail())) {
                Cliente outro = porEmail(dados.getEmail());
                if (outro != null && outro != cliente) {
                    throw new Falha(400, "Já existe um cadastro com este e-mail.");
                }
                cliente.setEmail(dados.getEmail().trim());
            }
            if (!vazio(dados.getNome())) cliente.setNome(dados.getNome());
            if (!vazio(dados.getTelefone())) cliente.setTelefone(dados.getTelefone());
            if (!vazio(dados.getHashSenha())) cliente.setHashSenha(dados.getHashSenha());
            if (dados.getDataNascimentoTexto() != null) cliente.setDataNascimentoTexto(dados.getDataNascimentoTexto());
            if (dados.getSexo() != null) cliente.setSexo(dados.getSexo());
            if (dados.getCpf() != null) cliente.setCpf(dados.getCpf());
            return publico(cliente, false);
        }
        if (vazio(dados.getNome()) || vazio(dados.getEmail())) {
            throw new Falha(400, "Informe nome e e-mail.");
        }
        if (vazio(dados.getFacebookId()) && vazio(dados.getHashSenha())) {
            throw new Falha(400, "Informe a senha.");
        }
        if (porEmail(dados.getEmail()) != null) {
            throw new Falha(400, "Já existe um cadastro com este e-mail.");
        }
        if (!vazio(dados.getFacebookId()) && primeiro(c -> dados.getFacebookId().equals(c.getFacebookId())) != null) {
            throw new Falha(400, "Já existe um cadastro com esta conta do Facebook.");
        }
        Cliente cliente = copia(dados);
        cliente.setId(novoId());
        cliente.setEmail(dados.getEmail().trim());
        cliente.setAtivo(true);
        cliente.setEnderecos(null);
        cliente.setMensagem(null);
        cliente.setCodigo(UUID.randomUUID().toString().replace("-", "").substring(0, 12));
        String prefixo = digitosOuLetras(dados.getNome().split(" ")[0]).toUpperCase();
        String convite;
        do {
            convite = prefixo + (100 + aleatorio.nextInt(900));
        } while (conviteEmUso(convite));
        cliente.setCodigoCupomDesconto(convite);
        clientes.put(cliente.getId(), cliente);
        return publico(cliente, false);
    }

    private boolean conviteEmUso(String convite)
    {
        return primeiro(c -> convite.equals(c.getCodigoCupomDesconto())) != null;
    }

    public synchronized Cliente obterCliente(Cliente dados)
    {
        return publico(cliente(dados.getId()), false);
    }

    public synchronized Cliente atualizarDispositivo(Cliente dados)
    {
        Cliente cliente = cliente(dados.getId());
        cliente.setCodigoDispositivo(dados.getCodigoDispositivo());
        return publico(cliente, false);
    }

    /** Makes a new password for the e-mail and "sends" it (printed, as there is no mail here). */
    public synchronized Cliente redefinirSenha(Cliente dados)
    {
        Cliente cliente = vazio(dados.getEmail()) ? null : porEmail(dados.getEmail());
        if (cliente == null) {
            throw new Falha(404, "E-mail não cadastrado.");
        }
        String senha = Integer.toString(100000 + aleatorio.nextInt(900000));
        cliente.setHashSenha(senha);
        System.out.println("[servidor] nova senha de " + cliente.getEmail() + ": " + senha);
        Cliente resposta = new Cliente();
        resposta.setId(cliente.getId());
        resposta.setNome(cliente.getNome());
        resposta.setEmail(cliente.getEmail());
        return resposta;
    }

    // ---- Phone verification ----

    /** A 6-digit code for the phone, returned as the app reads it (access_token). */
    public synchronized TokenRetorno gerarChaveTelefone(ClienteFiel clienteFiel)
    {
        TokenRetorno retorno = new TokenRetorno();
        retorno.setAccess_token(novoCodigo(clienteFiel, 6));
        return retorno;
    }

    /** A 4-digit code in Cliente.codigo; for a new client the phone must be free, else registered. */
    public synchronized Cliente gerarCodigoNumero(ClienteFiel clienteFiel, boolean novoUsuario)
    {
        String telefone = clienteFiel.getCliente() == null ? null : clienteFiel.getCliente().getTelefone();
        List<Cliente> doTelefone = vazio(telefone) ? new ArrayList<>() : porTelefone(telefone);
        if (novoUsuario && !doTelefone.isEmpty()) {
            throw new Falha(400, "Este telefone já está cadastrado.");
        }
        if (!novoUsuario && !vazio(telefone) && doTelefone.isEmpty()) {
            throw new Falha(404, "Nenhum cadastro encontrado para este telefone.");
        }
        Cliente resposta = new Cliente();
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
        if (cliente == null || vazio(telefone(cliente.getTelefone()))) {
            throw new Falha(400, "Informe o telefone.");
        }
        StringBuilder codigo = new StringBuilder();
        for (int i = 0; i < tamanho; i++) {
            codigo.append(aleatorio.nextInt(10));
        }
        codigosTelefone.put(telefone(cliente.getTelefone()), codigo.toString());
        return codigo.toString();
    }

    private void verificarCodigo(String telefone, String codigo)
    {
        if (codigo == null || !codigo.equals(codigosTelefone.get(telefone(telefone)))) {
            throw new Falha(401, "Código de verificação inválido.");
        }
    }

    /** The clients of a phone whose code is right (one phone may have more than one account). */
    public synchronized Cliente[] autenticar(TokenCliente token)
    {
        verificarCodigo(token.getTelefone(), token.getCodigo());
        List<Cliente> lista = new ArrayList<>();
        for (Cliente cliente : porTelefone(token.getTelefone())) {
            lista.add(publico(cliente, false));
        }
        return lista.toArray(new Cliente[0]);
    }

    /** The client of a phone, checking the code too when one is sent. */
    public synchronized Cliente verificarTelefoneCliente(Cliente dados)
    {
        if (vazio(telefone(dados.getTelefone()))) {
            throw new Falha(400, "Informe o telefone.");
        }
        if (!vazio(dados.getCodigo())) {
            verificarCodigo(dados.getTelefone(), dados.getCodigo());
        }
        List<Cliente> doTelefone = porTelefone(dados.getTelefone());
        if (doTelefone.isEmpty()) {
            throw new Falha(404, "Nenhum cadastro encontrado para este telefone.");
        }
        return publico(doTelefone.get(0), false);
    }

    // ---- Addresses and postal codes ----

    /** Creates (no id), edits, or with ativo false makes an address inactive. */
    public synchronized Endereco cadastrarEndereco(Endereco dados)
    {
        if (dados.getId() != null) {
            Endereco endereco = enderecos.get(dados.getId());
            if (endereco == null || Boolean.FALSE.equals(endereco.getAtivo())) {
                throw new Falha(404, "Endereço não encontrado.");
            }
            if (Boolean.FALSE.equals(dados.getAtivo())) {
                endereco.setAtivo(false);
                return copia(endereco);
            }
            Long idCliente = endereco.getIdCliente();
            Endereco novo = preencher(dados);
            novo.setIdCliente(idCliente);
            enderecos.put(novo.getId(), novo);
            return copia(novo);
        }
        cliente(dados.getIdCliente());
        Endereco novo = preencher(dados);
        novo.setId(novoId());
        enderecos.put(novo.getId(), novo);
        return copia(novo);
    }

    /** Fills what is missing from the postal-code table and checks what is required. */
    private Endereco preencher(Endereco dados)
    {
        Endereco endereco = copia(dados);
        endereco.setMensagem(null);
        endereco.setTaxaEntrega(null);
        endereco.setAtivo(true);
        Cep cep = dados.getCep() == null ? null : ceps.get(digitos(dados.getCep()));
        if (cep != null) {
            if (vazio(endereco.getLogradouro())) endereco.setLogradouro(cep.logradouro);
            if (vazio(endereco.getBairro())) endereco.setBairro(cep.bairro);
            if (vazio(endereco.getCidade())) endereco.setCidade(cep.cidade);
            if (vazio(endereco.getEstado())) endereco.setEstado(cep.estado);
            if (endereco.getLatitude() == null || endereco.getLongitude() == null) {
                endereco.setLatitude(cep.latitude);
                endereco.setLongitude(cep.longitude);
            }
        }
        if (vazio(endereco.getLogradouro()) || vazio(endereco.getNumero())) {
            throw new Falha(400, "Informe o logradouro e o número.");
        }
        return endereco;
    }

    public synchronized Endereco[] enderecosComTaxaEntrega(ClienteEstabelecimento dados)
    {
        cliente(dados.getIdCliente());
        Loja loja = loja(dados.getIdEstabelecimento());
        List<Endereco> lista = new ArrayList<>();
        for (Endereco endereco : ativos(dados.getIdCliente())) {
            Endereco copia = copia(endereco);
            copia.setTaxaEntrega(taxaEntrega(loja, endereco));
            lista.add(copia);
        }
        return lista.toArray(new Endereco[0]);
    }

    public synchronized RetornoCep cep(String cep)
    {
        String numero = digitos(cep);
        if (numero.length() != 8) {
            throw new Falha(400, "CEP inválido.");
        }
        Cep encontrado = ceps.get(numero);
        if (encontrado == null) {
            throw new Falha(404, "CEP não encontrado.");
        }
        RetornoCep retorno = new RetornoCep();
        retorno.setCep(numero);
        retorno.setLogradouro(encontrado.logradouro);
        retorno.setBairro(encontrado.bairro);
        retorno.setCidade(encontrado.cidade);
        retorno.setEstado(encontrado.estado);
        return retorno;
    }

    /** The establishment's fee plus its fee per km of distance, when both places are known. */
    private Double taxaEntrega(Loja loja, Endereco endereco)
    {
        double taxa = loja.estabelecimento.getTaxaEntrega() == null ? 0 : loja.estabelecimento.getTaxaEntrega();
        if (endereco != null && endereco.getLatitude() != null && endereco.getLongitude() != null
                && loja.latitude != null && loja.longitude != null && loja.taxaPorKm != null) {
            taxa += loja.taxaPorKm * distanciaKm(loja.latitude, loja.longitude, endereco.getLatitude(), endereco.getLongitude());
        }
        return centavos(taxa);
    }

    // ---- Menu, coupons and orders ----

    public synchronized Cardapio cardapio(ClienteEstabelecimento dados)
    {
        Loja loja = loja(dados.getIdEstabelecimento());
        Cardapio cardapio = copia(loja.cardapio);
        cardapio.setIdEstabelecimento(loja.estabelecimento.getId());
        return cardapio;
    }

    /** Checks the order's coupon against the order (establishment, minimum, one use per client). */
    public synchronized CupomDesconto cupom(Pedido pedido)
    {
        Loja loja = loja(pedido.getEstabelecimento() == null ? null : pedido.getEstabelecimento().getId());
        Cupom cupom = validarCupom(pedido, loja, subtotal(precificar(loja, pedido.getItens())));
        CupomDesconto retorno = new CupomDesconto();
        retorno.setId(cupom.id);
        retorno.setCodigo(cupom.codigo);
        retorno.setValorDesconto(cupom.valorDesconto);
        retorno.setPercentualDesconto(cupom.percentualDesconto);
        return retorno;
    }

    private Cupom validarCupom(Pedido pedido, Loja loja, double subtotal)
    {
        if (vazio(pedido.getCodigoCupom())) {
            throw new Falha(400, "Informe o cupom de desconto.");
        }
        Cupom cupom = cupons.get(pedido.getCodigoCupom().trim().toUpperCase());
        if (cupom == null) {
            throw new Falha(404, "Cupom de desconto inválido.");
        }
        if (cupom.idEstabelecimento != null && !cupom.idEstabelecimento.equals(loja.estabelecimento.getId())) {
            throw new Falha(400, "Este cupom não vale para este estabelecimento.");
        }
        if (cupom.valorMinimo != null && subtotal < cupom.valorMinimo) {
            throw new Falha(400, String.format(new Locale("pt", "BR"),
                    "Este cupom vale para pedidos a partir de R$ %.2f.", cupom.valorMinimo));
        }
        Long idCliente = pedido.getCliente() == null ? null : pedido.getCliente().getId();
        for (Pedido anterior : pedidos.values()) {
            if (anterior.getCliente().getId().equals(idCliente) && anterior.getStatus() >= 0
                    && cupom.codigo.equalsIgnoreCase(anterior.getCodigoCupom())) {
                throw new Falha(400, "Você já usou este cupom.");
            }
        }
        return cupom;
    }

    /** The order's items priced from the establishment's menu (item price plus its options). */
    private List<ItemPedido> precificar(Loja loja, List<ItemPedido> itens)
    {
        if (itens == null || itens.isEmpty()) {
            throw new Falha(400, "O pedido não tem itens.");
        }
        List<ItemPedido> precificados = new ArrayList<>();
        for (ItemPedido item : itens) {
            ItemCardapio produto = item.getItemCardapio() == null ? null : produto(loja, item.getItemCardapio().getId());
            if (produto == null) {
                throw new Falha(400, "Produto não encontrado no cardápio.");
            }
            if (item.getQuantidade() == null || item.getQuantidade() < 1) {
                throw new Falha(400, "Quantidade inválida para " + produto.getNome() + ".");
            }
            double valor = produto.getPreco();
            List<OpcaoItemCardapio> opcoes = new ArrayList<>();
            if (item.getOpcoes() != null) {
                for (OpcaoItemCardapio escolhida : item.getOpcoes()) {
                    OpcaoItemCardapio opcao = null;
                    if (produto.getOpcoes() != null) {
                        for (OpcaoItemCardapio o : produto.getOpcoes()) {
                            if (o.getId().equals(escolhida.getId())) opcao = o;
                        }
                    }
                    if (opcao == null) {
                        throw new Falha(400, "Opção inválida para " + produto.getNome() + ".");
                    }
                    valor += opcao.getPreco() == null ? 0 : opcao.getPreco();
                    opcoes.add(copia(opcao));
                }
            }
            ItemPedido novo = new ItemPedido();
            novo.setId(novoId());
            ItemCardapio copiaProduto = copia(produto);
            copiaProduto.setOpcoes(null);
            novo.setItemCardapio(copiaProduto);
            novo.setQuantidade(item.getQuantidade());
            novo.setOpcoes(opcoes);
            novo.setObservacao(item.getObservacao());
            novo.setValorUnitario(centavos(valor));
            precificados.add(novo);
        }
        return precificados;
    }

    private static double subtotal(List<ItemPedido> itens)
    {
        double soma = 0;
        for (ItemPedido item : itens) {
            soma += item.getValorUnitario() * item.getQuantidade();
        }
        return centavos(soma);
    }

    /**
     * Stores a new order waiting for confirmation, with prices, fee and discount computed here.
     * Paid online with no active card of the client, it starts as payment not approved.
     */
    public synchronized Pedido cadastrarPedido(Pedido dados)
    {
        Loja loja = loja(dados.getEstabelecimento() == null ? null : dados.getEstabelecimento().getId());
        Cliente cliente = cliente(dados.getCliente() == null ? null : dados.getCliente().getId());
        List<ItemPedido> itens = precificar(loja, dados.getItens());
        double subtotal = subtotal(itens);

        FormaPagamento forma = null;
        if (dados.getFormaPagamento() != null && loja.cardapio.getFormasPagamento() != null) {
            for (FormaPagamento f : loja.cardapio.getFormasPagamento()) {
                if (dados.getFormaPagamento().getId() != null ? f.getId().equals(dados.getFormaPagamento().getId())
                        : f.getTipo().equals(dados.getFormaPagamento().getTipo())) {
                    forma = f;
                }
            }
        }
        if (forma == null) {
            throw new Falha(400, "Forma de pagamento não aceita por este estabelecimento.");
        }

        Endereco endereco = null;
        double taxa = 0;
        if (dados.getEndereco() != null) {
            if (dados.getEndereco().getId() != null) {
                Endereco salvo = enderecos.get(dados.getEndereco().getId());
                if (salvo == null || !cliente.getId().equals(salvo.getIdCliente()) || Boolean.FALSE.equals(salvo.getAtivo())) {
                    throw new Falha(404, "Endereço não encontrado.");
                }
                endereco = copia(salvo);
            } else {
                endereco = preencher(dados.getEndereco());
            }
            taxa = taxaEntrega(loja, endereco);
            endereco.setTaxaEntrega(taxa);
        }

        double desconto = 0;
        if (!vazio(dados.getCodigoCupom())) {
            Pedido comCliente = new Pedido();
            comCliente.setCodigoCupom(dados.getCodigoCupom());
            comCliente.setCliente(cliente);
            Cupom cupom = validarCupom(comCliente, loja, subtotal);
            desconto = cupom.valorDesconto != null ? Math.min(cupom.valorDesconto, subtotal)
                    : subtotal * (cupom.percentualDesconto == null ? 0 : cupom.percentualDesconto) / 100;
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
        pedido.setValorTotal(centavos(Math.max(0, subtotal + taxa - desconto)));
        pedido.setTroco("DINHEIRO".equals(forma.getTipo()) ? dados.getTroco() : null);
        pedido.setObservacao(dados.getObservacao());
        pedido.setDataRealizacao(Calendar.getInstance());
        pedido.setStatus(STATUS_AGUARDANDO);
        if ("CARTAO_CREDITO_ONLINE".equals(forma.getTipo()) && cartoesAtivos(cliente.getId()).isEmpty()) {
            pedido.setStatus(STATUS_FALHA_PAGAMENTO);
        }
        pedidos.put(pedido.getId(), pedido);
        return copia(pedido);
    }

    public synchronized Pedido obterPedido(long idPedido)
    {
        return copia(pedido(idPedido));
    }

    public synchronized StatusPedido statusPedido(long idPedido)
    {
        Pedido pedido = pedido(idPedido);
        StatusPedido status = new StatusPedido();
        status.setIdPedido(pedido.getId());
        status.setStatus(pedido.getStatus());
        return status;
    }

    /** A client's orders, newest first. */
    public synchronized Pedido[] pedidosCliente(Cliente dados)
    {
        Long idCliente = cliente(dados.getId()).getId();
        List<Pedido> lista = new ArrayList<>();
        for (Pedido pedido : pedidos.values()) {
            if (pedido.getCliente().getId().equals(idCliente)) {
                lista.add(0, copia(pedido));
            }
        }
        return lista.toArray(new Pedido[0]);
    }

    /** The app's status update of its order (JobService marks a confirmed order as 2). */
    public synchronized Pedido atualizarStatusPedido(Pedido dados)
    {
        Pedido pedido = pedido(dados.getId());
        pedido.setStatus(statusValido(dados.getStatus()));
        return copia(pedido);
    }

    /** The client may cancel only while the order waits for confirmation. */
    public synchronized Pedido cancelarPedido(Pedido dados)
    {
        Pedido pedido = pedido(dados.getId());
        if (pedido.getStatus() < 0) {
            throw new Falha(400, "Este pedido já foi encerrado.");
        }
        if (pedido.getStatus() != STATUS_AGUARDANDO) {
            throw new Falha(400, "O estabelecimento já confirmou o pedido; ele não pode mais ser cancelado.");
        }
        pedido.setStatus(STATUS_CANCELADO_CLIENTE);
        return copia(pedido);
    }

    /** The establishment's side: moves an order to any status. */
    public synchronized StatusPedido atualizarStatusOperador(StatusPedido dados)
    {
        Pedido pedido = pedido(dados.getIdPedido());
        pedido.setStatus(statusValido(dados.getStatus()));
        return statusPedido(pedido.getId());
    }

    private static int statusValido(Integer status)
    {
        if (status == null || status < -5 || status > 7) {
            throw new Falha(400, "Status de pedido inválido.");
        }
        return status;
    }

    // ---- Credit cards and the card-token service ----

    public synchronized CartaoCreditoCliente[] cartoesCliente(Cliente dados)
    {
        return copiasCartoes(cliente(dados.getId()).getId());
    }

    /** Registers a card whose token (Base64 in tokenCartao) the card-token service gave. */
    public synchronized CartaoCreditoCliente cadastrarCartao(CartaoCreditoCliente dados)
    {
        Cliente cliente = cliente(dados.getCliente() == null ? null : dados.getCliente().getId());
        String token = null;
        try {
            token = dados.getTokenCartao() == null ? null
                    : new String(Base64.getDecoder().decode(dados.getTokenCartao()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException ignorado) {
            // not Base64: not a token
        }
        if (token == null || !tokensCartao.remove(token)) {
            throw new Falha(400, "Cartão de crédito não aprovado.");
        }
        CartaoCreditoCliente cartao = copia(dados);
        cartao.setId(novoId());
        cartao.setMensagem(null);
        cartao.setAtivo(true);
        cartao.setCodigoPagamento("pm_" + UUID.randomUUID().toString().replace("-", ""));
        Cliente dono = new Cliente();
        dono.setId(cliente.getId());
        cartao.setCliente(dono);
        cartoes.put(cartao.getId(), cartao);
        CartaoCreditoCliente resposta = copia(cartao);
        resposta.setCliente(publico(cliente, false));
        return resposta;
    }

    /** Makes the card inactive; answers the client's remaining cards. */
    public synchronized CartaoCreditoCliente[] deletarCartao(CartaoCreditoCliente dados)
    {
        CartaoCreditoCliente cartao = dados.getId() == null ? null : cartoes.get(dados.getId());
        if (cartao == null || !cartao.getAtivo()) {
            throw new Falha(404, "Cartão não encontrado.");
        }
        cartao.setAtivo(false);
        return copiasCartoes(cartao.getCliente().getId());
    }

    private List<CartaoCreditoCliente> cartoesAtivos(Long idCliente)
    {
        List<CartaoCreditoCliente> lista = new ArrayList<>();
        for (CartaoCreditoCliente cartao : cartoes.values()) {
            if (cartao.getAtivo() && cartao.getCliente().getId().equals(idCliente)) {
                lista.add(cartao);
            }
        }
        return lista;
    }

    private CartaoCreditoCliente[] copiasCartoes(Long idCliente)
    {
        List<CartaoCreditoCliente> lista = new ArrayList<>();
        for (CartaoCreditoCliente cartao : cartoesAtivos(idCliente)) {
            lista.add(copia(cartao));
        }
        return lista.toArray(new CartaoCreditoCliente[0]);
    }

    /**
     * The card-token (billing) service: "not approved" (no id) unless a test set it to approve;
     * then a token and what the service tells of the card.
     */
    public synchronized CartaoOnlineRetorno tokenCartao(CartaoOnline cartao)
    {
        CartaoOnlineRetorno retorno = new CartaoOnlineRetorno();
        Data dados = cartao.getData();
        String numero = dados == null ? "" : digitos(dados.getNumber());
        if (!aprovarCartoes || numero.length() < 12 || digitos(dados.getMonth()).isEmpty()
                || digitos(dados.getYear()).isEmpty()) {
            retorno.setMensagem("Cartão não aprovado.");
            return retorno;
        }
        ExtraInfo info = new ExtraInfo();
        info.setHolder_name((dados.getFirst_name() + " " + dados.getLast_name()).trim());
        info.setDisplay_number("XXXX-XXXX-XXXX-" + numero.substring(numero.length() - 4));
        info.setBrand(numero.startsWith("4") ? "VISA" : numero.matches("^(5[1-5]|2[2-7]).*") ? "MASTER"
                : numero.matches("^3[47].*") ? "AMEX" : "ELO");
        info.setMonth(Integer.valueOf(digitos(dados.getMonth())));
        int ano = Integer.parseInt(digitos(dados.getYear()));
        info.setYear(ano < 100 ? 2000 + ano : ano);
        retorno.setId(UUID.randomUUID().toString().replace("-", "").toUpperCase());
        retorno.setExtra_info(info);
        tokensCartao.add(retorno.getId());
        return retorno;
    }

    // ---- Stamps and gifts ----

    /** One stamp on the client's card at the establishment whose prefix the scanned code has. */
    public synchronized CartelaCliente registrarSelo(ClienteSelo selo)
    {
        Cliente cliente = cliente(selo.getIdCliente());
        Loja loja = null;
        for (Loja l : lojas.values()) {
            if (selo.getCodigo() != null && l.chaveSelo != null && selo.getCodigo().startsWith(l.chaveSelo)
                    && selo.getCodigo().length() > l.chaveSelo.length()) {
                loja = l;
            }
        }
        if (loja == null) {
            throw new Falha(400, "Selo inválido.");
        }
        if (selosRegistrados.contains(selo.getCodigo())) {
            throw new Falha(400, "Este selo já foi registrado.");
        }
        CartelaCliente cartela = null;
        for (CartelaCliente c : cartelas.values()) {
            if (c.getIdCliente().equals(cliente.getId()) && c.getIdEstabelecimento().equals(loja.estabelecimento.getId())) {
                cartela = c;
            }
        }
        if (cartela == null) {
            cartela = new CartelaCliente();
            cartela.setId(novoId());
            cartela.setIdCliente(cliente.getId());
            cartela.setIdEstabelecimento(loja.estabelecimento.getId());
            cartela.setQuantidadeSelos(0);
            cartela.setTotalSelos(loja.totalSelos);
            cartela.setBrinde(loja.brinde);
            cartelas.put(cartela.getId(), cartela);
        }
        if (cartela.getQuantidadeSelos() >= cartela.getTotalSelos()) {
            throw new Falha(400, "Sua cartela está completa. Resgate o seu brinde.");
        }
        cartela.setQuantidadeSelos(cartela.getQuantidadeSelos() + 1);
        selosRegistrados.add(selo.getCodigo());
        return copia(cartela);
    }

    /**
     * Releases the client's full card (the app sends the client id in id; idEstabelecimento, when
     * sent, picks the card): the stamps of one card go and a gift to redeem is made.
     */
    public synchronized CartelaCliente liberarCartela(CartelaCliente dados)
    {
        Long idCliente = cliente(dados.getIdCliente() != null ? dados.getIdCliente() : dados.getId()).getId();
        CartelaCliente cartela = null;
        for (CartelaCliente c : cartelas.values()) {
            if (cartela == null && c.getIdCliente().equals(idCliente) && c.getQuantidadeSelos() >= c.getTotalSelos()
                    && (dados.getIdEstabelecimento() == null || dados.getIdEstabelecimento().equals(c.getIdEstabelecimento()))) {
                cartela = c;
            }
        }
        if (cartela == null) {
            throw new Falha(400, "Nenhuma cartela completa para liberar.");
        }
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

    /** Redeems the gift with the id, or else the client's first gift not yet redeemed. */
    public synchronized BrindeCliente resgatarBrinde(BrindeCliente dados)
    {
        BrindeCliente brinde = dados.getId() == null ? null : brindes.get(dados.getId());
        if (dados.getId() == null) {
            for (BrindeCliente b : brindes.values()) {
                if (brinde == null && !b.getResgatado() && b.getIdCliente().equals(dados.getIdCliente())
                        && (dados.getIdCartela() == null || dados.getIdCartela().equals(b.getIdCartela()))) {
                    brinde = b;
                }
            }
        }
        if (brinde == null) {
            throw new Falha(404, "Nenhum brinde disponível.");
        }
        if (brinde.getResgatado()) {
            throw new Falha(400, "Este brinde já foi resgatado.");
        }
        brinde.setResgatado(true);
        return copia(brinde);
    }

    // ---- Questionnaires and ratings ----

    public synchronized Questionario questionario(Estabelecimento estabelecimento)
    {
        Loja loja = loja(estabelecimento.getId());
        if (loja.questionario == null) {
            throw new Falha(404, "Este estabelecimento não tem questionário.");
        }
        Questionario questionario = copia(loja.questionario);
        questionario.setIdEstabelecimento(loja.estabelecimento.getId());
        return questionario;
    }

    /** One answer per client and questionnaire: a new answer replaces the earlier one. */
    public synchronized RespostaQuestionario responderQuestionario(RespostaQuestionario dados)
    {
        Questionario questionario = null;
        for (Loja loja : lojas.values()) {
            if (loja.questionario != null && loja.questionario.getId().equals(dados.getIdQuestionario())) {
                questionario = loja.questionario;
            }
        }
        if (questionario == null) {
            throw new Falha(404, "Questionário não encontrado.");
        }
        cliente(dados.getIdCliente());
        if (dados.getNotas() == null || dados.getNotas().size() != questionario.getPerguntas().size()) {
            throw new Falha(400, "Responda todas as perguntas.");
        }
        for (Integer nota : dados.getNotas()) {
            if (nota == null || nota < 1 || nota > 5) {
                throw new Falha(400, "As notas vão de 1 a 5.");
            }
        }
        RespostaQuestionario resposta = copia(dados);
        resposta.setMensagem(null);
        resposta.setId(novoId());
        for (RespostaQuestionario anterior : respostas.values()) {
            if (anterior.getIdCliente().equals(dados.getIdCliente()) && anterior.getIdQuestionario().equals(dados.getIdQuestionario())) {
                resposta.setId(anterior.getId());
            }
        }
        respostas.put(resposta.getId(), resposta);
        return copia(resposta);
    }

    /** One rating per order: a new rating replaces the earlier one. */
    public synchronized AvaliacaoDelivery avaliarPedido(AvaliacaoDelivery dados)
    {
        pedido(dados.getIdPedido());
        if (dados.getNota() == null || dados.getNota() < 1 || dados.getNota() > 5) {
            throw new Falha(400, "A nota vai de 1 a 5.");
        }
        AvaliacaoDelivery avaliacao = copia(dados);
        avaliacao.setMensagem(null);
        avaliacao.setId(novoId());
        for (AvaliacaoDelivery anterior : avaliacoes.values()) {
            if (anterior.getIdPedido().equals(dados.getIdPedido())) {
                avaliacao.setId(anterior.getId());
            }
        }
        avaliacoes.put(avaliacao.getId(), avaliacao);
        return copia(avaliacao);
    }

    // ---- Helpers ----

    private Cliente cliente(Long id)
    {
        Cliente cliente = id == null ? null : clientes.get(id);
        if (cliente == null) {
            throw new Falha(404, "Cliente não encontrado.");
        }
        return cliente;
    }

    private Loja loja(Long id)
    {
        Loja loja = id == null ? null : lojas.get(id);
        if (loja == null) {
            throw new Falha(404, "Estabelecimento não encontrado.");
        }
        return loja;
    }

    private Pedido pedido(Long id)
    {
        Pedido pedido = id == null ? null : pedidos.get(id);
        if (pedido == null) {
            throw new Falha(404, "Pedido não encontrado.");
        }
        return pedido;
    }

    private static ItemCardapio produto(Loja loja, Long id)
    {
        for (CategoriaCardapio categoria : loja.cardapio.getCategorias()) {
            for (ItemCardapio item : categoria.getItens()) {
                if (item.getId().equals(id)) {
                    return item;
                }
            }
        }
        return null;
    }

    private Cliente primeiro(Predicate<Cliente> condicao)
    {
        for (Cliente cliente : clientes.values()) {
            if (condicao.test(cliente)) {
                return cliente;
            }
        }
        return null;
    }

    private Cliente porEmail(String email)
    {
        return primeiro(c -> c.getEmail() != null && c.getEmail().equalsIgnoreCase(email.trim()));
    }

    private List<Cliente> porTelefone(String numero)
    {
        List<Cliente> lista = new ArrayList<>();
        for (Cliente cliente : clientes.values()) {
            if (!Boolean.FALSE.equals(cliente.getAtivo()) && !vazio(telefone(numero))
                    && telefone(numero).equals(telefone(cliente.getTelefone()))) {
                lista.add(cliente);
            }
        }
        return lista;
    }

    private List<Endereco> ativos(Long idCliente)
    {
        List<Endereco> lista = new ArrayList<>();
        for (Endereco endereco : enderecos.values()) {
            if (endereco.getIdCliente().equals(idCliente) && !Boolean.FALSE.equals(endereco.getAtivo())) {
                lista.add(endereco);
            }
        }
        return lista;
    }

    /** The client as replies show it: active addresses, the password only in sign-in replies. */
    private Cliente publico(Cliente cliente, boolean comSenha)
    {
        Cliente copia = copia(cliente);
        if (!comSenha) {
            copia.setHashSenha(null);
        }
        Set<Endereco> lista = new LinkedHashSet<>();
        for (Endereco endereco : ativos(cliente.getId())) {
            lista.add(copia(endereco));
        }
        copia.setEnderecos(lista);
        return copia;
    }

    /** The client inside an order. */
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
    @SuppressWarnings("unchecked")
    private <T> T copia(T objeto)
    {
        if (objeto == null) {
            return null;
        }
        try {
            return (T) mapper.readValue(mapper.writeValueAsBytes(objeto), objeto.getClass());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private long novoId()
    {
        return proximoId++;
    }

    private static boolean vazio(String texto)
    {
        return texto == null || texto.trim().isEmpty();
    }

    private static String digitos(String texto)
    {
        return texto == null ? "" : texto.replaceAll("[^0-9]", "");
    }

    private static String digitosOuLetras(String texto)
    {
        String limpo = Normalizer.normalize(texto, Normalizer.Form.NFD).replaceAll("[^A-Za-z0-9]", "");
        return limpo.isEmpty() ? "AMIGO" : limpo;
    }

    /** A phone as digits without the country code 55, so "+55 11 9..." and "119..." match. */
    private static String telefone(String numero)
    {
        String digitos = digitos(numero);
        return digitos.startsWith("55") && digitos.length() > 11 ? digitos.substring(2) : digitos;
    }

    private static double centavos(double valor)
    {
        return Math.round(valor * 100) / 100.0;
    }

    private static double distanciaKm(double lat1, double lon1, double lat2, double lon2)
    {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
