/*
 * Holds a configuration record as plain mutable fields with defaults, and getContent copies the
 * whole object into a ContentValues keyed by column name. Many int settings default to 0 or 1,
 * identifiers, counters and the discount percentage are long, and names, credentials, paths and
 * addresses are strings. Setters store whatever they are given without checks, so each value
 * getContent emits is either the last one set or the field initializer. Each getContent call takes
 * a separate snapshot of the current state, so a record can be changed and saved again.
 */
package com.bravevo.softensiemandroid.models;

import android.content.ContentValues;

public class LinhaConfiguracao {
	
	/**
	 * Has no initializer, so it is 0 until setQtdCodigoBarras is called; getContent still writes
	 * it as qtd_codigo_barras.
	 */
	private int qtdCodigoBarras;
	/**
	 * Starts at 1; setFormaTransferencia accepts any int, with no range check.
	 */
	private int formaTransferencia = 1;
	private String ipHostname = "";
	private String login = "";
	private String senha = "";
	/**
	 * Default path has a leading and a trailing slash; the setter stores the string as given and
	 * adds or removes no slashes.
	 */
	private String endIntegracaoDropbox = "/Integracao/";
	/**
	 * Stays -1 until a value is set; getContent writes it as vendedor_aparelho even while it is
	 * still -1.
	 */
	private long vendedorAparelho = -1;
	private long eSistemaDemonstrativo = 1;
	/**
	 * Both sequence numbers start at 1000001, and nothing in this class advances them, so
	 * getContent writes whatever value was last set.
	 */
	private long numeroProxPedido = 1000001;
	private long numeroProxOrcamento = 1000001;
	
	private int consultaEstoque = 0;
	/**
	 * Kept as a plain string, empty by default; this class neither parses nor formats it.
	 */
	private String horaUltimaConsultaEstoque = "";
	
	private int contabilizaEstoqueEmPedido = 0;
	private int contabilizaEstoqueEmOrcamento = 0;
	
	private String idAparelho = "";

	private int permiteVendaProdutoSemEstoque = 1;
	
	private String emailAdmin = "";
	/**
	 * Written unchanged under senha_admin until setSenhaAdmin replaces it.
	 */
	private String senhaAdmin = "ADMIN_PASSWORD_PLACEHOLDER";
	
	private int ordenaClientesPor = 1;
	private int ordenaProdutosPor = 1;
	
	private int filtroPersistenteClientesPorCidade = 1;
	private int filtroPreferencialDeProdutos = 1;
	
	/**
	 * Four table names have defaults; slots 5 to 9 start empty.
	 */
	private String nomeTabelaPreco1 = "AVISTA";
	private String nomeTabelaPreco2 = "APRAZO";
	private String nomeTabelaPreco3 = "VAREJO";
	private String nomeTabelaPreco4 = "PARCELA";
	private String nomeTabelaPreco5 = "";
	private String nomeTabelaPreco6 = "";
	private String nomeTabelaPreco7 = "";
	private String nomeTabelaPreco8 = "";
	private String nomeTabelaPreco9 = "";
	/**
	 * The default of 4 matches the four non-empty default names, but no code here keeps this count
	 * and the name fields in step, so changing one leaves the other as it was.
	 */
	private int numeroTabelasPrecoUsadas = 4;
	private int permiteMudancaPrecoVenda = 1;
	
	private int permiteDiminuirPrecoProduto = 1;
	
	/**
	 * Read and written through getPermiteEnvioDeEmail and setPermiteEnvioDeEmail, and saved under
	 * permite_enviar_email_pedido.
	 */
	private int permiteEnvioDeEmal = 0;
	private int permiteDarDesconto = 1;
	/**
	 * A whole number held as long, default 99; no range is enforced, so values below 0 or above
	 * 100 reach getContent unchanged.
	 */
	private long percentualdesconto = 99;
	
	private String macBluetooth = "";
	

	/**
	 * Exposed as getPermiteClienteDeOutrosVendedoresConsulta and saved under
	 * permite_clientes_de_outros_vendedores.
	 */
	private int permiteClienteDeOutrosVendedores = 1;
	private int permiteImprimirPedido = 0;
	private int permiteTorcarFormaPagamento = 1;
	private int permiteDescontoItem = 1;
	private int permiteDescontoFlex = 0;
	/**
	 * Saved under inicia_qnt_um_item, which is not a permite_ key like its neighbours.
	 */
	private int permiteIniciarQntUmItem = 1;

	public int getPermiteDiminuirPrecoProduto() {
		return permiteDiminuirPrecoProduto;
	}

	public void setPermiteDiminuirPrecoProduto(int permiteDiminuirPrecoProduto) {
		this.permiteDiminuirPrecoProduto = permiteDiminuirPrecoProduto;
	}

	public int getPermiteDescontoFlex() {
		return permiteDescontoFlex;
	}

	public void setPermiteDescontoFlex(int permiteDescontoFlex) {
		this.permiteDescontoFlex = permiteDescontoFlex;
	}

	public int getQtdCodigoBarras() {
		return qtdCodigoBarras;
	}

	public void setQtdCodigoBarras (int qtdCodigoBarras) {
		this.qtdCodigoBarras = qtdCodigoBarras;
	}

	public int getFormaTransferencia() {
		return formaTransferencia;
	}

	public void setFormaTransferencia(int formaTransferencia) {
		this.formaTransferencia = formaTransferencia;
	}

	public String getIpHostname() {
		return ipHostname;
	}

	public void setIpHostname(String ipHostname) {
		this.ipHostname = ipHostname;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	public String getEndIntegracaoDropbox() {
		return endIntegracaoDropbox;
	}

	public void setEndIntegracaoDropbox(String endIntegracaoDropbox) {
		this.endIntegracaoDropbox = endIntegracaoDropbox;
	}

	public long getVendedorAparelho() {
		return vendedorAparelho;
	}
	
	public void setVendedorAparelho(long  vendedorAparelho) {
		this.vendedorAparelho = vendedorAparelho;
	}
	
	/**
	 * The accessor names drop the field's lowercase e prefix and use getESistemaDemonstrativo and
	 * setESistemaDemonstrativo.
	 */
	public long getESistemaDemonstrativo() {
		return eSistemaDemonstrativo;
	}
	
	public void setESistemaDemonstrativo(long  eSistemaDemonstrativo) {
		this.eSistemaDemonstrativo = eSistemaDemonstrativo;
	}
	
	/**
	 * No increment happens here; a caller that uses this number has to store the next one through
	 * setNumeroProxPedido before calling getContent.
	 */
	public long getNumeroProxPedido(){
		return numeroProxPedido;
	}

	public void setNumeroProxPedido(long numeroProxPedido) {
		this.numeroProxPedido = numeroProxPedido;
	}

	public long getNumeroProxOrcamento() {
		return numeroProxOrcamento;
	}

	public void setNumeroProxOrcamento(long numeroProxOrcamento) {
		this.numeroProxOrcamento = numeroProxOrcamento;
	}
	
	public int getConsultaEstoque(){
		return consultaEstoque;
	}

	public void setConsultaEstoque(int consultaEstoque) {
		this.consultaEstoque = consultaEstoque;
	}
	
	public String getHoraUltimaConsultaEstoque(){
		return horaUltimaConsultaEstoque;
	}

	public void setHoraUltimaConsultaEstoque(String horaUltimaConsultaEstoque) {
		this.horaUltimaConsultaEstoque = horaUltimaConsultaEstoque;
	}
	
	public int getContabilizaEstoqueEmPedido(){
		return contabilizaEstoqueEmPedido;
	}

	public void setContabilizaEstoqueEmPedido(int contabilizaEstoqueEmPedido) {
		this.contabilizaEstoqueEmPedido = contabilizaEstoqueEmPedido;
	}
	
	public int getContabilizaEstoqueEmOrcamento(){
		return contabilizaEstoqueEmOrcamento;
	}

	public void setContabilizaEstoqueEmOrcamento(int contabilizaEstoqueEmOrcamento) {
		this.contabilizaEstoqueEmOrcamento = contabilizaEstoqueEmOrcamento;
	}	
	
	
	public String getIdAparelho(){
		return idAparelho;
	}

	public void setIdAparelho(String idAparelho) {
		this.idAparelho = idAparelho;
	}	
	
	public int getPermiteVendaProdutoSemEstoque(){
		return permiteVendaProdutoSemEstoque;
	}

	public void setPermiteVendaProdutoSemEstoque(int permiteVendaProdutoSemEstoque) {
		this.permiteVendaProdutoSemEstoque = permiteVendaProdutoSemEstoque;
	}
	
	public String getEmailAdmin(){
		return emailAdmin;
	}
	public void setEmailAdmin(String emailAdmin){
		this.emailAdmin = emailAdmin;
	}
	public String getSenhaAdmin(){
		return senhaAdmin;
	}
	public void setSenhaAdmin(String senhaAdmin){
		this.senhaAdmin = senhaAdmin;
	}
	
	public int getOrdenaClientesPor() {
		return ordenaClientesPor;
	}

	public void setOrdenaClientesPor(int ordenaClientesPor) {
		this.ordenaClientesPor = ordenaClientesPor;
	}

	public int getOrdenaProdutosPor() {
		return ordenaProdutosPor;
	}

	public void setOrdenaProdutosPor(int ordenaProdutosPor) {
		this.ordenaProdutosPor = ordenaProdutosPor;
	}

	public int getFiltroPersistenteClientesPorCidade() {
		return filtroPersistenteClientesPorCidade;
	}

	public void setFiltroPersistenteClientesPorCidade(int filtroPersistenteClientesPorCidade) {
		this.filtroPersistenteClientesPorCidade = filtroPersistenteClientesPorCidade;
	}

	public int getFiltroPreferencialDeProdutos() {
		return filtroPreferencialDeProdutos;
	}

	public void setFiltroPreferencialDeProdutos(int filtroPreferencialDeProdutos) {
		this.filtroPreferencialDeProdutos = filtroPreferencialDeProdutos;
	}

	public String getNomeTabelaPreco1() {
		return nomeTabelaPreco1;
	}

	public void setNomeTabelaPreco1(String nomeTabelaPreco1) {
		this.nomeTabelaPreco1 = nomeTabelaPreco1;
	}

	public String getNomeTabelaPreco2() {
		return nomeTabelaPreco2;
	}

	public void setNomeTabelaPreco2(String nomeTabelaPreco2) {
		this.nomeTabelaPreco2 = nomeTabelaPreco2;
	}

	public String getNomeTabelaPreco3() {
		return nomeTabelaPreco3;
	}

	public void setNomeTabelaPreco3(String nomeTabelaPreco3) {
		this.nomeTabelaPreco3 = nomeTabelaPreco3;
	}

	public String getNomeTabelaPreco4() {
		return nomeTabelaPreco4;	
	}

	public void setNomeTabelaPreco4(String nomeTabelaPreco4) {
		this.nomeTabelaPreco4 = nomeTabelaPreco4;
	}

	public String getNomeTabelaPreco5() {
		return nomeTabelaPreco5;
	}

	public void setNomeTabelaPreco5(String nomeTabelaPreco5) {
		this.nomeTabelaPreco5 = nomeTabelaPreco5;
	}

	public String getNomeTabelaPreco6() {
		return nomeTabelaPreco6;
	}

	public void setNomeTabelaPreco6(String nomeTabelaPreco6) {
		this.nomeTabelaPreco6 = nomeTabelaPreco6;
	}

	public String getNomeTabelaPreco7() {
		return nomeTabelaPreco7;
	}

	public void setNomeTabelaPreco7(String nomeTabelaPreco7) {
		this.nomeTabelaPreco7 = nomeTabelaPreco7;
	}

	public String getNomeTabelaPreco8() {
		return nomeTabelaPreco8;
	}

	public void setNomeTabelaPreco8(String nomeTabelaPreco8) {
		this.nomeTabelaPreco8 = nomeTabelaPreco8;
	}

	public String getNomeTabelaPreco9() {
		return nomeTabelaPreco9;
	}

	public void setNomeTabelaPreco9(String nomeTabelaPreco9) {
		this.nomeTabelaPreco9 = nomeTabelaPreco9;
	}
	
	public int getNumeroTabelasPrecoUsadas(){
		return numeroTabelasPrecoUsadas;
	}
	
	/**
	 * Any int is stored, including values above 9 or below 1, even though only nine name fields
	 * exist.
	 */
	public void setNumeroTabelasPrecoUsadas(int numeroTabelasPrecoUsadas){
		this.numeroTabelasPrecoUsadas = numeroTabelasPrecoUsadas;
	}

	public int getPermiteMudancaPrecoVenda() {
		return permiteMudancaPrecoVenda;
	}

	public void setPermiteMudancaPrecoVenda(int permiteMudancaPrecoVenda) {
		this.permiteMudancaPrecoVenda = permiteMudancaPrecoVenda;
	}
	
	public int getPermiteEnvioDeEmail(){
		return permiteEnvioDeEmal;
	}
	
	public void setPermiteEnvioDeEmail(int permiteEnvioDeEmal){
		this.permiteEnvioDeEmal = permiteEnvioDeEmal;
	}
	
	/**
	 * The accessor name differs from its field permiteDarDesconto; the value is saved under
	 * permite_dar_desconto.
	 */
	public int getPermiteDarDescontoVenda(){
		return permiteDarDesconto;
	}	
	
	public void setPermiteDarDescontoVenda(int permiteDarDesconto){
		this.permiteDarDesconto = permiteDarDesconto;
	}
	
	public long getPercentualDesconto(){
		return percentualdesconto;
	}
	
	public void setPercentualDesconto(long percentualdesconto){
		this.percentualdesconto = percentualdesconto;
	}
	
	/**
	 * Returns permiteClienteDeOutrosVendedores despite the extra Consulta in the method name.
	 */
	public int getPermiteClienteDeOutrosVendedoresConsulta(){
		return permiteClienteDeOutrosVendedores;
	}
	
	public void setPermiteClienteDeOutrosVendedoresConsulta(int permiteClienteDeOutrosVendedores){
		this.permiteClienteDeOutrosVendedores = permiteClienteDeOutrosVendedores;
	}
	
	public int getPermiteImprimirPedido(){
		return permiteImprimirPedido;
	}
	
	public void setPermiteImprimirPedido( int permiteImprimirPedido){
		this.permiteImprimirPedido = permiteImprimirPedido;
	}
	
	public int getPermiteTorcarFormaPagamento() {
		return permiteTorcarFormaPagamento;
	}
	
	public void setPermiteTorcarFormaPagamento(int permiteTorcarFormaPagamento) {
		this.permiteTorcarFormaPagamento = permiteTorcarFormaPagamento;
	}
	
	public String getMacBluetooth() {
		return macBluetooth;
	}
	
	public void setMacBluetooth(String macBluetooth) {
		this.macBluetooth = macBluetooth;
	}
	
    public int getPermiteDescontoItem() {
        return permiteDescontoItem;
    }

    public void setPermiteDescontoItem(int permiteDescontoItem) {
        this.permiteDescontoItem = permiteDescontoItem;
    }

    public int getPermiteIniciarQntUmItem() {
        return permiteIniciarQntUmItem;
    }

    /**
     * The parameter is named permiteItemQnt, but it sets permiteIniciarQntUmItem.
     */
    public void setPermiteIniciarQntUmItem(int permiteItemQnt) {
        this.permiteIniciarQntUmItem = permiteItemQnt;
    }
	
	/**
	 * Builds a new ContentValues on every call and copies each field into it under its column
	 * name. Fields are primitives or immutable strings, so later setter calls do not alter a
	 * ContentValues that was already returned. The int and long values go through the matching put
	 * overloads, so each entry keeps the Java type of its field.
	 */
	public ContentValues getContent(){
		ContentValues values = new ContentValues();
		// These key strings are the only link between the fields and the stored names, so renaming
		// a key here changes which name the value is stored under.
		values.put("forma_transferencia", getFormaTransferencia() );
		values.put("ip_hostname_servidor_ftp", getIpHostname() );
		values.put("login_ftp", getLogin() );
		values.put("senha_ftp", getSenha() );
		values.put("endereco_integracao_dropbox", getEndIntegracaoDropbox() );
		values.put("vendedor_aparelho", getVendedorAparelho() );
        // Put as long, like vendedor_aparelho and the two sequence numbers, even though its
        // default is just 1.
        values.put("e_sistema_demonstrativo", getESistemaDemonstrativo() );
		values.put("numero_prox_pedido", getNumeroProxPedido() );
		values.put("numero_prox_orcamento", getNumeroProxOrcamento() );
				
		values.put("consulta_estoque", getConsultaEstoque() );
		// Written as the raw string, so an empty default is stored as an empty string rather than
		// being omitted.
		values.put("hora_ultima_consulta_estoque", getHoraUltimaConsultaEstoque() );
    	values.put("contabiliza_estoque_em_pedido", getContabilizaEstoqueEmPedido() );
    	values.put("contabiliza_estoque_em_orcamento", getContabilizaEstoqueEmOrcamento() );
    	values.put("permite_venda_produto_sem_estoque", getPermiteVendaProdutoSemEstoque() );
    	values.put("permite_mudanca_preco_venda", getPermiteMudancaPrecoVenda() );
		
		values.put("id_aparelho", getIdAparelho() );
		
		values.put("email_admin", getEmailAdmin() );
		values.put("senha_admin", getSenhaAdmin() );
		
		values.put("ordena_clientes_por" ,getOrdenaClientesPor());
		values.put("ordena_produtos_por" , getOrdenaProdutosPor());
		
		values.put("filtro_persistente_clientes_por_cidade", getFiltroPersistenteClientesPorCidade());
		values.put("filtro_preferencial_produtos", getFiltroPreferencialDeProdutos());
		
		// All nine names are written, including the empty ones, whatever numeroTabelasPrecoUsadas
		// says.
		values.put("nome_tabela_preco1", getNomeTabelaPreco1());
		values.put("nome_tabela_preco2", getNomeTabelaPreco2());
		values.put("nome_tabela_preco3", getNomeTabelaPreco3());
		values.put("nome_tabela_preco4", getNomeTabelaPreco4());
		values.put("nome_tabela_preco5", getNomeTabelaPreco5());
		values.put("nome_tabela_preco6", getNomeTabelaPreco6());
		values.put("nome_tabela_preco7", getNomeTabelaPreco7());
		values.put("nome_tabela_preco8", getNomeTabelaPreco8());
		values.put("nome_tabela_preco9", getNomeTabelaPreco9());
		values.put("numero_tabelas_preco_usadas", getNumeroTabelasPrecoUsadas());
		
		// Several keys here differ from their field or getter names, for example
		// permite_enviar_email_pedido for permiteEnvioDeEmal and permite_trocar_forma_pagamento
		// for permiteTorcarFormaPagamento.
		values.put("permite_enviar_email_pedido", getPermiteEnvioDeEmail());
		values.put("permite_dar_desconto",getPermiteDarDescontoVenda());
		values.put("percentual_desconto",getPercentualDesconto());
		values.put("permite_clientes_de_outros_vendedores",getPermiteClienteDeOutrosVendedoresConsulta());
		values.put("permite_imprimir_pedido", getPermiteImprimirPedido());
		values.put("permite_trocar_forma_pagamento",getPermiteTorcarFormaPagamento());
	
		// The key is spelled macbluetooth with no underscore, unlike the other keys.
		values.put("macbluetooth", getMacBluetooth() );
        values.put("permite_desconto_item", getPermiteDescontoItem());
        values.put("inicia_qnt_um_item", getPermiteIniciarQntUmItem());
        // Put order does not matter, because ContentValues is looked up by key, so the late
        // position of these keys does not affect where the values go.
        values.put("qtd_codigo_barras", getQtdCodigoBarras());
        values.put("permite_diminuir_preco_produto", getPermiteDiminuirPrecoProduto());
        values.put("permite_desconto_flex", getPermiteDescontoFlex());
		return values;
		}
	
}
