/*
 * Wraps the app's SQLite database. The nested helper either creates the schema from the CREATE
 * strings or upgrades an older file one version block at a time, and the outer class exposes
 * inserts, queries, deletes, and stock and credit bookkeeping over orders (PEDIDO), quotes
 * (ORCAMENTO), their lines, customers, sellers, configuration and stock. open() must run before
 * the data methods, because they work on the mDb handle it sets. An upgrade can raise static flags
 * that later one-off passes, such as atualizaTotaisLiquidos and atualizaQuantidadeItensVendas,
 * check before rewriting stored totals. Most failures are caught, passed to Utils.sendLogEmail and
 * turned into a neutral return value such as -1, 0, false or null.
 */
package com.bravevo.softensiemandroid.dados;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.bravevo.softensiemandroid.models.Cliente;
import com.bravevo.softensiemandroid.models.Data;
import com.bravevo.softensiemandroid.models.LinhaConfiguracao;
import com.bravevo.softensiemandroid.models.LinhaVenda;
import com.bravevo.softensiemandroid.models.Pedido;
import com.bravevo.softensiemandroid.models.Produto;
import com.bravevo.softensiemandroid.models.SpinnerItem;
import com.bravevo.softensiemandroid.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Holds table and column names as public constants, so callers build ContentValues and selections
 * with the same strings the schema uses. Many different constants map to the same "_id" name,
 * because each table keeps its own _id column.
 */
public class DbAdapter {
	/**
	 * GRADE maps a numeric id to a description. ESTOQUE's colour column stores that id, which
	 * saldoEstoque, atualizarEstoqueProduto and retornaNomeTabelaCor translate to and from the
	 * description.
	 */
	public static final String COLUNA_ID_GRADE = "id_grade";
	public static final String COLUNA_DESCRICAO_GRADE = "descricao_grade";
	public static final String COLUNA_ID_ESTOQUE = "_id";
	/**
	 * ESTOQUE.cod_produto is matched against the same product code that PRODUTO keeps in
	 * id_produto, not against PRODUTO's _id. Every stock query here binds it as a string.
	 */
	public static final String COLUNA_ID_PRODUTO_ESTOQUE = "cod_produto";
	public static final String COLUNA_QTD_PRODUTO_ESTOQUE = "qtd_produto_estoque";
	public static final String COLUNA_LOTE_PRODUTO_ESTOQUE = "lote_produto_estoque";
	public static final String COLUNA_VALIDADE_PRODUTO_ESTOQUE = "validade_produto_estoque";
	public static final String COLUNA_TAMANHO_PRODUTO_ESTOQUE = "tamanho_produto_estoque";
	public static final String COLUNA_COR_PRODUTO_ESTOQUE = "cor_produto_estoque";
	/**
	 * PRODUTO's autoincrement row key. It is distinct from the business code in id_produto, and
	 * every product lookup in this class filters on id_produto instead.
	 */
	public static final String COLUNA_ID_EXIBIR_PRODUTO = "_id";

	public static final String TABELA_GRADE = "GRADE";

	/**
	 * GRADE has no primary key or uniqueness, so duplicate ids or descriptions can exist. The
	 * lookups here take whichever row comes first.
	 */
	private static final String GRADE_CREATE_TABLE = "CREATE TABLE " + TABELA_GRADE + " (" + COLUNA_ID_GRADE
			+ " INTEGER NOT NULL, " + COLUNA_DESCRICAO_GRADE + " TEXT NOT NULL);";

	/**
	 * These flags are raised by onUpgrade when an old database gains columns or temporary tables
	 * whose contents still have to be filled. Being static, they describe the upgrade done by the
	 * last open() in this process, and nothing in this class resets them.
	 */
	public static boolean _precisaAtualizarTabelaProduto = false;
	/**
	 * Raised together with the cpf_cnpj column, which existing customers receive as an empty
	 * string in the upgrade from before version 10.
	 */
	public static boolean _precisaPreencherCpfCnpjClientes = false;
	/**
	 * Raised when the upgrade from before version 11 creates the empty TMP_PEDIDO table.
	 */
	public static boolean _precisaAtualizarTabelaPedido = false;
	/**
	 * Read by atualizaQuantidadeItensVendas. It is raised when the item-count columns of PEDIDO
	 * and ORCAMENTO arrive with default 0.0 in the version 12 upgrade.
	 */
	public static boolean _precisaAtualizarQuantidadeItensTabelasPedidoOrcamento = false;
	/**
	 * Private counterpart read only by atualizaTotaisLiquidos. It is raised when the net-total
	 * columns are added with default 0 in the upgrade from before version 8.
	 */
	private static boolean _precisaAtualizarTotaisLiquidos = false;
	/**
	 * Values stored in ordena_clientes_por. The upgrade adds that column with default 1, which is
	 * the by-name value.
	 */
	public static final int CONFIGURACAO_ORDENA_CLIENTES_POR_NOME = 1;
	public static final int CONFIGURACAO_ORDENA_CLIENTES_POR_CODIGO = 2;
	/**
	 * Values for ordena_produtos_por. The upgrade that adds the column defaults it to 1, by
	 * description.
	 */
	public static final int CONFIGURACAO_ORDENA_PRODUTOS_POR_DESCRICAO = 1;
	public static final int CONFIGURACAO_ORDENA_PRODUTOS_POR_CODIGO = 2;
	/**
	 * Values of filtro_persistente_clientes_por_cidade. The version 10 upgrade defaults existing
	 * databases to 1, the persistent filter.
	 */
	public static final int CONFIGURACAO_FILTRO_CLIENTES_NAO_PERSISTENTE_POR_CIDADE = 0;
	public static final int CONFIGURACAO_FILTRO_CLIENTES_PERSISTENTE_POR_CIDADE = 1;
	/**
	 * Values of filtro_preferencial_produtos. The version 10 upgrade defaults the column to 1, by
	 * description.
	 */
	public static final int CONFIGURACAO_FILTRO_PREFERENCIAL_PRODUTOS_POR_DESCRICAO = 1;
	public static final int CONFIGURACAO_FILTRO_PREFERENCIAL_PRODUTOS_POR_CODIGO = 2;

	/**
	 * Values for CLIENTE.tipo_pessoa, which a fresh CLIENTE table declares NOT NULL.
	 */
	public static final int PESSOA_FISICA = 1;
	public static final int PESSOA_JURIDICA = 2;

	public static final String COLUNA_ID_CLIENTE_FISICO = "_id";
	public static final String COLUNA_ID_CLIENTE_JURIDICO = "_id";

	/**
	 * Order lines and quote lines each use _id as their own row key. geraBkp reads the
	 * LINHA_ORCAMENTO key through COLUNA_ID_LINHA because both names resolve to "_id".
	 */
	public static final String COLUNA_ID_LINHA = "_id";
	public static final String COLUNA_ID_LINHA_EX_ORCAMENTO = "_id";

	/**
	 * Product code column, TEXT and NOT NULL. atualizarEstoqueProduto finds the product by this
	 * value, not by _id.
	 */
	public static final String COLUNA_ID_PRODUTO = "id_produto";
	public static final String COLUNA_DESCRICAO_PRODUTO = "descricao";
	public static final String COLUNA_UNIDADE_PRODUTO = "unidade";

	/**
	 * Both columns are NOT NULL in PRODUTO. qtd_estoque is the product total that
	 * atualizarEstoqueProduto shifts by the sold quantity, kept apart from the per-variant
	 * quantities in ESTOQUE.
	 */
	public static final String COLUNA_PRIORIDADE_PRODUTO = "prioridade";
	public static final String COLUNA_QTD_ESTOQUE_PRODUTO = "qtd_estoque";

	// Até 9 tabelas de preço por produto; as não usadas ficam nulas
	public static final String COLUNA_PRECO1_PRODUTO = "preco1";
	public static final String COLUNA_PRECO2_PRODUTO = "preco2";
	public static final String COLUNA_PRECO3_PRODUTO = "preco3";
	public static final String COLUNA_PRECO4_PRODUTO = "preco4";
	public static final String COLUNA_PRECO5_PRODUTO = "preco5";
	public static final String COLUNA_PRECO6_PRODUTO = "preco6";
	public static final String COLUNA_PRECO7_PRODUTO = "preco7";
	public static final String COLUNA_PRECO8_PRODUTO = "preco8";
	public static final String COLUNA_PRECO9_PRODUTO = "preco9";

	// Nomes das tabelas de preço 1 e 2 do produto
	public static final String COLUNA_NOME_TABELA_PRECO1_PRODUTO = "nome_tabela_preco1_produto";
	public static final String COLUNA_NOME_TABELA_PRECO2_PRODUTO = "nome_tabela_preco2_produto";

	/**
	 * Stock-control type of the product. 0 means one ESTOQUE row per product. 12, 8 and 4 select
	 * the lote, lote-and-validade, or size-and-colour matching used in atualizarEstoqueProduto and
	 * saldoEstoque. The version 39 upgrade adds the column with default 0 for existing products.
	 */
	public static final String COLUNA_TPESTOQUE_PRODUTO = "tpestoque_produto";

	/**
	 * inserirPedido supplies the order _id from the Pedido object, so the number comes from the
	 * caller rather than AUTOINCREMENT. The date is split into three integer columns, which
	 * consultarPedido compares one by one.
	 */
	public static final String COLUNA_ID_PEDIDO = "_id";
	public static final String COLUNA_DATA_PEDIDO_DIA = "dia_pedido";
	public static final String COLUNA_DATA_PEDIDO_MES = "mes_pedido";
	public static final String COLUNA_DATA_PEDIDO_ANO = "ano_pedido";
	public static final String COLUNA_ID_VENDEDOR_PEDIDO = "cod_vendedor";
	public static final String COLUNA_ID_CLIENTE_PEDIDO = "cod_cliente";
	public static final String COLUNA_NOME_CLIENTE_PEDIDO = "nome_cliente_pedido";
	/**
	 * total_pedido is the gross amount. For databases upgraded from before version 8,
	 * atualizaTotaisLiquidos rebuilds the net column as total minus desconto_pedido.
	 */
	public static final String COLUNA_TOTAL_PEDIDO = "total_pedido";
	public static final String COLUNA_TOTAL_LIQUIDO_PEDIDO = "total_liquido_pedido";
	/**
	 * Holds the summed item, exchange and bonus quantities of the order's lines, as recomputed by
	 * atualizaQuantidadeItensVendas.
	 */
	public static final String COLUNA_TOTAL_ITENS_PEDIDO = "total_itens_pedido";
	public static final String COLUNA_FORMA_PAGAMENTO_PEDIDO = "forma_pagamento_pedido";
	public static final String COLUNA_FRETE_PEDIDO = "frete_pedido";
	public static final String COLUNA_DESCONTO_PEDIDO = "desconto_pedido";
	public static final String COLUNA_OBSERVACAO_PEDIDO = "observacao_pedido";
	/**
	 * Both flags are stored as 0/1 integers that default to 0. data_entrega is text that defaults
	 * to the empty string, so inserts that omit these still meet NOT NULL.
	 */
	public static final String COLUNA_EMAIL_ENVIADO = "email_enviado";
	public static final String COLUNA_ENVIADO = "enviado";
	public static final String COLUNA_DATA_ENTREGA = "data_entrega";

	/**
	 * Reference from a line to PEDIDO._id. Line lookups and the cascading and rollback deletes
	 * filter on it.
	 */
	public static final String COLUNA_ID_PEDIDO_LINHA = "cod_pedido";
	public static final String COLUNA_ID_PRODUTO_LINHA = "cod_produto";
	public static final String COLUNA_DESCRICAO_PRODUTO_LINHA = "descricao_produto_linha";
	public static final String COLUNA_QTD_ITEM_LINHA = "qtd_item";
	/**
	 * The stored unit price already includes the surcharge, because inserirLinhaPedido adds
	 * acrescimo before writing.
	 */
	public static final String COLUNA_PRECO_ITEM_LINHA = "preco_item";
	public static final String COLUNA_QTD_TROCA_ITEM_LINHA = "qtd_troca_item";
	public static final String COLUNA_QTD_BONIFICACAO_ITEM_LINHA = "qtd_bonificacao_item";
	public static final String COLUNA_OBS_ITEM_LINHA = "obs_produto_linha";
	/**
	 * The discount and surcharge amounts are what removerLinhasPedidoRollbackDescontoFlex hands
	 * back to, or takes from, the seller's credit. The two percentage columns are only written
	 * here, never read.
	 */
	public static final String COLUNA_DESCONTO_ITEM_LINHA = "desconto_item";
	public static final String COLUNA_PERCENTUAL_DESCONTO_ITEM_LINHA = "percentual_desconto_item";
	public static final String COLUNA_ACRESCIMO_ITEM_LINHA = "acrescimo_item";
	public static final String COLUNA_PERCENTUAL_ACRESCIMO_ITEM_LINHA = "percentual_acrescimo_item";
	/**
	 * The price table name is stored after Utils.removeFormaPagamentoString. Lote, validade,
	 * tamanho and cor are copied from the LinhaVenda so the line names the stock variant it used.
	 */
	public static final String COLUNA_TABELA_PRECO_ITEM_LINHA = "tabela_preco_item";
	public static final String COLUNA_LOTE_ITEM_LINHA = "lote_produto_linha";
	public static final String COLUNA_VALIDADE_ITEM_LINHA = "validade_produto_linha";
	public static final String COLUNA_TAMANHO_ITEM_LINHA = "tamanho_produto_linha";
	public static final String COLUNA_COR_ITEM_LINHA = "cor_produto_linha";

	/**
	 * Quote headers mirror the order columns without freight, the sent flags or a delivery date.
	 * The date is again split into three integers.
	 */
	public static final String COLUNA_ID_ORCAMENTO = "_id";
	public static final String COLUNA_DATA_ORCAMENTO_DIA = "dia_orcamento";
	public static final String COLUNA_DATA_ORCAMENTO_MES = "mes_orcamento";
	public static final String COLUNA_DATA_ORCAMENTO_ANO = "ano_orcamento";
	public static final String COLUNA_ID_VENDEDOR_ORCAMENTO = "cod_vendedor_orcamento";
	public static final String COLUNA_ID_CLIENTE_ORCAMENTO = "cod_cliente_orcamento";
	public static final String COLUNA_NOME_CLIENTE_ORCAMENTO = "nome_cliente_orcamento";
	public static final String COLUNA_TOTAL_ORCAMENTO = "total_orcamento";
	public static final String COLUNA_TOTAL_LIQUIDO_ORCAMENTO = "total_liquido_orcamento";
	public static final String COLUNA_TOTAL_ITENS_ORCAMENTO = "total_itens_orcamento";
	public static final String COLUNA_FORMA_PAGAMENTO_ORCAMENTO = "forma_pagamento_orcamento";
	public static final String COLUNA_DESCONTO_ORCAMENTO = "desconto_orcamento";
	public static final String COLUNA_OBSERVACAO_ORCAMENTO = "observacao_orcamento";

	/**
	 * Quote lines keep only product, description, quantity and price, so geraBkp and the
	 * item-count pass read just these.
	 */
	public static final String COLUNA_ID_ORCAMENTO_LINHA = "cod_orcamento";
	public static final String COLUNA_DESCRICAO_PRODUTO_LINHA_ORCAMENTO = "descricao_produto_linha_orcamento";
	public static final String COLUNA_QTD_ITEM_LINHA_ORCAMENTO = "qtd_item_linha_orcamento";
	public static final String COLUNA_PRECO_ITEM_LINHA_ORCAMENTO = "preco_item_linha_orcamento";
	public static final String COLUNA_ID_PRODUTO_LINHA_ORCAMENTO = "cod_produto_linha_orcamento";

	// Configurações
	// forma de transferencia dos dados, ou seja, como a empresa exporta/importa
	// dados para/do aparelho
	public static final String COLUNA_FORMA_TRANSFERENCIA = "forma_transferencia";
	/**
	 * The only transfer mode value named in this class.
	 */
	public static final int TRANSFERENCIA_VIA_DROPBOX = 1;
	// senha de acesso ao servidor ftp
	public static final String COLUNA_SENHA_FTP = "senha_ftp";
	// login de acesso ao servidor ftp
	public static final String COLUNA_LOGIN_FTP = "login_ftp";
	// endereço ip ou hostname do servidor ftp
	public static final String COLUNA_IP_HOSTNAME_SERVIDOR_FTP = "ip_hostname_servidor_ftp";
	// endereço da pasta de integração no Dropbox
	public static final String COLUNA_ENDERECO_INTEGRACAO_DROPBOX = "endereco_integracao_dropbox";
	// vendedor associado ao aparelho
	public static final String COLUNA_VENDEDOR_APARELHO = "vendedor_aparelho";
	/**
	 * Added with an empty-string default by the version 7 upgrade.
	 */
	public static final String COLUNA_ID_APARELHO = "id_aparelho";
	/**
	 * Nullable text column, added by the version 33 upgrade.
	 */
	public static final String COLUNA_MACBLUETOOTH = "macbluetooth";
	public static final String COLUNA_E_SISTEMA_DEMONSTRATIVO = "e_sistema_demonstrativo";
	// usado para a geração dos números dos pedidos pelo aplicativo
	public static final String COLUNA_NUMERO_PROX_PEDIDO = "numero_prox_pedido";
	/**
	 * CLIENTE column named "app", an integer that is NOT NULL with default 0 and is added by the
	 * version 45 upgrade.
	 */
	public static final String COLUNA_CRIADO_NO_APP = "app";
	/**
	 * Quote-number counter kept next to numero_prox_pedido, which getNumeroProxPedido reads from
	 * the first CONFIGURACAO row.
	 */
	public static final String COLUNA_NUMERO_PROX_ORCAMENTO = "numero_prox_orcamento";
	public static final String COLUNA_CONSULTA_ESTOQUE = "consulta_estoque";
	// hora da última consulta do estoque
	public static final String COLUNA_HORA_ULTIMA_CONSULTA_ESTOQUE = "hora_ultima_consulta_estoque";
	// indicam se o estoque é alterado pelos pedidos/orçamentos feitos no aparelho
	public static final String COLUNA_CONTABILIZA_ESTOQUE_EM_PEDIDO = "contabiliza_estoque_em_pedido";
	public static final String COLUNA_CONTABILIZA_ESTOQUE_EM_ORCAMENTO = "contabiliza_estoque_em_orcamento";
	// permitirá ou não a venda de produtos sem estoque em pedidos
	public static final String COLUNA_PERMITE_VENDA_PRODUTO_SEM_ESTOQUE = "permite_venda_produto_sem_estoque";

	// acesso ao aplicativo por parte do administrador
	// para consultas especiais ou configurações avançadas
	public static final String COLUNA_EMAIL_ADMIN = "email_admin";
	public static final String COLUNA_SENHA_ADMIN = "senha_admin";

	// Indicam o critério escolhido para ordenação dos
	// clientes e produtos
	public static final String COLUNA_ORDENA_CLIENTES_POR = "ordena_clientes_por";
	public static final String COLUNA_ORDENA_PRODUTOS_POR = "ordena_produtos_por";

	// Indica se o filtro será persistente ou não
	public static final String COLUNA_FILTRO_PERSISTENTE_CLIENTES_POR_CIDADE = "filtro_persistente_clientes_por_cidade";

	// Indica o critério de filtragem preferencial de produtos por descrição ou
	// por codigo
	public static final String COLUNA_FILTRO_PREFERENCIAL_PRODUTOS = "filtro_preferencial_produtos";

	// Campos que definem os nomes das tabelas de preços
	public static final String COLUNA_NOME_TABELA_PRECO1 = "nome_tabela_preco1";
	/**
	 * CONFIGURACAO carries nine name columns. Names 1 to 4 are NOT NULL with defaults, while 5 to
	 * 9 may be NULL.
	 */
	public static final String COLUNA_NOME_TABELA_PRECO2 = "nome_tabela_preco2";
	public static final String COLUNA_NOME_TABELA_PRECO3 = "nome_tabela_preco3";
	public static final String COLUNA_NOME_TABELA_PRECO4 = "nome_tabela_preco4";
	public static final String COLUNA_NOME_TABELA_PRECO5 = "nome_tabela_preco5";
	public static final String COLUNA_NOME_TABELA_PRECO6 = "nome_tabela_preco6";
	public static final String COLUNA_NOME_TABELA_PRECO7 = "nome_tabela_preco7";
	public static final String COLUNA_NOME_TABELA_PRECO8 = "nome_tabela_preco8";
	public static final String COLUNA_NOME_TABELA_PRECO9 = "nome_tabela_preco9";

	// quantas das 9 tabelas de preço são usadas
	public static final String COLUNA_NUMERO_TABELAS_PRECO_USADAS = "numero_tabelas_preco_usadas";

	// prefixo das colunas de nome das tabelas de preço
	public static final String COLUNA_NOME_TABELA_PRECO_X = "nome_tabela_preco";

	/**
	 * Permission flags are stored as 0/1 integers, and each upgrade that adds one supplies a
	 * default.
	 */
	public static final String COLUNA_PERMITE_MUDANCA_PRECO_VENDA = "permite_mudanca_preco_venda";

	public static final String COLUNA_PERMITE_DIMINUIR_PRECO_PRODUTO = "permite_diminuir_preco_produto";

	// boolean para env email ao vendedor após finalizar um pedido
	public static final String COLUNA_PERMITE_ENVIAR_EMAIL = "permite_enviar_email_pedido";

	/**
	 * Name column of FORMA_PAGAMENTO. getFormasPagamento shows these names after its fixed
	 * "Nenhuma" entry.
	 */
	public static final String COLUNA_NOME_FORMA_PAGAMENTO = "nome_forma_pagamento";

	private static final String TAG = "DbAdapter";

	/**
	 * percentual_desconto is an integer that defaults to 99 when the version 19 upgrade adds it.
	 */
	public static final String COLUNA_PERMITE_DAR_DESCONTO = "permite_dar_desconto";
	public static final String COLUNA_PERCENTUAL_DESCONTO = "percentual_desconto";
	public static final String COLUNA_NUMERO_VENDEDOR_CLIENTE = "vendedor_cliente";
	public static final String COLUNA_TIPO_PESSOA_CLIENTE = "tipo_pessoa";
	public static final String COLUNA_SITUACAO_CLIENTE = "situacao";
	public static final String COLUNA_PERMITE_CLIENTE_DE_OUTROS_VENDEDORES = "permite_clientes_de_outros_vendedores";
	public static final String COLUNA_PERMITE_IMPRIMIR_PEDIDO = "permite_imprimir_pedido";
	public static final String COLUNA_PERMITE_TROCAR_FORMA_PAGAMENTO = "permite_trocar_forma_pagamento";
	/**
	 * FORMA_PAGAMENTO's primary key, which getFormasPagamento also sorts by.
	 */
	public static final String COLUNA_ID_FORMA_PAGAMENTO = "_id";
	public static final String COLUNA_PERMITE_DESCONTO_ITEM = "permite_desconto_item";
	/**
	 * Read by permiteDescontoFlex. When the value is 1, order and line removals first hand
	 * discounts back to the seller's credit.
	 */
	public static final String COLUNA_PERMITE_DESCONTO_FLEX = "permite_desconto_flex";
	public static final String COLUNA_INICIA_QNT_UM_ITEM = "inicia_qnt_um_item";
	/**
	 * Define a versão do banco de dados.
	 */
	public static final int DATABASE_VERSION = 48;
	/**
	 * File name passed to SQLiteOpenHelper. The helper compares the version stored in this file
	 * with DATABASE_VERSION to decide between onCreate and onUpgrade.
	 */
	private static final String DB_NAME = "SIEM";

	/**
	 * CLIENTE's _id is a plain INTEGER PRIMARY KEY, an alias of the rowid. Inserted ids therefore
	 * come from the caller's values or, when omitted, from SQLite's next rowid.
	 */
	public static final String COLUNA_ID_CLIENTE = "_id";
	public static final String COLUNA_NOME_CLIENTE = "nome";
	public static final String COLUNA_CPF_CNPJ_CLIENTE = "cpf_cnpj";
	public static final String COLUNA_ENDERECO_CLIENTE = "endereco";
	public static final String COLUNA_BAIRRO_CLIENTE = "bairro";
	public static final String COLUNA_CIDADE_CLIENTE = "cidade";
	public static final String COLUNA_FONE1_CLIENTE = "fone1";
	public static final String COLUNA_FONE2_CLIENTE = "fone2";
	public static final String COLUNA_FONE3_CLIENTE = "fone3";
	public static final String COLUNA_EMAIL_CLIENTE = "email";
	public static final String COLUNA_FORMA_PAGTO_CLIENTE = "pagto";
	/**
	 * VENDEDOR's columns. saldo_credito is the credit balance that the flexible-discount rollbacks
	 * read and overwrite.
	 */
	public static final String COLUNA_ID_VENDEDOR = "_id";
	public static final String COLUNA_NOME_VENDEDOR = "nome";
	public static final String COLUNA_IMPORTADO_VENDEDOR = "importado";
	public static final String COLUNA_SALDO_CREDITO = "saldo_credito";

	/**
	 * Stored as nullable TEXT in CLIENTE and added by the version 34 upgrade.
	 */
	public static final String COLUNA_LIMITE_CREDITO_CLIENTE = "limite_credito_cliente";
	public static final String COLUNA_DIAS_CONTA_CLIENTE = "dias_conta_cliente";
	public static final String COLUNA_SALDO_CONTA_CLIENTE = "saldo_conta_cliente";

	/**
	 * EMPRESA columns. The table is built either by onCreate or by the version 14 upgrade from the
	 * same string.
	 */
	public static final String COLUNA_ID_EMPRESA = "_id";
	public static final String COLUNA_NOME_FANTASIA_EMPRESA = "nome_fantasia";
	public static final String COLUNA_CNPJ_EMPRESA = "cnpj";
	public static final String COLUNA_IE_EMPRESA = "inscricao_estadual";
	public static final String COLUNA_ENDERECO_EMPRESA = "endereco";
	public static final String COLUNA_BAIRRO_EMPRESA = "bairro";
	public static final String COLUNA_CIDADE_EMPRESA = "cidade";
	public static final String COLUNA_CEP_EMPRESA = "cep";
	public static final String COLUNA_TELEFONE_EMPRESA = "telefone";
	public static final String COLUNA_EMAIL_EMPRESA = "email";

	/**
	 * Nullable PRODUTO column added by the version 13 upgrade.
	 */
	public static final String COLUNA_NOME_ARQUIVO_FOTO = "nome_arquivo_foto";

	/**
	 * Nullable PRODUTO column added by the version 26 upgrade.
	 */
	public static final String COLUNA_NOME_GRUPO = "nome_grupo";

	/**
	 * Queried by consultarTodosCpfs and consultarTodosCnpjs.
	 */
	public static final String TABELA_CLIENTE_FISICO = "CLIENTE_FISICO";
	public static final String TABELA_CLIENTE_JURIDICO = "CLIENTE_JURIDICO";
	/**
	 * CODIGO_BARRAS pairs a product code with a bar code text and has no key, so one product can
	 * hold several codes.
	 */
	public static final String TABELA_CODIGO_BARRAS = "CODIGO_BARRAS";
	public static final String COLUNA_CODIGO_BARRAS = "codigo";
	/**
	 * qtd_codigo_barras is a CONFIGURACAO column, added with default 0 by the version 40 upgrade.
	 */
	public static final String COLUNA_QTD_CODIGO_BARRAS = "qtd_codigo_barras";
	public static final String TABELA_ESTOQUE = "ESTOQUE";

	public static final String TABELA_FORMA_PAGAMENTO = "FORMA_PAGAMENTO";

	public static final String TABELA_CONFIGURACAO = "CONFIGURACAO";

	public static final String TABELA_CLIENTE = "CLIENTE";

	public static final String TABELA_VENDEDOR = "VENDEDOR";

	public static final String TABELA_PRODUTO = "PRODUTO";

	public static final String TABELA_PEDIDO = "PEDIDO";

	public static final String TABELA_LINHA_PEDIDO = "LINHA_PEDIDO";

	public static final String TABELA_ORCAMENTO = "ORCAMENTO";

	public static final String TABELA_LINHA_ORCAMENTO = "LINHA_ORCAMENTO";

	public static final String TABELA_EMPRESA = "EMPRESA";

	/**
	 * This is the current CLIENTE layout, used only for new databases. onUpgrade must lead old
	 * files to the same columns, so a new column goes both into this string and into a new
	 * oldVersion block with a higher DATABASE_VERSION.
	 */
	public static final String CLIENTE_CREATE_TABLE = "CREATE TABLE CLIENTE (_id INTEGER PRIMARY KEY, nome TEXT NOT NULL, cpf_cnpj TEXT NOT NULL, endereco TEXT, bairro TEXT, cidade TEXT, tipo_pessoa INTEGER NOT NULL, fone1 TEXT, fone2 TEXT, fone3 TEXT, email TEXT, situacao TEXT, vendedor_cliente INTEGER NOT NULL, pagto TEXT, limite_credito_cliente TEXT, dias_conta_cliente TEXT, app INTEGER NOT NULL DEFAULT 0, saldo_conta_cliente TEXT);";

	/**
	 * saldo_credito defaults to 0.0, so a seller inserted without it starts with no credit.
	 */
	public static final String VENDEDOR_CREATE_TABLE = "CREATE TABLE VENDEDOR (_id INTEGER PRIMARY KEY, nome TEXT NOT NULL, importado INTEGER NOT NULL, saldo_credito REAL NOT NULL DEFAULT 0.0);";

	/**
	 * Products get a surrogate autoincrement _id next to the text code id_produto. preco1 to
	 * preco9 are nullable because unused price tables stay empty, and the two table-name columns
	 * carry defaults.
	 */
	private static final String PRODUTO_CREATE_TABLE = "CREATE TABLE PRODUTO (_id INTEGER PRIMARY KEY AUTOINCREMENT, id_produto TEXT NOT NULL, descricao TEXT NOT NULL, unidade TEXT NOT NULL, preco1 REAL, preco2 REAL, preco3 REAL, preco4 REAL, preco5 REAL, preco6 REAL, preco7 REAL, preco8 REAL, preco9 REAL, prioridade INTEGER NOT NULL, qtd_estoque REAL NOT NULL, nome_arquivo_foto TEXT, nome_grupo TEXT, nome_tabela_preco1_produto TEXT NOT NULL DEFAULT 'AVISTA', nome_tabela_preco2_produto TEXT NOT NULL DEFAULT 'APRAZO', tpestoque_produto INTEGER NOT NULL);";

	/**
	 * No primary key or uniqueness, so duplicate product/code pairs are accepted.
	 */
	private static final String CODIGO_BARRAS_CREATE_TABLE = "CREATE TABLE CODIGO_BARRAS (id_produto TEXT NOT NULL, codigo TEXT NOT NULL);";

	/**
	 * The sent flags default to 0 and data_entrega to the empty string, so an insert that leaves
	 * them out still meets NOT NULL.
	 */
	public static final String PEDIDO_CREATE_TABLE = "CREATE TABLE PEDIDO (_id INTEGER PRIMARY KEY AUTOINCREMENT, dia_pedido INTEGER NOT NULL, mes_pedido INTEGER NOT NULL, ano_pedido INTEGER NOT NULL, cod_vendedor INTEGER NOT NULL, cod_cliente INTEGER NOT NULL, nome_cliente_pedido TEXT NOT NULL, total_pedido REAL NOT NULL, total_liquido_pedido REAL NOT NULL, forma_pagamento_pedido INTEGER NOT NULL, frete_pedido INTEGER NOT NULL, desconto_pedido REAL NOT NULL, observacao_pedido TEXT, total_itens_pedido REAL NOT NULL, email_enviado INTEGER NOT NULL DEFAULT 0, enviado INTEGER NOT NULL DEFAULT 0, data_entrega TEXT NOT NULL DEFAULT '');";

	/**
	 * The line key is INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns the next rowid
	 * when inserirLinhaPedido omits it. The percentage columns default to 0.0.
	 */
	public static final String LINHA_PEDIDO_CREATE_TABLE = "CREATE TABLE LINHA_PEDIDO (_id INTEGER PRIMARY KEY, cod_pedido INTEGER NOT NULL, cod_produto TEXT NOT NULL, descricao_produto_linha TEXT NOT NULL, qtd_item REAL NOT NULL, preco_item REAL NOT NULL, qtd_troca_item REAL NOT NULL, qtd_bonificacao_item REAL NOT NULL, obs_produto_linha TEXT, desconto_item REAL NOT NULL, percentual_desconto_item REAL NOT NULL DEFAULT 0.0, acrescimo_item REAL NOT NULL, percentual_acrescimo_item REAL NOT NULL DEFAULT 0.0, tabela_preco_item TEXT, lote_produto_linha TEXT, validade_produto_linha TEXT, tamanho_produto_linha TEXT, cor_produto_linha TEXT);";

	/**
	 * Unlike PEDIDO, ORCAMENTO has no freight column, no sent flags and no delivery date.
	 */
	public static final String ORCAMENTO_CREATE_TABLE = "CREATE TABLE ORCAMENTO (_id INTEGER PRIMARY KEY, dia_orcamento INTEGER NOT NULL, mes_orcamento INTEGER NOT NULL, ano_orcamento INTEGER NOT NULL, cod_vendedor_orcamento INTEGER NOT NULL, cod_cliente_orcamento INTEGER NOT NULL, nome_cliente_orcamento TEXT NOT NULL, total_orcamento REAL NOT NULL, total_liquido_orcamento REAL NOT NULL, forma_pagamento_orcamento INTEGER NOT NULL, desconto_orcamento REAL NOT NULL, observacao_orcamento TEXT, total_itens_orcamento REAL NOT NULL);";

	/**
	 * Quote lines use AUTOINCREMENT, so ids of deleted lines are not handed out again.
	 */
	public static final String LINHA_ORCAMENTO_CREATE_TABLE = "CREATE TABLE LINHA_ORCAMENTO (_id INTEGER PRIMARY KEY AUTOINCREMENT, cod_orcamento INTEGER NOT NULL, cod_produto_linha_orcamento TEXT NOT NULL, descricao_produto_linha_orcamento TEXT NOT NULL, qtd_item_linha_orcamento REAL NOT NULL, preco_item_linha_orcamento REAL NOT NULL);";

	/**
	 * Configuration rows have no key. The readers here use the first row (getNumeroProxPedido,
	 * permiteDescontoFlex, getFromTbConfiguracao, retornaNomeTabelasPreco), while getConfigs walks
	 * them all so the last row wins.
	 */
	public static final String CONFIGURACAO_CREATE_TABLE = "CREATE TABLE CONFIGURACAO (forma_transferencia INTEGER NOT NULL, ip_hostname_servidor_ftp TEXT NOT NULL, login_ftp TEXT NOT NULL, senha_ftp TEXT NOT NULL, endereco_integracao_dropbox TEXT NOT NULL, vendedor_aparelho INTEGER NOT NULL, e_sistema_demonstrativo INTEGER NOT NULL, numero_prox_pedido INTEGER NOT NULL, numero_prox_orcamento INTEGER NOT NULL, consulta_estoque INTEGER NOT NULL, hora_ultima_consulta_estoque TEXT NOT NULL, contabiliza_estoque_em_pedido INTEGER NOT NULL, contabiliza_estoque_em_orcamento INTEGER NOT NULL, permite_venda_produto_sem_estoque INTEGER NOT NULL, id_aparelho TEXT NOT NULL, email_admin TEXT NOT NULL, senha_admin TEXT NOT NULL, ordena_clientes_por INTEGER NOT NULL, ordena_produtos_por INTEGER NOT NULL, filtro_persistente_clientes_por_cidade INTEGER NOT NULL, filtro_preferencial_produtos INTEGER NOT NULL, nome_tabela_preco1 TEXT NOT NULL DEFAULT 'AVISTA', nome_tabela_preco2 TEXT NOT NULL DEFAULT 'APRAZO', nome_tabela_preco3 TEXT NOT NULL DEFAULT 'VAREJO', nome_tabela_preco4 TEXT NOT NULL DEFAULT 'PARCELA', nome_tabela_preco5 TEXT, nome_tabela_preco6 TEXT, nome_tabela_preco7 TEXT, nome_tabela_preco8 TEXT, nome_tabela_preco9 TEXT, numero_tabelas_preco_usadas INTEGER NOT NULL DEFAULT 4, permite_mudanca_preco_venda INTEGER NOT NULL DEFAULT 1, permite_diminuir_preco_produto INTEGER NOT NULL DEFAULT 1, permite_enviar_email_pedido INTEGER NOT NULL DEFAULT 0, permite_dar_desconto INTEGER NOT NULL DEFAULT 0, percentual_desconto INTEGER NOT NULL DEFAULT 99, permite_clientes_de_outros_vendedores INTEGER NOT NULL DEFAULT 0, permite_imprimir_pedido INTEGER NOT NULL DEFAULT 1, permite_trocar_forma_pagamento INTEGER NOT NULL DEFAULT 1, macbluetooth TEXT, permite_desconto_item INTEGER NOT NULL DEFAULT 0, permite_desconto_flex INTEGER NOT NULL DEFAULT 0, inicia_qnt_um_item INTEGER NOT NULL DEFAULT 1, qtd_codigo_barras INTEGER NOT NULL DEFAULT 0);";

	public static final String FORMA_PAGAMENTO_CREATE_TABLE = "CREATE TABLE FORMA_PAGAMENTO (_id INTEGER PRIMARY KEY, nome_forma_pagamento TEXT NOT NULL);";

	/**
	 * onCreate and the version 14 upgrade share this string, so an upgraded EMPRESA matches a
	 * fresh one.
	 */
	public static final String EMPRESA_CREATE_TABLE = "CREATE TABLE EMPRESA (_id INTEGER PRIMARY KEY AUTOINCREMENT, cnpj TEXT, inscricao_estadual TEXT, nome_fantasia TEXT NOT NULL, endereco TEXT, bairro TEXT, cidade TEXT, cep TEXT, telefone TEXT, email TEXT);";

	/**
	 * cor_produto_estoque holds a GRADE id. saldoEstoque and atualizarEstoqueProduto convert a
	 * colour description into that id before matching it.
	 */
	public static final String ESTOQUE_CREATE_TABLE = "CREATE TABLE ESTOQUE (_id INTEGER PRIMARY KEY, cod_produto INTEGER NOT NULL, qtd_produto_estoque REAL NOT NULL, lote_produto_estoque TEXT, validade_produto_estoque TEXT, tamanho_produto_estoque TEXT, cor_produto_estoque TEXT);";

	/**
	 * Set by open(). A new helper is created each time open() finds no open handle.
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Writable handle used by every query and write. It is null until open() runs, so calling a
	 * data method first throws a NullPointerException.
	 */
	private SQLiteDatabase mDb;
	/**
	 * Context handed to the helper and to Utils.makeLogString when errors are reported.
	 */
	private final Context context;

	/**
	 * Creates or upgrades the SQLite file when open() first calls getWritableDatabase, and turns
	 * on foreign key enforcement for writable connections.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Passing DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade with the older
			// version stored in the file, or onCreate when the file is new.
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// No CREATE string declares foreign keys, so the order of these statements does not
			// matter. Each step logs at warning level.
			db.execSQL(CLIENTE_CREATE_TABLE);
			Log.w(TAG, "Tabela " + TABELA_CLIENTE + " criada com sucesso!");

			db.execSQL(VENDEDOR_CREATE_TABLE);
			Log.w(TAG, "Tabela " + TABELA_VENDEDOR + " criada com sucesso!");

			db.execSQL(PRODUTO_CREATE_TABLE);
			Log.w(TAG, "Tabela " + TABELA_PRODUTO + " criada com sucesso!");

			db.execSQL(CODIGO_BARRAS_CREATE_TABLE);
			Log.w(TAG, "Tabela " + TABELA_CODIGO_BARRAS + " criada com sucesso!");

			db.execSQL(PEDIDO_CREATE_TABLE);
			Log.w(TAG, "Tabela " + TABELA_PEDIDO + " criada com sucesso!");

			db.execSQL(LINHA_PEDIDO_CREATE_TABLE);
			Log.w(TAG, "Tabela " + TABELA_LINHA_PEDIDO + " criada com sucesso!");

			db.execSQL(ORCAMENTO_CREATE_TABLE);
			Log.w(TAG, "Tabela " + TABELA_ORCAMENTO + " criada com sucesso!");

			db.execSQL(LINHA_ORCAMENTO_CREATE_TABLE);
			Log.w(TAG, "Tabela " + TABELA_LINHA_ORCAMENTO + " criada com sucesso!");

			db.execSQL(CONFIGURACAO_CREATE_TABLE);
			Log.w(TAG, "Tabela " + TABELA_CONFIGURACAO + " criada com sucesso!");

			db.execSQL(FORMA_PAGAMENTO_CREATE_TABLE);
			Log.w(TAG, "Tabela " + TABELA_FORMA_PAGAMENTO + " criada com sucesso!");

			db.execSQL(EMPRESA_CREATE_TABLE);
			Log.w(TAG, "Tabela " + TABELA_EMPRESA + " criada com sucesso!");

			db.execSQL(ESTOQUE_CREATE_TABLE);
			Log.w(TAG, "Tabela " + TABELA_ESTOQUE + " criada com sucesso!");

			db.execSQL(GRADE_CREATE_TABLE);
			Log.w(TAG, "Tabela " + TABELA_GRADE + " criada com sucesso!");

			Log.w(TAG, "DB criado com sucesso!");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each block below runs when the file predates its version, so the blocks apply
			// cumulatively in ascending order. For example, a file at version 38 runs the blocks
			// for 39 through 48 one after another. Versions with no block of their own change
			// nothing.
			Log.w(TAG, "Atualizando o banco de dados da versão " + oldVersion + " para " + newVersion + "...");

			// SQLite refuses to add a NOT NULL column without a default, so every NOT NULL column
			// added in these blocks carries one. Existing rows receive that default.
			if (oldVersion < 7) {
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_ID_APARELHO
						+ " TEXT NOT NULL DEFAULT '';");
			}
			if (oldVersion < 8) {
				db.execSQL("ALTER TABLE " + TABELA_PEDIDO + " ADD " + COLUNA_TOTAL_LIQUIDO_PEDIDO
						+ " REAL NOT NULL DEFAULT 0;");
				db.execSQL("ALTER TABLE " + TABELA_ORCAMENTO + " ADD " + COLUNA_TOTAL_LIQUIDO_ORCAMENTO
						+ " REAL NOT NULL DEFAULT 0;");

				// Existing rows received 0 as their net total. The flag asks
				// atualizaTotaisLiquidos to recompute them from total and discount.
				_precisaAtualizarTotaisLiquidos = true;
			}
			if (oldVersion < 9) {
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_PERMITE_VENDA_PRODUTO_SEM_ESTOQUE
						+ " INTEGER NOT NULL DEFAULT 1;");

				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_EMAIL_ADMIN
						+ " TEXT NOT NULL DEFAULT '';");
				db.execSQL(
						"ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_SENHA_ADMIN + " TEXT NOT NULL DEFAULT 'soften';");

				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_ORDENA_CLIENTES_POR
						+ " INTEGER NOT NULL DEFAULT 1;");
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_ORDENA_PRODUTOS_POR
						+ " INTEGER NOT NULL DEFAULT 1;");
			}

			if (oldVersion < 10) {
				db.execSQL("ALTER TABLE " + TABELA_CLIENTE + " ADD " + COLUNA_CPF_CNPJ_CLIENTE
						+ " TEXT NOT NULL DEFAULT '';");

				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD "
						+ COLUNA_FILTRO_PERSISTENTE_CLIENTES_POR_CIDADE + " INTEGER NOT NULL DEFAULT 1;");

				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_FILTRO_PREFERENCIAL_PRODUTOS
						+ " INTEGER NOT NULL DEFAULT 1;");

				// Existing customers received an empty cpf_cnpj, and the flag signals that it
				// still has to be filled in.
				_precisaPreencherCpfCnpjClientes = true;
			}
			if (oldVersion < 11) {
				// Creates an empty TMP_PRODUTO with the product layout of that version, and only
				// creates it. The flag tells callers the temporary table exists and is still
				// empty.
				db.execSQL("CREATE TABLE TMP_PRODUTO (" + COLUNA_ID_EXIBIR_PRODUTO + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ COLUNA_ID_PRODUTO + " TEXT NOT NULL, "
						+ COLUNA_DESCRICAO_PRODUTO + " TEXT NOT NULL, " + COLUNA_UNIDADE_PRODUTO + " TEXT NOT NULL, "
						+ COLUNA_PRECO1_PRODUTO + " REAL, " + COLUNA_PRECO2_PRODUTO + " REAL, " + COLUNA_PRECO3_PRODUTO
						+ " REAL, " + COLUNA_PRECO4_PRODUTO + " REAL, " + COLUNA_PRECO5_PRODUTO + " REAL, "
						+ COLUNA_PRECO6_PRODUTO + " REAL, " + COLUNA_PRECO7_PRODUTO + " REAL, " + COLUNA_PRECO8_PRODUTO
						+ " REAL, " + COLUNA_PRECO9_PRODUTO + " REAL, " + COLUNA_PRIORIDADE_PRODUTO
						+ " INTEGER NOT NULL, " + COLUNA_QTD_ESTOQUE_PRODUTO + " REAL NOT NULL, "
						+ COLUNA_NOME_TABELA_PRECO1_PRODUTO + " TEXT NOT NULL DEFAULT 'AVISTA', "
						+ COLUNA_NOME_TABELA_PRECO2_PRODUTO + " TEXT NOT NULL DEFAULT 'APRAZO'" + ");");
				_precisaAtualizarTabelaProduto = true;

				// Creates TMP_PEDIDO in the same way, with the order layout of that version, and
				// raises its own flag.
				db.execSQL("CREATE TABLE TMP_PEDIDO (" + COLUNA_ID_PEDIDO + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ COLUNA_DATA_PEDIDO_DIA + " INTEGER NOT NULL, " + COLUNA_DATA_PEDIDO_MES + " INTEGER NOT NULL, "
						+ COLUNA_DATA_PEDIDO_ANO + " INTEGER NOT NULL, " + COLUNA_ID_VENDEDOR_PEDIDO + " INTEGER NOT NULL, "
						+ COLUNA_ID_CLIENTE_PEDIDO + " INTEGER NOT NULL, " + COLUNA_NOME_CLIENTE_PEDIDO + " TEXT NOT NULL, "
						+ COLUNA_TOTAL_PEDIDO + " REAL NOT NULL, " + COLUNA_TOTAL_LIQUIDO_PEDIDO + " REAL NOT NULL, "
						+ COLUNA_FORMA_PAGAMENTO_PEDIDO + " INTEGER NOT NULL, " + COLUNA_FRETE_PEDIDO + " INTEGER NOT NULL, "
						+ COLUNA_DESCONTO_PEDIDO + " REAL NOT NULL, " + COLUNA_OBSERVACAO_PEDIDO + " TEXT);");
				_precisaAtualizarTabelaPedido = true;

				// Campos que definem os nomes das tabelas de preços
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_NOME_TABELA_PRECO1 + " TEXT NOT NULL DEFAULT 'AVISTA';");
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_NOME_TABELA_PRECO2 + " TEXT NOT NULL DEFAULT 'APRAZO';");
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_NOME_TABELA_PRECO3 + " TEXT NOT NULL DEFAULT 'VAREJO';");
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_NOME_TABELA_PRECO4 + " TEXT NOT NULL DEFAULT 'PARCELA';");
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_NOME_TABELA_PRECO5 + " TEXT;");
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_NOME_TABELA_PRECO6 + " TEXT;");
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_NOME_TABELA_PRECO7 + " TEXT;");
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_NOME_TABELA_PRECO8 + " TEXT;");
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_NOME_TABELA_PRECO9 + " TEXT;");
				// Four names come with defaults, so the count of tables in use starts at 4.
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_NUMERO_TABELAS_PRECO_USADAS + " INTEGER NOT NULL DEFAULT 4;");
			}
			if (oldVersion < 12) {
				// Totals start at 0.0, and the flag lets atualizaQuantidadeItensVendas recompute
				// them from the lines.
				db.execSQL("ALTER TABLE " + TABELA_PEDIDO + " ADD " + COLUNA_TOTAL_ITENS_PEDIDO + " REAL NOT NULL DEFAULT 0.0;");
				db.execSQL("ALTER TABLE " + TABELA_ORCAMENTO + " ADD " + COLUNA_TOTAL_ITENS_ORCAMENTO + " REAL NOT NULL DEFAULT 0.0;");
				_precisaAtualizarQuantidadeItensTabelasPedidoOrcamento = true;

				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_PERMITE_MUDANCA_PRECO_VENDA
						+ " INTEGER NOT NULL DEFAULT 1;");
			}
			if (oldVersion < 13) {
				db.execSQL("ALTER TABLE " + TABELA_PRODUTO + " ADD " + COLUNA_NOME_ARQUIVO_FOTO + " TEXT;");
			}
			if (oldVersion < 14) {
				// Reuses EMPRESA_CREATE_TABLE, so the upgraded table matches a freshly created
				// one.
				db.execSQL(EMPRESA_CREATE_TABLE);
				db.execSQL("ALTER TABLE " + TABELA_CLIENTE + " ADD " + COLUNA_EMAIL_CLIENTE + " TEXT;");
			}
			if (oldVersion < 15) {
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_PERMITE_ENVIAR_EMAIL
						+ " INTEGER NOT NULL DEFAULT 0;");
			}
			if (oldVersion < 16) {
				db.execSQL("ALTER TABLE " + TABELA_PEDIDO + " ADD " + COLUNA_EMAIL_ENVIADO + " INTEGER NOT NULL DEFAULT 0;");
			}
			if (oldVersion < 17) {
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_PERMITE_DAR_DESCONTO
						+ " INTEGER NOT NULL DEFAULT 0;");
			}
			if (oldVersion < 18) {
				db.execSQL("ALTER TABLE " + TABELA_CLIENTE + " ADD " + COLUNA_SITUACAO_CLIENTE + " TEXT;");
			}
			if (oldVersion < 19) {
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_PERCENTUAL_DESCONTO
						+ " INTEGER NOT NULL DEFAULT 99;");
			}
			if (oldVersion < 20) {
				db.execSQL("ALTER TABLE " + TABELA_CLIENTE + " ADD " + COLUNA_NUMERO_VENDEDOR_CLIENTE + " INTEGER;");
			}
			if (oldVersion < 21) {
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_PERMITE_CLIENTE_DE_OUTROS_VENDEDORES
						+ " INTEGER NOT NULL DEFAULT 1;");
			}
			if (oldVersion < 23) {
				db.execSQL("ALTER TABLE " + TABELA_LINHA_PEDIDO + " ADD " + COLUNA_OBS_ITEM_LINHA + " TEXT;");
			}
			if (oldVersion < 24) {
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_PERMITE_IMPRIMIR_PEDIDO
						+ " INTEGER NOT NULL DEFAULT 0;");
			}
			if (oldVersion < 25) {
				db.execSQL("ALTER TABLE " + TABELA_CLIENTE + " ADD " + COLUNA_FORMA_PAGTO_CLIENTE + " TEXT;");

				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_PERMITE_TROCAR_FORMA_PAGAMENTO
						+ " INTEGER NOT NULL DEFAULT 0;");
			}

			if (oldVersion < 26) {
				db.execSQL("ALTER TABLE " + TABELA_PRODUTO + " ADD " + COLUNA_NOME_GRUPO + " TEXT;");
			}

			if (oldVersion < 33) {
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_MACBLUETOOTH + " TEXT;");
			}
			if (oldVersion < 34) {
				db.execSQL("ALTER TABLE " + TABELA_CLIENTE + " ADD " + COLUNA_LIMITE_CREDITO_CLIENTE + " TEXT;");
				db.execSQL("ALTER TABLE " + TABELA_CLIENTE + " ADD " + COLUNA_DIAS_CONTA_CLIENTE + " TEXT;");
				db.execSQL("ALTER TABLE " + TABELA_CLIENTE + " ADD " + COLUNA_SALDO_CONTA_CLIENTE + " TEXT;");
			}

			if (oldVersion < 35) {
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_PERMITE_DESCONTO_ITEM
						+ " INTEGER NOT NULL DEFAULT 0;");
				db.execSQL("ALTER TABLE " + TABELA_LINHA_PEDIDO + " ADD " + COLUNA_DESCONTO_ITEM_LINHA
						+ " REAL NOT NULL DEFAULT 0.0;");
			}
			// limpa o login FTP 'Anonymous'
			if (oldVersion < 36) {
				db.execSQL("UPDATE " + TABELA_CONFIGURACAO + " SET  " + COLUNA_LOGIN_FTP + " = '' WHERE "
						+ COLUNA_LOGIN_FTP + " = 'Anonymous';");
			}
			if (oldVersion < 37) {
				db.execSQL(
						"ALTER TABLE " + TABELA_LINHA_PEDIDO + " ADD " + COLUNA_TABELA_PRECO_ITEM_LINHA + " TEXT;");
			}
			if (oldVersion < 38) {
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_INICIA_QNT_UM_ITEM
						+ " INTEGER NOT NULL DEFAULT 1;");
			}
			if (oldVersion < 39) {
				// ESTOQUE arrives together with the variant columns on LINHA_PEDIDO and
				// tpestoque_produto. That type starts at 0 for existing products, meaning one
				// stock row per product.
				db.execSQL(ESTOQUE_CREATE_TABLE);
				db.execSQL("ALTER TABLE " + TABELA_LINHA_PEDIDO + " ADD " + COLUNA_LOTE_ITEM_LINHA + " TEXT;");
				db.execSQL(
						"ALTER TABLE " + TABELA_LINHA_PEDIDO + " ADD " + COLUNA_VALIDADE_ITEM_LINHA + " TEXT;");
				db.execSQL("ALTER TABLE " + TABELA_LINHA_PEDIDO + " ADD " + COLUNA_TAMANHO_ITEM_LINHA + " TEXT;");
				db.execSQL("ALTER TABLE " + TABELA_LINHA_PEDIDO + " ADD " + COLUNA_COR_ITEM_LINHA + " TEXT;");
				db.execSQL("ALTER TABLE " + TABELA_PRODUTO + " ADD " + COLUNA_TPESTOQUE_PRODUTO + " INTEGER NOT NULL DEFAULT 0;");
			}
			if (oldVersion < 40) {
				// CODIGO_BARRAS comes from its shared creation string, as GRADE does in the next
				// block.
				db.execSQL(CODIGO_BARRAS_CREATE_TABLE);
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_QTD_CODIGO_BARRAS + " INTEGER NOT NULL DEFAULT 0");
			}

			if (oldVersion < 41) {
				db.execSQL(GRADE_CREATE_TABLE);
			}

			if (oldVersion < 42) {
				db.execSQL("ALTER TABLE " + TABELA_LINHA_PEDIDO + " ADD " + COLUNA_PERCENTUAL_DESCONTO_ITEM_LINHA + " REAL NOT NULL DEFAULT 0.0;");
			}
			if (oldVersion < 43) {
				db.execSQL("ALTER TABLE " + TABELA_LINHA_PEDIDO + " ADD " + COLUNA_ACRESCIMO_ITEM_LINHA + " REAL NOT NULL DEFAULT 0.0;");
				db.execSQL("ALTER TABLE " + TABELA_LINHA_PEDIDO + " ADD " + COLUNA_PERCENTUAL_ACRESCIMO_ITEM_LINHA + " REAL NOT NULL DEFAULT 0.0;");
			}
			if (oldVersion < 44) {
				db.execSQL("ALTER TABLE " + TABELA_PEDIDO + " ADD " + COLUNA_DATA_ENTREGA + " TEXT NOT NULL DEFAULT '';");
			}
			if (oldVersion < 45) {
				db.execSQL("ALTER TABLE " + TABELA_CLIENTE + " ADD " + COLUNA_CRIADO_NO_APP + " INTEGER NOT NULL DEFAULT 0;");
			}
			if (oldVersion < 46) {
				db.execSQL("ALTER TABLE " + TABELA_VENDEDOR + " ADD " + COLUNA_SALDO_CREDITO + " REAL NOT NULL DEFAULT 0.0;");
			}
			if (oldVersion < 47) {
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_PERMITE_DESCONTO_FLEX
						+ " INTEGER NOT NULL DEFAULT 0;");
				db.execSQL("ALTER TABLE " + TABELA_PEDIDO + " ADD " + COLUNA_ENVIADO + " INTEGER NOT NULL DEFAULT 0;");
			}
			if (oldVersion < 48) {
				db.execSQL("ALTER TABLE " + TABELA_CONFIGURACAO + " ADD " + COLUNA_PERMITE_DIMINUIR_PRECO_PRODUTO
						+ " INTEGER NOT NULL DEFAULT 1;");
			}

			Log.w(TAG, "Banco de dados atualizado com sucesso!");
		}
	}

	/**
	 * Construtor
	 * 
	 * @param ctx
	 */
	public DbAdapter(Context ctx) {
		// Only stores the context. open() must be called before any database method.
		this.context = ctx;
	}

	/**
	 * Abre o banco de dados
	 * 
	 * @return this
	 * @throws SQLException
	 *             se o banco de dados não pode ser aberto ou criado
	 */
	public DbAdapter open() throws SQLException {

		// Reuses the handle while it is open, so repeated calls do no work. On first use, or after
		// close(), a new helper is built, and getWritableDatabase may run onCreate or onUpgrade;
		// that is when the static upgrade flags get set.
		if (mDb == null || !mDb.isOpen()) {
			mDbHelper = new DatabaseHelper(context);
			mDb = mDbHelper.getWritableDatabase();
		}
		return this;
	}

	/**
	 * Fecha o banco de dados
	 */
	public void close() {
		// Requires a prior open(), since mDbHelper and mDb are both null before it.
		mDbHelper.close();
		mDb.close();
	}

	public boolean isOpen() {
		// Throws a NullPointerException if open() was never called. inserir relies on this check
		// to reopen a closed handle.
		return mDb.isOpen();
	}

	/**
	 * Dumps orders, order lines, quotes, quote lines and sellers as plain text. Each section has a
	 * title line, a header line and one line per row, with values separated by comma and space.
	 * Values are appended as read without quoting, so a NULL text column appears as the word null.
	 * Example order row: 5, 3, 2, 24, 1, 10, CLIENTE X, 100.0, 90.0, 2, 0, 10.0, null, 4.0, 0.
	 */
	public String geraBkp() {
		String resultado;

		// Headers are sorted by their own key and line cursors by the parent id, so the lines of
		// one order or quote come out together.
		Cursor cursorPedidos = mDb.query(TABELA_PEDIDO, null, null, null, null, null, COLUNA_ID_PEDIDO);
		Cursor cursorLinhasPedidos = mDb.query(TABELA_LINHA_PEDIDO, null, null, null, null, null,
				COLUNA_ID_PEDIDO_LINHA);
		Cursor cursorVendas = mDb.query(TABELA_ORCAMENTO, null, null, null, null, null, COLUNA_ID_ORCAMENTO);
		Cursor cursorLinhasVendas = mDb.query(TABELA_LINHA_ORCAMENTO, null, null, null, null, null,
				COLUNA_ID_ORCAMENTO_LINHA);
		Cursor cursorVendedores = mDb.query(TABELA_VENDEDOR, null, null, null, null, null, COLUNA_ID_VENDEDOR);
		int id_venda;
		int dia;
		int mes;
		int ano;
		int id_vendedor;
		int id_cliente;
		String nome_cliente;
		double total_venda;
		double total_liquido;
		double total_itens;
		long cod_forma_pagamento;
		long frete;
		double desconto;
		String observacao;
		int emailEnviado;

		StringBuilder builder = new StringBuilder();
		builder.append("PEDIDOS \n");
		builder.append("ID_PEDIDO, DATA_PEDIDO_DIA, DATA_PEDIDO_MES, DATA_PEDIDO_ANO, ID_VENDEDOR_PEDIDO, ID_CLIENTE_PEDIDO, NOME_CLIENTE_PEDIDO, TOTAL_PEDIDO, TOTAL_LIQUIDO_PEDIDO, FORMA_PAGAMENTO_PEDIDO, FRETE_PEDIDO, DESCONTO_PEDIDO, OBSERVACAO_PEDIDO, TOTAL_ITENS_PEDIDO, EMAIL_ENVIADO \n");

		// The getCount guard only skips the loop. Titles and headers are written regardless, so an
		// empty database still yields all five section titles.
		if (cursorPedidos != null && cursorPedidos.getCount() > 0) {
			while (cursorPedidos.moveToNext()) {
				id_venda = cursorPedidos.getInt(cursorPedidos.getColumnIndexOrThrow(COLUNA_ID_PEDIDO));
				dia = cursorPedidos.getInt(cursorPedidos.getColumnIndexOrThrow(COLUNA_DATA_PEDIDO_DIA));
				mes = cursorPedidos.getInt(cursorPedidos.getColumnIndexOrThrow(COLUNA_DATA_PEDIDO_MES));
				ano = cursorPedidos.getInt(cursorPedidos.getColumnIndexOrThrow(COLUNA_DATA_PEDIDO_ANO));
				id_vendedor = cursorPedidos.getInt(cursorPedidos.getColumnIndexOrThrow(COLUNA_ID_VENDEDOR_PEDIDO));
				id_cliente = cursorPedidos.getInt(cursorPedidos.getColumnIndexOrThrow(COLUNA_ID_CLIENTE_PEDIDO));
				nome_cliente = cursorPedidos
						.getString(cursorPedidos.getColumnIndexOrThrow(COLUNA_NOME_CLIENTE_PEDIDO));
				total_venda = cursorPedidos.getDouble(cursorPedidos.getColumnIndexOrThrow(COLUNA_TOTAL_PEDIDO));
				total_liquido = cursorPedidos
						.getDouble(cursorPedidos.getColumnIndexOrThrow(COLUNA_TOTAL_LIQUIDO_PEDIDO));
				// Payment and freight are read as int and widened to long. They print the same as
				// the stored integer.
				cod_forma_pagamento = cursorPedidos
						.getInt(cursorPedidos.getColumnIndexOrThrow(COLUNA_FORMA_PAGAMENTO_PEDIDO));
				frete = cursorPedidos.getInt(cursorPedidos.getColumnIndexOrThrow(COLUNA_FRETE_PEDIDO));
				desconto = cursorPedidos.getDouble(cursorPedidos.getColumnIndexOrThrow(COLUNA_DESCONTO_PEDIDO));
				observacao = cursorPedidos
						.getString(cursorPedidos.getColumnIndexOrThrow(COLUNA_OBSERVACAO_PEDIDO));
				total_itens = cursorPedidos
						.getDouble(cursorPedidos.getColumnIndexOrThrow(COLUNA_TOTAL_ITENS_PEDIDO));
				emailEnviado = cursorPedidos
						.getInt(cursorPedidos.getColumnIndexOrThrow(COLUNA_EMAIL_ENVIADO));

				builder.append(id_venda);
				builder.append(", ");
				builder.append(dia);
				builder.append(", ");
				builder.append(mes);
				builder.append(", ");
				builder.append(ano);
				builder.append(", ");
				builder.append(id_vendedor);
				builder.append(", ");
				builder.append(id_cliente);
				builder.append(", ");
				builder.append(nome_cliente);
				builder.append(", ");
				builder.append(total_venda);
				builder.append(", ");
				builder.append(total_liquido);
				builder.append(", ");
				builder.append(cod_forma_pagamento);
				builder.append(", ");
				builder.append(frete);
				builder.append(", ");
				builder.append(desconto);
				builder.append(", ");
				builder.append(observacao);
				builder.append(", ");
				builder.append(total_itens);
				builder.append(", ");
				builder.append(emailEnviado);
				builder.append(" \n");
			}
		}

		builder.append("LINHA_PEDIDOS \n");
		builder.append(
				"ID_LINHA, ID_PEDIDO_LINHA, ID_PRODUTO_LINHA, DESCRICAO_PRODUTO_LINHA, QTD_ITEM_LINHA, PRECO_ITEM_LINHA, QTD_TROCA_ITEM_LINHA, QTD_BONIFICACAO_ITEM_LINHA, OBS_ITEM_LINHA, DESCONTO_ITEM_LINHA, TABELA_PRECO_ITEM_LINHA, LOTE_ITEM_LINHA, VALIDADE_ITEM_LINHA, TAMANHO_ITEM_LINHA, COR_ITEM_LINHA \n");

		int id_linha;
		int id_venda_linha;
		String id_produto;
		String descricao;
		double qtd_item;
		double preco_item;
		double qtd_troca;
		double qtd_bonificacao;
		String obs_item;
		double descItem;
		String tabela_preco_item;
		String lote;
		String validade;
		String tamanho;
		String cor;

		if (cursorLinhasPedidos != null && cursorLinhasPedidos.getCount() > 0) {
			while (cursorLinhasPedidos.moveToNext()) {
				id_linha = cursorLinhasPedidos.getInt(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_ID_LINHA));
				id_venda_linha = cursorLinhasPedidos
						.getInt(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_ID_PEDIDO_LINHA));
				id_produto = cursorLinhasPedidos
						.getString(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_ID_PRODUTO_LINHA));
				descricao = cursorLinhasPedidos
						.getString(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_DESCRICAO_PRODUTO_LINHA));
				qtd_item = cursorLinhasPedidos.getDouble(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_QTD_ITEM_LINHA));
				preco_item = cursorLinhasPedidos
						.getDouble(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_PRECO_ITEM_LINHA));
				qtd_troca = cursorLinhasPedidos
						.getDouble(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_QTD_TROCA_ITEM_LINHA));
				qtd_bonificacao = cursorLinhasPedidos
						.getDouble(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_QTD_BONIFICACAO_ITEM_LINHA));
				obs_item = cursorLinhasPedidos
						.getString(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_OBS_ITEM_LINHA));
				descItem = cursorLinhasPedidos
						.getDouble(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_DESCONTO_ITEM_LINHA));
				tabela_preco_item = cursorLinhasPedidos
						.getString(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_TABELA_PRECO_ITEM_LINHA));
				lote = cursorLinhasPedidos
						.getString(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_LOTE_ITEM_LINHA));
				validade = cursorLinhasPedidos
						.getString(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_VALIDADE_ITEM_LINHA));
				tamanho = cursorLinhasPedidos
						.getString(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_TAMANHO_ITEM_LINHA));
				cor = cursorLinhasPedidos
						.getString(cursorLinhasPedidos.getColumnIndexOrThrow(COLUNA_COR_ITEM_LINHA));

				builder.append(id_linha);
				builder.append(", ");
				builder.append(id_venda_linha);
				builder.append(", ");
				builder.append(id_produto);
				builder.append(", ");
				builder.append(descricao);
				builder.append(", ");
				builder.append(qtd_item);
				builder.append(", ");
				builder.append(preco_item);
				builder.append(", ");
				builder.append(qtd_troca);
				builder.append(", ");
				builder.append(qtd_bonificacao);
				builder.append(", ");
				builder.append(obs_item);
				builder.append(", ");
				builder.append(descItem);
				builder.append(", ");
				builder.append(tabela_preco_item);
				builder.append(", ");
				builder.append(lote);
				builder.append(", ");
				builder.append(validade);
				builder.append(", ");
				builder.append(tamanho);
				builder.append(", ");
				builder.append(cor);
				builder.append(" \n");
			}
		}

		// Quote rows reuse the order variables. This section has no freight or email column.
		builder.append("ORCAMENTOS \n");
		builder.append(
				"ID_ORCAMENTO, DATA_ORCAMENTO_DIA, DATA_ORCAMENTO_MES, DATA_ORCAMENTO_ANO, ID_VENDEDOR_ORCAMENTO, ID_CLIENTE_ORCAMENTO, NOME_CLIENTE_ORCAMENTO, TOTAL_ORCAMENTO, TOTAL_LIQUIDO_ORCAMENTO, FORMA_PAGAMENTO_ORCAMENTO, DESCONTO_ORCAMENTO, OBSERVACAO_ORCAMENTO, TOTAL_ITENS_ORCAMENTO \n");
		if (cursorVendas != null && cursorVendas.getCount() > 0) {
			while (cursorVendas.moveToNext()) {
				id_venda = cursorVendas.getInt(cursorVendas.getColumnIndexOrThrow(COLUNA_ID_ORCAMENTO));
				dia = cursorVendas.getInt(cursorVendas.getColumnIndexOrThrow(COLUNA_DATA_ORCAMENTO_DIA));
				mes = cursorVendas.getInt(cursorVendas.getColumnIndexOrThrow(COLUNA_DATA_ORCAMENTO_MES));
				ano = cursorVendas.getInt(cursorVendas.getColumnIndexOrThrow(COLUNA_DATA_ORCAMENTO_ANO));
				id_vendedor = cursorVendas.getInt(cursorVendas.getColumnIndexOrThrow(COLUNA_ID_VENDEDOR_ORCAMENTO));
				id_cliente = cursorVendas.getInt(cursorVendas.getColumnIndexOrThrow(COLUNA_ID_CLIENTE_ORCAMENTO));
				nome_cliente = cursorVendas
						.getString(cursorVendas.getColumnIndexOrThrow(COLUNA_NOME_CLIENTE_ORCAMENTO));
				total_venda = cursorVendas.getDouble(cursorVendas.getColumnIndexOrThrow(COLUNA_TOTAL_ORCAMENTO));
				total_liquido = cursorVendas
						.getDouble(cursorVendas.getColumnIndexOrThrow(COLUNA_TOTAL_LIQUIDO_ORCAMENTO));
				cod_forma_pagamento = cursorVendas
						.getInt(cursorVendas.getColumnIndexOrThrow(COLUNA_FORMA_PAGAMENTO_ORCAMENTO));
				desconto = cursorVendas.getDouble(cursorVendas.getColumnIndexOrThrow(COLUNA_DESCONTO_ORCAMENTO));
				observacao = cursorVendas
						.getString(cursorVendas.getColumnIndexOrThrow(COLUNA_OBSERVACAO_ORCAMENTO));
				total_itens = cursorVendas
						.getDouble(cursorVendas.getColumnIndexOrThrow(COLUNA_TOTAL_ITENS_ORCAMENTO));

				builder.append(id_venda);
				builder.append(", ");
				builder.append(dia);
				builder.append(", ");
				builder.append(mes);
				builder.append(", ");
				builder.append(ano);
				builder.append(", ");
				builder.append(id_vendedor);
				builder.append(", ");
				builder.append(id_cliente);
				builder.append(", ");
				builder.append(nome_cliente);
				builder.append(", ");
				builder.append(total_venda);
				builder.append(", ");
				builder.append(total_liquido);
				builder.append(", ");
				builder.append(cod_forma_pagamento);
				builder.append(", ");
				builder.append(desconto);
				builder.append(", ");
				builder.append(observacao);
				builder.append(", ");
				builder.append(total_itens);
				builder.append(" \n");
			}
		}

		builder.append("LINHA_ORCAMENTOS \n");
		builder.append(
				"ID_LINHA_EX_ORCAMENTO, ID_ORCAMENTO_LINHA, ID_PRODUTO_LINHA_ORCAMENTO, DESCRICAO_PRODUTO_LINHA_ORCAMENTO, QTD_ITEM_LINHA_ORCAMENTO, PRECO_ITEM_LINHA_ORCAMENTO \n");
		if (cursorLinhasVendas != null && cursorLinhasVendas.getCount() > 0) {
			while (cursorLinhasVendas.moveToNext()) {
				// The quote line id is read through COLUNA_ID_LINHA, which is the same "_id" name
				// that LINHA_ORCAMENTO uses.
				id_linha = cursorLinhasVendas.getInt(cursorLinhasVendas.getColumnIndexOrThrow(COLUNA_ID_LINHA));
				id_venda_linha = cursorLinhasVendas
						.getInt(cursorLinhasVendas.getColumnIndexOrThrow(COLUNA_ID_ORCAMENTO_LINHA));
				id_produto = cursorLinhasVendas
						.getString(cursorLinhasVendas.getColumnIndexOrThrow(COLUNA_ID_PRODUTO_LINHA_ORCAMENTO));
				descricao = cursorLinhasVendas.getString(
						cursorLinhasVendas.getColumnIndexOrThrow(COLUNA_DESCRICAO_PRODUTO_LINHA_ORCAMENTO));
				qtd_item = cursorLinhasVendas
						.getDouble(cursorLinhasVendas.getColumnIndexOrThrow(COLUNA_QTD_ITEM_LINHA_ORCAMENTO));
				preco_item = cursorLinhasVendas
						.getDouble(cursorLinhasVendas.getColumnIndexOrThrow(COLUNA_PRECO_ITEM_LINHA_ORCAMENTO));

				builder.append(id_linha);
				builder.append(", ");
				builder.append(id_venda_linha);
				builder.append(", ");
				builder.append(id_produto);
				builder.append(", ");
				builder.append(descricao);
				builder.append(", ");
				builder.append(qtd_item);
				builder.append(", ");
				builder.append(preco_item);
				builder.append(" \n");
			}
		}

		// The seller section writes id, name and the importado flag. The credit balance is
		// exported separately by getVendedoresToExport.
		builder.append("VENDEDORES \n");
		builder.append("ID_VENDEDOR, NOME_VENDEDOR, IMPORTADO_VENDEDOR \n");
		if (cursorVendedores != null && cursorVendedores.getCount() > 0) {
			while (cursorVendedores.moveToNext()) {
				id_vendedor = cursorVendedores.getInt(cursorVendedores.getColumnIndexOrThrow(COLUNA_ID_VENDEDOR));
				// nome_cliente is reused here to hold the seller's name.
				nome_cliente = cursorVendedores.getString(cursorVendedores.getColumnIndexOrThrow(COLUNA_NOME_VENDEDOR));
				int importado = cursorVendedores.getInt(cursorVendedores.getColumnIndexOrThrow(COLUNA_IMPORTADO_VENDEDOR));

				builder.append(id_vendedor);
				builder.append(", ");
				builder.append(nome_cliente);
				builder.append(", ");
				builder.append(importado);
				builder.append(" \n");
			}
		}

		resultado = builder.toString();
		return resultado;
	}

	/**
	 * Reopens the database when the handle was closed, then inserts. Returns the new rowid, or -1
	 * when SQLite rejects the row or an exception is caught and reported.
	 */
	public long inserir(String tabela, ContentValues values) {
		if (!isOpen())
			open();

		long resultado = -1;
		try {
			resultado = mDb.insert(tabela, null, values);
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}
		return resultado;
	}

	/**
	 * Upserts using one raw where clause with no arguments. A probe for _id decides between
	 * atualizar, which returns the number of changed rows, and inserir, which returns the new
	 * rowid. Example: where "_id = 7" with customer 7 present returns 1. With it absent, the
	 * method returns the rowid of the insert, 7 if values carries _id 7. A failed probe comes back
	 * from consultar as null, which also leads to an insert.
	 */
	public long inserirOuAtualizar(String tabela, ContentValues values, String where) {
		long resultado = -1;
		try {
			Cursor registro = consultar(tabela, new String[] { COLUNA_ID_CLIENTE }, where, null, null, null, null);
			if (registro != null && registro.getCount() > 0) {
				registro.moveToFirst();
				resultado = atualizar(tabela, values, where, null);
			} else {
				resultado = inserir(tabela, values);
			}
			if (registro != null) registro.close();
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}
		return resultado;
	}

	/**
	 * Thin wrapper over SQLiteDatabase.query that reports exceptions and returns null instead of
	 * throwing. A non-empty cursor is returned already on its first row, so callers can read it at
	 * once; loops must read before their first moveToNext or they skip that row. The caller owns
	 * and closes the cursor.
	 */
	public Cursor consultar(String tabela, String[] colunas, String where, String[] whereArgs, String groupBy,
			String having, String orderBy) {
		Cursor mCursor = null;
		try {
			mCursor = mDb.query(tabela, colunas, where, whereArgs, groupBy, having, orderBy);

		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}

		if (mCursor != null && mCursor.getCount() > 0)
			mCursor.moveToFirst();

		return mCursor;
	}

	/**
	 * Returns the highest customer _id as text, or an empty string when there is no customer or the
	 * query fails.
	 */
	public String consultarUltimoClienteID() {
		// LIMIT 1 is appended through the orderBy argument, so SQLite sorts the ids in descending
		// order and keeps only the top one. Example: ids 3, 7 and 12 give "12".
		Cursor mCursor = consultar(TABELA_CLIENTE, new String[] { COLUNA_ID_CLIENTE }, null, null, null, null,
				COLUNA_ID_CLIENTE + " DESC limit 1 ");
		if (mCursor != null) {
			try {
				return mCursor.moveToFirst() ? mCursor.getString(mCursor.getColumnIndexOrThrow(COLUNA_ID_CLIENTE)) : "";
			} finally {
				mCursor.close();
			}
		}

		return "";
	}

	/**
	 * Returns the number of rows changed, or 0 when the update throws. A 0 therefore also covers
	 * the case where no row matched.
	 */
	public int atualizar(String tabela, ContentValues values, String where, String[] whereArgs) {
		int resultado = 0;
		try {
			resultado = mDb.update(tabela, values, where, whereArgs);
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}
		return resultado;
	}

	/**
	 * Reads the next order number from the first CONFIGURACAO row, or 0 when the table is empty or
	 * the query fails. It only reads the counter and does not advance it.
	 */
	public long getNumeroProxPedido() {
		long numeroPedido = 0;
		try {
			Cursor registro = mDb.query(TABELA_CONFIGURACAO, new String[] { COLUNA_NUMERO_PROX_PEDIDO }, null, null,
					null, null, null);
			if (registro != null && registro.getCount() > 0) {
				registro.moveToFirst();
				numeroPedido = registro.getLong(registro.getColumnIndexOrThrow(COLUNA_NUMERO_PROX_PEDIDO));
			}
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}
		return numeroPedido;
	}

	/**
	 * remove dados de acordo com as condições fornecidas
	 * 
	 * @param where
	 * @param whereArgs
	 * @return número de registros removidos
	 */
	public int remover(String tabela, String where, String[] whereArgs) {
		int resultado = 0;
		try {
			// Logs a warning before the whole customer table is emptied. The test compares
			// references, so the warning fires only when callers pass the TABELA_CLIENTE constant
			// itself.
			if (tabela == TABELA_CLIENTE && where == null)
				Log.w(TAG, "Clientes sendo removidos.");

			// delete returns the number of rows removed. A null where clause removes every row of
			// the table.
			resultado = mDb.delete(tabela, where, whereArgs);
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}
		return resultado;
	}

	/**
	 * Adds qtd_vendida, sign included, to the product total in PRODUTO and to the matching ESTOQUE
	 * row. The result starts as whether exactly one PRODUTO row changed. For stock types 0, 12, 8
	 * and 4 it is then replaced by the ESTOQUE outcome, while other types keep the PRODUTO result
	 * and leave ESTOQUE alone. It returns false at once when the product code is unknown or its
	 * lookup fails.
	 */
	public boolean atualizarEstoqueProduto(String codigo, double qtd_vendida, String lote, String validade, String tamanho,
			String cor) {
		boolean resultado = false;
		ContentValues initialValues = new ContentValues();

		// A scratch Produto that only carries the current quantity and the stock type between the
		// steps below.
		Produto prod = new Produto();
		prod.setId(codigo);

		try {
			Cursor resultados = consultar(TABELA_PRODUTO, null, COLUNA_ID_PRODUTO + "=?",
					new String[] { String.valueOf(codigo) }, null, null, null);
			if (resultados != null && resultados.getCount() > 0) {
				resultados.moveToFirst();
				prod.setQtdEstoque(
						resultados.getDouble(resultados.getColumnIndexOrThrow(COLUNA_QTD_ESTOQUE_PRODUTO)));
				prod.setTpEstoque(resultados.getInt(resultados.getColumnIndexOrThrow(COLUNA_TPESTOQUE_PRODUTO)));
			} else
				return false;
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
			return false;
		}

		// Example: qtd_estoque 10 with qtd_vendida -2 writes 8, and 10 with 3 writes 13.
		double novoEstoqueProduto = prod.getQtdEstoque() + qtd_vendida;

		initialValues.put(COLUNA_QTD_ESTOQUE_PRODUTO, novoEstoqueProduto);

		try {
			resultado = atualizar(TABELA_PRODUTO, initialValues, COLUNA_ID_PRODUTO + " = ?",
					new String[] { String.valueOf(codigo) }) == 1;
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}

		ContentValues initialValues2 = new ContentValues();
		double novoEstoque = 0;

		try {
			// Reads the current quantity of the variant row chosen by the stock type, or 0 when no
			// row matches. An update aimed at a missing row then changes nothing.
			novoEstoque = saldoEstoque(codigo, prod.getTpEstoque(), lote, validade, tamanho, cor);
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}

		// Example: a variant holding 5 units with qtd_vendida -1 is written as 4.
		initialValues2.put(COLUNA_QTD_PRODUTO_ESTOQUE, novoEstoque + qtd_vendida);

		// tipo de estoque 0: sem controle por lote, validade, tamanho ou cor
		if (prod.getTpEstoque() == 0) {
			// The result is true only when exactly one ESTOQUE row of the product was updated.
			resultado = atualizar(TABELA_ESTOQUE, initialValues2,
					COLUNA_ID_PRODUTO_ESTOQUE + " = ? ", new String[] { String.valueOf(codigo) }) == 1;
		}

		if (prod.getTpEstoque() > 0) {
			try {
				boolean estoqueAtualizado = false;
				// 12: lote, 8: lote e validade, 4: tamanho e cor
				switch (prod.getTpEstoque()) {

				case 12:
					// Lote-only matching: the row with this product and this lote.
					if (atualizar(TABELA_ESTOQUE, initialValues2, COLUNA_ID_PRODUTO_ESTOQUE + " = ?"
							+ " AND (" + COLUNA_LOTE_PRODUTO_ESTOQUE + " = ?)",
							new String[] { String.valueOf(codigo), String.valueOf(lote) }) == 1)
						estoqueAtualizado = true;
					break;

				case 8:
					if (atualizar(TABELA_ESTOQUE, initialValues2,
							COLUNA_ID_PRODUTO_ESTOQUE + " = ?" + " AND (" + COLUNA_LOTE_PRODUTO_ESTOQUE
									+ " = ?" + " AND " + COLUNA_VALIDADE_PRODUTO_ESTOQUE + " = ?)",
							new String[] { String.valueOf(codigo), String.valueOf(lote),
									String.valueOf(validade) }) == 1)
						estoqueAtualizado = true;
					break;

				case 4:
					// ESTOQUE keeps the colour's GRADE id, so the description is turned into it as in
					// saldoEstoque.
					Cursor corId = consultar(TABELA_GRADE, new String[] { COLUNA_ID_GRADE },
							COLUNA_DESCRICAO_GRADE + "= ?", new String[] { String.valueOf(cor) }, null, null, null);
					// An unknown colour description falls back to id "0", the same fallback
					// saldoEstoque uses, so the row read there is the row written here.
					String idGrade = corId.moveToFirst() ? corId.getString(0) : "0";
					corId.close();
					if (atualizar(TABELA_ESTOQUE, initialValues2,
							COLUNA_ID_PRODUTO_ESTOQUE + " = ?" + " AND (" + COLUNA_TAMANHO_PRODUTO_ESTOQUE
									+ " = ?" + " AND " + COLUNA_COR_PRODUTO_ESTOQUE + " = ?)",
							new String[] { String.valueOf(codigo), String.valueOf(tamanho),
									idGrade }) == 1)

						estoqueAtualizado = true;
					break;

				default:
					// Any other positive type returns the PRODUTO update result and makes no
					// ESTOQUE change.
					return resultado;
				}
				resultado = estoqueAtualizado;

			} catch (Exception e) {
				Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
			}
		}
		return resultado;
	}

	/**
	 * Writes every header column, including the caller's id, so the order number comes from the
	 * Pedido. Returns the rowid, or -1 when SQLite rejects the row, for instance because that id
	 * already exists.
	 */
	public long inserirPedido(Pedido pedido) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUNA_ID_PEDIDO, pedido.getId());
		initialValues.put(COLUNA_DATA_PEDIDO_DIA, pedido.getDia());
		initialValues.put(COLUNA_DATA_PEDIDO_MES, pedido.getMes());
		initialValues.put(COLUNA_DATA_PEDIDO_ANO, pedido.getAno());
		initialValues.put(COLUNA_ID_VENDEDOR_PEDIDO, pedido.getVendedor());
		initialValues.put(COLUNA_ID_CLIENTE_PEDIDO, pedido.getCliente());
		initialValues.put(COLUNA_NOME_CLIENTE_PEDIDO, pedido.getNomeCliente());
		initialValues.put(COLUNA_TOTAL_PEDIDO, pedido.getTotal());
		initialValues.put(COLUNA_TOTAL_LIQUIDO_PEDIDO, pedido.getTotalLiquido());
		initialValues.put(COLUNA_TOTAL_ITENS_PEDIDO, pedido.getQtdTotalItens());
		initialValues.put(COLUNA_FORMA_PAGAMENTO_PEDIDO, pedido.getFormaPagamento());
		initialValues.put(COLUNA_FRETE_PEDIDO, pedido.getEFrete());
		initialValues.put(COLUNA_DESCONTO_PEDIDO, pedido.getDesconto());
		initialValues.put(COLUNA_OBSERVACAO_PEDIDO, pedido.getObservacao());
		initialValues.put(COLUNA_EMAIL_ENVIADO, pedido.getemailEnviado());
		initialValues.put(COLUNA_DATA_ENTREGA, pedido.getDataEntrega());
		return mDb.insert(TABELA_PEDIDO, null, initialValues);
	}

	/**
	 * With flexible discount on, whereArgs[0] must be the order id and where is ignored. The
	 * seller gets the order discount back, the header is deleted, and the call counts as one
	 * removal even if no order matched. Without it, the where clause deletes directly. Lines are
	 * untouched in both paths.
	 */
	public boolean removerPedido(String where, String[] whereArgs) {
		boolean permiteFlex = permiteDescontoFlex();
		int resultado = 0;
		try {
			if (permiteFlex) {
				removerPedidoRollbackDescontoFlex(Long.parseLong(whereArgs[0]));
				resultado++;
			} else {
				resultado = mDb.delete(TABELA_PEDIDO, where, whereArgs);
			}
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}

		return resultado <= 0 ? false : true;
	}

	/**
	 * Deletes each listed order together with its lines, lines first. In the flexible path, the
	 * line rollback finds the seller through the PEDIDO row, so deleting the header first would
	 * leave seller id 0. An exception escaping the loop ends it for the remaining ids.
	 */
	public void removerPedidosCascade(List<Long> ids) {
		try {
			boolean permiteFlex = permiteDescontoFlex();
			for (long id : ids) {
				if (permiteFlex) {
					removerLinhasPedidoRollbackDescontoFlex(id);
					removerPedidoRollbackDescontoFlex(id);
				} else {
					mDb.delete(DbAdapter.TABELA_LINHA_PEDIDO, DbAdapter.COLUNA_ID_PEDIDO_LINHA + " =? ",
							new String[] { String.valueOf(id) });
					mDb.delete(DbAdapter.TABELA_PEDIDO, DbAdapter.COLUNA_ID_PEDIDO + " =? ",
							new String[] { String.valueOf(id) });
				}
			}
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}
	}

	/**
	 * Returns the order-level discount to the seller's credit, then deletes the header. Example:
	 * credit 50.0 and desconto_pedido 5.0 leave 55.0, while a zero discount leaves the credit
	 * unchanged. When the order is not found, neither the credit nor the table changes.
	 */
	public void removerPedidoRollbackDescontoFlex(long idPedido) {
		long idVendedor = getVendedorIdFromPedido(idPedido);
		// The seller id comes from the order row, and the current credit is read before the order
		// itself is loaded.
		double valorASerRevertido = getCreditoVendedor(idVendedor);
		Cursor resultados = null;
		try {
			resultados = consultar(DbAdapter.TABELA_PEDIDO, null, DbAdapter.COLUNA_ID_PEDIDO + " = " + idPedido, null,
					null, null, null);
			if (resultados != null && resultados.getCount() > 0) {
				resultados.moveToFirst();
				Pedido pedido = new Pedido();
				pedido.setDesconto(resultados.getDouble(resultados.getColumnIndexOrThrow(COLUNA_DESCONTO_PEDIDO)));
				if (pedido.getDesconto() > 0) {
					setCreditoVendedor(idVendedor, valorASerRevertido + pedido.getDesconto());
				}
				// remover dados do pedido diretamente:
				mDb.delete(DbAdapter.TABELA_PEDIDO, DbAdapter.COLUNA_ID_PEDIDO + " =? ",
						new String[] { String.valueOf(idPedido) });
			}
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		} finally {
			if (resultados != null && !resultados.isClosed()) {
				resultados.close();
			}
		}
	}

	/**
	 * Walks the order's lines with a running credit, writing the seller after each change. Each
	 * line discount is added back, and each surcharge is subtracted with the result clamped at 0.
	 * All lines of the order are deleted afterwards. Example: credit 50, then line A discount 3
	 * gives 53 and line B surcharge 10 gives 43; a later surcharge of 60 would give 0.
	 */
	public void removerLinhasPedidoRollbackDescontoFlex(long idPedido) {
		long idVendedor = getVendedorIdFromPedido(idPedido);
		double valorASerRevertido = getCreditoVendedor(idVendedor);
		Cursor resultados = null;
		try {
			resultados = consultar(DbAdapter.TABELA_LINHA_PEDIDO, null,
					DbAdapter.COLUNA_ID_PEDIDO_LINHA + " = " + idPedido, null, null, null, null);
			if (resultados != null && resultados.getCount() > 0) {
				resultados.moveToFirst();

				while (!resultados.isAfterLast()) {
					LinhaVenda itemLinha = new LinhaVenda();
					itemLinha.setDescontoItem(resultados.getDouble(resultados.getColumnIndexOrThrow(COLUNA_DESCONTO_ITEM_LINHA)));
					itemLinha.setAcrescimoItem(resultados.getDouble(resultados.getColumnIndexOrThrow(COLUNA_ACRESCIMO_ITEM_LINHA)));
					if (itemLinha.getDescontoItem() > 0) {
						setCreditoVendedor(idVendedor, itemLinha.getDescontoItem() + valorASerRevertido);
						valorASerRevertido += itemLinha.getDescontoItem();
					}
					if (itemLinha.getAcrescimoItem() > 0) {
						valorASerRevertido -= itemLinha.getAcrescimoItem();
						// The clamp keeps the written credit from going below zero.
						if (valorASerRevertido < 0) {
							valorASerRevertido = 0;
						}
						setCreditoVendedor(idVendedor, valorASerRevertido);
					}

					resultados.moveToNext();
				}

				// remover dados das linhas de pedido diretamente:
				mDb.delete(TABELA_LINHA_PEDIDO, COLUNA_ID_PEDIDO_LINHA + " =? ", new String[] { String.valueOf(idPedido) });

			}
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		} finally {
			if (resultados != null && !resultados.isClosed()) {
				resultados.close();
			}
		}
	}

	/**
	 * Retorna o cliente com a PK informada
	 * 
	 * @param idCliente
	 * @return cliente pesquisado (vazio se não encontrado)
	 */
	public Cliente consultarCliente(long idCliente) {
		// Only id, endereco, cidade and bairro are filled. An unknown id, or any exception,
		// returns the Cliente exactly as its constructor built it.
		Cursor resultados = null;

		Cliente aux = new Cliente();

		try {
			resultados = mDb.query(TABELA_CLIENTE, null, COLUNA_ID_CLIENTE + "= " + idCliente, null, null, null,
					COLUNA_ID_CLIENTE + " DESC");

			if (resultados.getCount() > 0) {
				resultados.moveToFirst();

				aux.setId(resultados.getLong(resultados.getColumnIndexOrThrow(COLUNA_ID_CLIENTE)));

				aux.setEndereco(resultados.getString(resultados.getColumnIndexOrThrow(COLUNA_ENDERECO_CLIENTE)));
				aux.setCidade(resultados.getString(resultados.getColumnIndexOrThrow(COLUNA_CIDADE_CLIENTE)));
				aux.setBairro(resultados.getString(resultados.getColumnIndexOrThrow(COLUNA_BAIRRO_CLIENTE)));
			}
		} catch (Exception e) {
			return aux;
		} finally {
			if (resultados != null && !resultados.isClosed())
				resultados.close();
		}
		return aux;
	}

	/**
	 * Retorna um Cursor sobre todos os pedidos
	 * 
	 * @return Cursor sobre todos os pedidos
	 */
	public Cursor consultarTodosPedidos() {
		// Because of the inner join, orders whose cod_cliente has no CLIENTE row are not returned.
		// The projection is null, so the columns of both tables come back.
		return mDb.query(TABELA_PEDIDO + " venda inner join " + TABELA_CLIENTE + " cliente on (venda."
				+ COLUNA_ID_CLIENTE_PEDIDO + " = cliente." + COLUNA_ID_CLIENTE + ")", null, null, null, null, null,
				COLUNA_ID_PEDIDO + " DESC");
	}

	/**
	 * obtém pedido(s) específico(s) com base em critérios: id do cliente, id do
	 * vendedor ou data do pedido
	 * 
	 * @param cliente
	 *            para procurar pedidos do cliente
	 * @param vendedor
	 *            para procurar pedidos do vendedor
	 * @param data
	 *            para procurar pedidos feitos na data
	 * @return Cursor do(s) pedido(s) (pode ser nulo)
	 */
	public Cursor consultarPedido(long cliente, Data data, long vendedor, String selection, String[] selectionArgs, String orderBy) {
		// Filters are tried in order and only the first one that is set applies: cliente, then
		// data, then vendedor (-1 meaning unset), then a raw selection. With none set, it returns
		// null. Example: given both cliente 12 and a date, it filters by cliente only. A non-empty
		// result comes back on its first row.
		Cursor registro = null;
		try {
			if (cliente != -1) {
				registro = mDb.query(TABELA_PEDIDO, null, COLUNA_ID_CLIENTE_PEDIDO + "= ?",
						new String[] { String.valueOf(cliente) }, null, null, orderBy);
			} else if (data != null) {
				Log.w(TAG, "Dia: " + data.getDia() + "\n" + "Mes: " + data.getMes() + "\n" + "Ano: " + data.getAno());
				// Day, month and year go into the clause as quoted literals. SQLite applies the
				// columns' integer affinity, so '5' compares equal to a stored 5.
				registro = mDb.query(TABELA_PEDIDO, null, COLUNA_DATA_PEDIDO_DIA + " = " + "'" + data.getDia() + "'"
						+ " AND " + COLUNA_DATA_PEDIDO_MES + " = " + "'" + data.getMes() + "' AND "
						+ COLUNA_DATA_PEDIDO_ANO + " = " + "'" + data.getAno() + "'", null, null, null, orderBy);
			} else if (vendedor != -1) {
				registro = mDb.query(TABELA_PEDIDO, null, COLUNA_ID_VENDEDOR_PEDIDO + " = " + "'" + vendedor + "'", null,
						null, null, orderBy);
			} else if (selection != null) {
				registro = mDb.query(TABELA_PEDIDO, null, selection, selectionArgs, null, null, orderBy);
			}
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}

		if (registro != null && registro.getCount() > 0) {
			registro.moveToFirst();
		}
		return registro;
	}

	/**
	 * Uses the same filter order as consultarPedido, run against a caller-supplied table
	 * expression such as a join. Column names stay unqualified, so they must be unambiguous in
	 * that expression.
	 */
	public Cursor consultarPedidoJoin(long cliente, Data data, long vendedor, String table, String selection, String[] selectionArgs, String orderBy) {
		Cursor registro = null;
		try {
			if (cliente != -1) {
				registro = mDb.query(table, null, COLUNA_ID_CLIENTE_PEDIDO + "= ?",
						new String[] { String.valueOf(cliente) }, null, null, orderBy);
			} else if (data != null) {
				Log.w(TAG, "Dia: " + data.getDia() + "\n" + "Mes: " + data.getMes() + "\n" + "Ano: " + data.getAno());
				registro = mDb.query(table, null, COLUNA_DATA_PEDIDO_DIA + " = " + "'" + data.getDia() + "'"
						+ " AND " + COLUNA_DATA_PEDIDO_MES + " = " + "'" + data.getMes() + "' AND "
						+ COLUNA_DATA_PEDIDO_ANO + " = " + "'" + data.getAno() + "'", null, null, null, orderBy);
			} else if (vendedor != -1) {
				registro = mDb.query(table, null, COLUNA_ID_VENDEDOR_PEDIDO + " = " + "'" + vendedor + "'", null,
						null, null, orderBy);
			} else if (selection != null) {
				registro = mDb.query(table, null, selection, selectionArgs, null, null, orderBy);
			}
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}

		if (registro != null && registro.getCount() > 0) {
			registro.moveToFirst();
		}
		return registro;
	}

	/**
	 * atualiza os valores de um pedido que já exista
	 * 
	 * @param pedido
	 * @return pedido atualizado ou -1 se não houve atualização
	 */
	public long atualizaPedido(Pedido pedido) {
		// Rewrites only totals, payment, freight, discount, note, email flag and delivery date;
		// the date, seller and customer stay as inserted. Returns the id when exactly one row
		// changed, otherwise -1.
		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUNA_TOTAL_PEDIDO, pedido.getTotal());
		initialValues.put(COLUNA_TOTAL_LIQUIDO_PEDIDO, pedido.getTotalLiquido());
		initialValues.put(COLUNA_TOTAL_ITENS_PEDIDO, pedido.getQtdTotalItens());
		initialValues.put(COLUNA_FORMA_PAGAMENTO_PEDIDO, pedido.getFormaPagamento());
		initialValues.put(COLUNA_FRETE_PEDIDO, pedido.getEFrete());
		initialValues.put(COLUNA_DESCONTO_PEDIDO, pedido.getDesconto());
		initialValues.put(COLUNA_OBSERVACAO_PEDIDO, pedido.getObservacao());
		initialValues.put(COLUNA_EMAIL_ENVIADO, pedido.getemailEnviado());
		initialValues.put(COLUNA_DATA_ENTREGA, pedido.getDataEntrega());

		return (mDb.update(TABELA_PEDIDO, initialValues, COLUNA_ID_PEDIDO + " = " + pedido.getId(), null) == 1
				? pedido.getId()
				: -1);
	}

	/**
	 * Stores the unit price with the surcharge folded in. Example: preco 10.0 and acrescimo 1.5
	 * save 11.5, and 1.5 is also kept in acrescimo_item. Failures are reported, but the caller is
	 * not told.
	 */
	public void inserirLinhaPedido(LinhaVenda itemVenda) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUNA_ID_PEDIDO_LINHA, itemVenda.getIdVenda());
		initialValues.put(COLUNA_ID_PRODUTO_LINHA, itemVenda.getIdProduto());
		initialValues.put(COLUNA_DESCRICAO_PRODUTO_LINHA, itemVenda.getDescricaoProduto());
		initialValues.put(COLUNA_QTD_ITEM_LINHA, itemVenda.getQtdItem());
		initialValues.put(COLUNA_PRECO_ITEM_LINHA, (itemVenda.getPrecoItem() + itemVenda.getAcrescimoItem()));
		initialValues.put(COLUNA_QTD_TROCA_ITEM_LINHA, itemVenda.getQtdTroca());
		initialValues.put(COLUNA_QTD_BONIFICACAO_ITEM_LINHA, itemVenda.getQtdBonificacao());
		initialValues.put(COLUNA_OBS_ITEM_LINHA, itemVenda.getObsProduto());
		initialValues.put(COLUNA_DESCONTO_ITEM_LINHA, itemVenda.getDescontoItem());
		initialValues.put(COLUNA_PERCENTUAL_DESCONTO_ITEM_LINHA, itemVenda.getPercentualDescontoItem());
		initialValues.put(COLUNA_ACRESCIMO_ITEM_LINHA, itemVenda.getAcrescimoItem());
		initialValues.put(COLUNA_PERCENTUAL_ACRESCIMO_ITEM_LINHA, itemVenda.getPercentualAcrescimo());
		initialValues.put(COLUNA_TABELA_PRECO_ITEM_LINHA,
				Utils.removeFormaPagamentoString(itemVenda.getTabelaPrecoItem()));
		initialValues.put(COLUNA_LOTE_ITEM_LINHA, itemVenda.getLoteProduto());
		initialValues.put(COLUNA_VALIDADE_ITEM_LINHA, itemVenda.getValidadeProduto());
		initialValues.put(COLUNA_TAMANHO_ITEM_LINHA, itemVenda.getTamanhoProduto());
		initialValues.put(COLUNA_COR_ITEM_LINHA, itemVenda.getCorProduto());
		try {
			mDb.insert(TABELA_LINHA_PEDIDO, null, initialValues);
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}
	}

	/**
	 * Same contract as removerPedido, applied to lines: with flexible discount, whereArgs[0] must
	 * be the order id and where is ignored.
	 */
	public boolean removerLinhasPedido(String where, String[] whereArgs) {
		boolean permiteFlex = permiteDescontoFlex();
		int resultado = 0;
		try {
			if (permiteFlex) {
				removerLinhasPedidoRollbackDescontoFlex(Long.parseLong(whereArgs[0]));
				resultado++;
			} else {
				resultado = mDb.delete(TABELA_LINHA_PEDIDO, where, whereArgs);
			}
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}
		return resultado <= 0 ? false : true;
	}

	/**
	 * Sorted by the order id, which is the same on every returned row, so lines come in SQLite's
	 * own order. The cursor is positioned on the first row when any exist.
	 */
	public Cursor consultarLinhasPedido(long idVenda) {
		SQLiteDatabase bd = mDb;
		Cursor registro = bd.query(TABELA_LINHA_PEDIDO, null, COLUNA_ID_PEDIDO_LINHA + "=?",
				new String[] { String.valueOf(idVenda) }, null, null, COLUNA_ID_PEDIDO_LINHA);
		if (registro.getCount() != 0)
			registro.moveToFirst();

		return registro;
	}

	/**
	 * True when at least one quote exists.
	 */
	public boolean hasOrcamentos() {
		SQLiteDatabase bd = mDb;
		Cursor registro = bd.query(TABELA_ORCAMENTO, null, null, null, null, null, COLUNA_ID_ORCAMENTO);

		return (registro != null && registro.getCount() > 0);
	}

	/**
	 * Quote counterpart of inserirPedido. It uses the caller's id and has no freight, flags or
	 * delivery date. Returns the rowid or -1.
	 */
	public long inserirOrcamento(Pedido pedido) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUNA_ID_ORCAMENTO, pedido.getId());
		initialValues.put(COLUNA_DATA_ORCAMENTO_DIA, pedido.getDia());
		initialValues.put(COLUNA_DATA_ORCAMENTO_MES, pedido.getMes());
		initialValues.put(COLUNA_DATA_ORCAMENTO_ANO, pedido.getAno());
		initialValues.put(COLUNA_ID_VENDEDOR_ORCAMENTO, pedido.getVendedor());
		initialValues.put(COLUNA_ID_CLIENTE_ORCAMENTO, pedido.getCliente());
		initialValues.put(COLUNA_NOME_CLIENTE_ORCAMENTO, pedido.getNomeCliente());
		initialValues.put(COLUNA_TOTAL_ORCAMENTO, pedido.getTotal());
		initialValues.put(COLUNA_TOTAL_LIQUIDO_ORCAMENTO, pedido.getTotalLiquido());
		initialValues.put(COLUNA_TOTAL_ITENS_ORCAMENTO, pedido.getQtdTotalItens());
		initialValues.put(COLUNA_FORMA_PAGAMENTO_ORCAMENTO, pedido.getFormaPagamento());
		initialValues.put(COLUNA_DESCONTO_ORCAMENTO, pedido.getDesconto());
		initialValues.put(COLUNA_OBSERVACAO_ORCAMENTO, pedido.getObservacao());
		return mDb.insert(TABELA_ORCAMENTO, null, initialValues);
	}

	/**
	 * Deletes quote headers only. Their lines stay unless removerLinhasOrcamento is also called.
	 */
	public boolean removerOrcamento(String where, String[] whereArgs) {
		int resultado = 0;
		try {
			resultado = mDb.delete(TABELA_ORCAMENTO, where, whereArgs);
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}
		return resultado <= 0 ? false : true;
	}

	/**
	 * Quotes carry no credit rollback, so each header and then its lines are deleted directly.
	 */
	public void removerOrcamentosCascade(List<Long> ids) {
		try {
			for (long id : ids) {
				mDb.delete(DbAdapter.TABELA_ORCAMENTO, DbAdapter.COLUNA_ID_ORCAMENTO + " =? ",
						new String[] { String.valueOf(id) });
				mDb.delete(DbAdapter.TABELA_LINHA_ORCAMENTO, DbAdapter.COLUNA_ID_ORCAMENTO_LINHA + " =? ",
						new String[] { String.valueOf(id) });
			}

		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}
	}

	/**
	 * Newest first, by year, then month, then day. The inner join drops quotes with no CLIENTE
	 * row.
	 */
	public Cursor consultarTodosOrcamentos() {
		return mDb.query(TABELA_ORCAMENTO + " venda inner join " + TABELA_CLIENTE + " cliente on (venda."
				+ COLUNA_ID_CLIENTE_ORCAMENTO + " = cliente." + COLUNA_ID_CLIENTE + ")", null, null, null, null, null,
				COLUNA_DATA_ORCAMENTO_ANO + " DESC," + COLUNA_DATA_ORCAMENTO_MES + " DESC," + COLUNA_DATA_ORCAMENTO_DIA
						+ " DESC");
	}

	/**
	 * Same filter priority as consultarPedido, but with no try block, so query errors reach the
	 * caller.
	 */
	public Cursor consultarOrcamento(long cliente, Data data, long vendedor, String selection, String[] selectionArgs, String orderBy) {
		Cursor registro = null;
		if (cliente != -1) {
			registro = mDb.query(TABELA_ORCAMENTO, null, COLUNA_ID_CLIENTE_ORCAMENTO + "= ?",
					new String[] { String.valueOf(cliente) }, null, null, orderBy);
		} else if (data != null) {
			registro = mDb.query(TABELA_ORCAMENTO, null, COLUNA_DATA_ORCAMENTO_DIA + " = " + "'" + data.getDia() + "'"
					+ " AND " + COLUNA_DATA_ORCAMENTO_MES + " = " + "'" + data.getMes() + "' AND "
					+ COLUNA_DATA_ORCAMENTO_ANO + " = " + "'" + data.getAno() + "'", null, null, null, orderBy);
		} else if (vendedor != -1) {
			registro = mDb.query(TABELA_ORCAMENTO, null, COLUNA_ID_VENDEDOR_ORCAMENTO + " = " + "'" + vendedor + "'",
					null, null, null, orderBy);
		} else if (selection != null) {
			registro = mDb.query(TABELA_ORCAMENTO, null, selection, selectionArgs, null, null, orderBy);
		}

		if (registro != null && registro.getCount() > 0) {
			registro.moveToFirst();
		}
		return registro;
	}

	/**
	 * Quote version of consultarPedidoJoin, also without error handling.
	 */
	public Cursor consultarOrcamentoJoin(long cliente, Data data, long vendedor, String table, String selection, String[] selectionArgs, String orderBy) {
		Cursor registro = null;
		if (cliente != -1) {
			registro = mDb.query(table, null, COLUNA_ID_CLIENTE_ORCAMENTO + "= ?",
					new String[] { String.valueOf(cliente) }, null, null, orderBy);
		} else if (data != null) {
			registro = mDb.query(table, null, COLUNA_DATA_ORCAMENTO_DIA + " = " + "'" + data.getDia() + "'"
					+ " AND " + COLUNA_DATA_ORCAMENTO_MES + " = " + "'" + data.getMes() + "' AND "
					+ COLUNA_DATA_ORCAMENTO_ANO + " = " + "'" + data.getAno() + "'", null, null, null, orderBy);
		} else if (vendedor != -1) {
			registro = mDb.query(table, null, COLUNA_ID_VENDEDOR_ORCAMENTO + " = " + "'" + vendedor + "'",
					null, null, null, orderBy);
		} else if (selection != null) {
			registro = mDb.query(table, null, selection, selectionArgs, null, null, orderBy);
		}

		if (registro != null && registro.getCount() > 0) {
			registro.moveToFirst();
		}
		return registro;
	}

	/**
	 * Updates totals, payment, discount and note. Returns the id when exactly one row changed,
	 * otherwise -1.
	 */
	public long atualizaOrcamento(Pedido pedido) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUNA_TOTAL_ORCAMENTO, pedido.getTotal());
		initialValues.put(COLUNA_TOTAL_LIQUIDO_ORCAMENTO, pedido.getTotalLiquido());
		initialValues.put(COLUNA_TOTAL_ITENS_ORCAMENTO, pedido.getQtdTotalItens());
		initialValues.put(COLUNA_FORMA_PAGAMENTO_ORCAMENTO, pedido.getFormaPagamento());
		initialValues.put(COLUNA_DESCONTO_ORCAMENTO, pedido.getDesconto());
		initialValues.put(COLUNA_OBSERVACAO_ORCAMENTO, pedido.getObservacao());

		return mDb.update(TABELA_ORCAMENTO, initialValues, COLUNA_ID_ORCAMENTO + " = " + pedido.getId(), null) == 1
				? pedido.getId()
				: -1;
	}

	/**
	 * Writes the quote line with price plus surcharge, as inserirLinhaPedido does. Discounts and
	 * variant fields are not kept for quotes.
	 */
	public long inserirLinhaOrcamento(LinhaVenda itemVenda) {
		ContentValues initialValuesOrcamento = new ContentValues();
		initialValuesOrcamento.put(COLUNA_ID_ORCAMENTO_LINHA, itemVenda.getIdVenda());
		initialValuesOrcamento.put(COLUNA_ID_PRODUTO_LINHA_ORCAMENTO, itemVenda.getIdProduto());
		initialValuesOrcamento.put(COLUNA_DESCRICAO_PRODUTO_LINHA_ORCAMENTO, itemVenda.getDescricaoProduto());
		initialValuesOrcamento.put(COLUNA_QTD_ITEM_LINHA_ORCAMENTO, itemVenda.getQtdItem());
		initialValuesOrcamento.put(COLUNA_PRECO_ITEM_LINHA_ORCAMENTO,
				(itemVenda.getPrecoItem() + itemVenda.getAcrescimoItem()));
		return mDb.insert(TABELA_LINHA_ORCAMENTO, null, initialValuesOrcamento);
	}

	public boolean removerLinhasOrcamento(String where, String[] whereArgs) {
		int resultado = 0;
		try {
			resultado = mDb.delete(TABELA_LINHA_ORCAMENTO, where, whereArgs);
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}
		return resultado <= 0 ? false : true;
	}

	/**
	 * Same shape as consultarLinhasPedido, applied to quote lines.
	 */
	public Cursor consultarLinhasOrcamento(long idOrcamento) {
		SQLiteDatabase bd = mDb;
		Cursor registro = bd.query(TABELA_LINHA_ORCAMENTO, null, COLUNA_ID_ORCAMENTO_LINHA + "=?",
				new String[] { String.valueOf(idOrcamento) }, null, null, COLUNA_ID_ORCAMENTO_LINHA);
		if (registro.getCount() != 0)
			registro.moveToFirst();

		return registro;
	}

	public long getNumeroDeRegistros(String tabela) {
		// Counts all rows of the table through DatabaseUtils.queryNumEntries.
		return DatabaseUtils.queryNumEntries(mDb, tabela);
	}

	/**
	 * Formats epoch milliseconds as dd/MM/yyyy in the device's default time zone. Example: 0 gives
	 * 01/01/1970 where the zone is UTC.
	 */
	public String longToDate(long tempoMilesegundos) {
		SimpleDateFormat formatoData = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		Calendar calendario = Calendar.getInstance();
		calendario.setTimeInMillis(tempoMilesegundos);
		return formatoData.format(calendario.getTime());
	}

	/**
	 * Replaces every dot with a comma, so "1.50" becomes "1,50".
	 */
	public String pontoParaVirgula(String valor) {
		return valor.replace('.', ',');
	}

	/**
	 * Replaces every comma with a dot, so "12,75" becomes "12.75".
	 */
	public String virgulaParaPonto(String valor) {
		return valor.replace(',', '.');
	}

	/**
	 * Returns the seller stored on the order, or 0 when the order is missing or the query fails.
	 */
	public long getVendedorIdFromPedido(long idVenda) {
		Cursor resultados = null;
		long idVendedor = 0;
		try {
			resultados = consultar(DbAdapter.TABELA_PEDIDO, null, DbAdapter.COLUNA_ID_PEDIDO + " = " + idVenda, null,
					null, null, null);
			if (resultados != null && resultados.getCount() > 0) {
				resultados.moveToFirst();
				idVendedor = resultados
						.getLong(resultados.getColumnIndexOrThrow(DbAdapter.COLUNA_ID_VENDEDOR_PEDIDO));
			}
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		} finally {
			if (resultados != null && !resultados.isClosed()) {
				resultados.close();
			}
		}
		return idVendedor;
	}

	/**
	 * Always starts with a fixed entry of id 0 named "Nenhuma", followed by one item per
	 * FORMA_PAGAMENTO row in id order. The list is therefore never empty, and position 0 is always
	 * the fixed entry.
	 */
	public List<SpinnerItem> getFormasPagamento() {
		List<SpinnerItem> formasPagamento = new ArrayList<>();
		SpinnerItem primeiroNulo = new SpinnerItem();
		primeiroNulo.setId(0);
		primeiroNulo.setText("Nenhuma");
		formasPagamento.add(primeiroNulo);

		Cursor resultados = null;
		try {
			resultados = mDb.query(TABELA_FORMA_PAGAMENTO, new String[] { "*" }, null, null, null, null,
					COLUNA_ID_FORMA_PAGAMENTO);
			int auxTotal = resultados.getCount();
			if (auxTotal != 0) {
				resultados.moveToFirst();
				while (!resultados.isAfterLast()) {
					SpinnerItem item = new SpinnerItem();
					item.setId(resultados.getInt(resultados.getColumnIndexOrThrow(COLUNA_ID_FORMA_PAGAMENTO)));
					item.setText(
							resultados.getString(resultados.getColumnIndexOrThrow(COLUNA_NOME_FORMA_PAGAMENTO)));
					formasPagamento.add(item);
					resultados.moveToNext();
				}
			}
		} finally {
			if (!resultados.isClosed())
				resultados.close();
		}

		return formasPagamento;
	}

	/**
	 * Returns the seller's saldo_credito, or 0.0 when the seller is not in VENDEDOR.
	 */
	public double getCreditoVendedor(long idVendedor) {
		double saldo = 0.0;
		Cursor resultados = null;

		try {
			resultados = mDb.query(TABELA_VENDEDOR, new String[] { COLUNA_SALDO_CREDITO }, COLUNA_ID_VENDEDOR + "=?",
					new String[] { String.valueOf(idVendedor) }, null, null, DbAdapter.COLUNA_ID_VENDEDOR);
			int auxTotal = resultados.getCount();
			if (auxTotal != 0) {
				resultados.moveToFirst();
				saldo = resultados.getDouble(resultados.getColumnIndexOrThrow(COLUNA_SALDO_CREDITO));

			}
		} finally {
			if (!resultados.isClosed())
				resultados.close();
		}

		return saldo;
	}

	/**
	 * Overwrites the balance rather than adding to it, so callers pass the new total. Returns the
	 * seller id when one row changed, otherwise -1.
	 */
	public long setCreditoVendedor(long idVendedor, double novoCredito) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(COLUNA_SALDO_CREDITO, novoCredito);
		return mDb.update(TABELA_VENDEDOR, initialValues, COLUNA_ID_VENDEDOR + " = " + idVendedor, null) == 1
				? idVendedor
				: -1;
	}

	/**
	 * True only when the first CONFIGURACAO row holds 1. With an empty table, reading the row
	 * throws; the exception is reported and the answer is false.
	 */
	public boolean permiteDescontoFlex() {
		Cursor resultados = null;
		boolean permite = false;

		try {
			resultados = consultar(TABELA_CONFIGURACAO, new String[] { COLUNA_PERMITE_DESCONTO_FLEX }, null, null, null, null, null);
			if (resultados != null) {
				resultados.moveToFirst();
				permite = resultados.getInt(resultados.getColumnIndexOrThrow(COLUNA_PERMITE_DESCONTO_FLEX)) == 1;
			}
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		} finally {
			if (resultados != null && !resultados.isClosed()) {
				resultados.close();
			}
		}

		return permite;
	}

	/**
	 * Writes one line per seller in id order, formatted as "id|saldo|". Example: seller 3 with a
	 * balance of 12.5 gives 3|12.5| followed by a newline.
	 */
	public String getVendedoresToExport() {
		StringBuilder aux = new StringBuilder();
		Cursor resultados = null;

		try {
			resultados = mDb.query(false, TABELA_VENDEDOR, null, null, null, null, null,
					COLUNA_ID_VENDEDOR, null);
			if (resultados != null && resultados.getCount() != 0) {
				resultados.moveToFirst();
				while (!resultados.isAfterLast()) {
					aux.append(resultados.getLong(resultados.getColumnIndexOrThrow(COLUNA_ID_VENDEDOR)));
					aux.append("|");
					aux.append(resultados.getDouble(resultados.getColumnIndexOrThrow(COLUNA_SALDO_CREDITO)));
					aux.append("|");
					aux.append("\n");
					resultados.moveToNext();
				}
			}
		} finally {
			if (!resultados.isClosed())
				resultados.close();
		}

		return aux.toString();
	}

	/**
	 * Runs only after an upgrade that added the net-total columns. Each quote and each order gets
	 * total minus discount; for example, total 100.0 and desconto 10.0 store 90.0. Rows are
	 * reached through the customer joins, so those without a matching customer keep their 0
	 * default.
	 */
	public void atualizaTotaisLiquidos() {
		if (_precisaAtualizarTotaisLiquidos) {
			Cursor resultados = null;
			try {
				resultados = consultarTodosOrcamentos();
				if (resultados != null && resultados.getCount() > 0) {
					resultados.moveToFirst();
					while (!resultados.isAfterLast()) {
						atualizaTotalLiquidoOrcamento(
								resultados.getLong(resultados.getColumnIndexOrThrow(COLUNA_ID_ORCAMENTO)), resultados
								.getDouble(resultados.getColumnIndexOrThrow(COLUNA_TOTAL_ORCAMENTO))
								- resultados.getDouble(
								resultados.getColumnIndexOrThrow(COLUNA_DESCONTO_ORCAMENTO)));
						resultados.moveToNext();
					}
				}

				resultados = consultarTodosPedidos();
				if (resultados != null && resultados.getCount() > 0) {
					resultados.moveToFirst();
					while (!resultados.isAfterLast()) {
						atualizaTotalLiquidoPedido(
								resultados.getLong(resultados.getColumnIndexOrThrow(COLUNA_ID_PEDIDO)), resultados
								.getDouble(resultados.getColumnIndexOrThrow(COLUNA_TOTAL_PEDIDO))
								- resultados.getDouble(
								resultados.getColumnIndexOrThrow(COLUNA_DESCONTO_PEDIDO)));
						resultados.moveToNext();
					}
				}
			} catch (Exception e) {
				Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
			} finally {
				resultados.close();
			}
		}
	}

	/**
	 * Returns the id when one row was updated, otherwise -1. The loop above ignores this value.
	 */
	private long atualizaTotalLiquidoOrcamento(long idOrcamento, double novoTotalLiquido) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUNA_TOTAL_LIQUIDO_ORCAMENTO, novoTotalLiquido);
		return mDb.update(TABELA_ORCAMENTO, initialValues, COLUNA_ID_ORCAMENTO + " = " + idOrcamento, null) == 1
				? idOrcamento
				: -1;
	}

	private long atualizaTotalLiquidoPedido(long idPedido, double novoTotalLiquido) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(COLUNA_TOTAL_LIQUIDO_PEDIDO, novoTotalLiquido);
		return mDb.update(TABELA_PEDIDO, initialValues, COLUNA_ID_PEDIDO + " = " + idPedido, null) == 1 ? idPedido
				: -1;
	}

	/**
	 * Returns the whole CLIENTE_FISICO table ordered by _id. The caller must close the cursor.
	 */
	public Cursor consultarTodosCpfs() {
		return mDb.query(TABELA_CLIENTE_FISICO, null, null, null, null, null, COLUNA_ID_CLIENTE_FISICO);
	}

	public Cursor consultarTodosCnpjs() {
		return mDb.query(TABELA_CLIENTE_JURIDICO, null, null, null, null, null, COLUNA_ID_CLIENTE_JURIDICO);
	}

	/**
	 * Runs any statement that takes no arguments and returns nothing. Exceptions propagate to the
	 * caller.
	 */
	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}

	/**
	 * Returns the names of the first nPreco price tables from the first CONFIGURACAO row, skipping
	 * empty ones and passing each through Utils.removeFormaPagamentoString. Only these nine
	 * columns are fetched, so nPreco must stay between 0 and 9. Example: nPreco 3 reads
	 * nome_tabela_preco1, 2 and 3 and can return up to three names.
	 */
	public List<String> retornaNomeTabelasPreco(int nPreco) {
		Cursor resultados = null;
		try {
			resultados = consultar(TABELA_CONFIGURACAO,
					new String[] { COLUNA_NOME_TABELA_PRECO1, COLUNA_NOME_TABELA_PRECO2, COLUNA_NOME_TABELA_PRECO3,
							COLUNA_NOME_TABELA_PRECO4, COLUNA_NOME_TABELA_PRECO5, COLUNA_NOME_TABELA_PRECO6,
							COLUNA_NOME_TABELA_PRECO7, COLUNA_NOME_TABELA_PRECO8, COLUNA_NOME_TABELA_PRECO9 },
					null, null, null, null, null);
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}

		List<String> tabelasPreco = new ArrayList<>();
		int aux2;
		if (resultados.getCount() > 0) {
			resultados.moveToFirst();
			aux2 = 0;
			// aux2 is incremented before use, so the counter appended to the prefix runs from 1 to
			// nPreco.
			while (aux2 < nPreco) {
				aux2++;

				String nomeTabela = resultados
						.getString(resultados.getColumnIndexOrThrow(COLUNA_NOME_TABELA_PRECO_X + aux2));

				if (!nomeTabela.isEmpty()) {
					tabelasPreco.add(Utils.removeFormaPagamentoString(nomeTabela));
				}
			}
		}

		return tabelasPreco;
	}

	/**
	 * Copies the nine price table names and the flexible-discount flag. Each row overwrites the
	 * previous one, so with several rows the last one wins. An empty table leaves the
	 * LinhaConfiguracao as constructed.
	 */
	public LinhaConfiguracao getConfigs() {
		LinhaConfiguracao config = new LinhaConfiguracao();
		Cursor resultados = null;

		try {
			resultados = consultar(TABELA_CONFIGURACAO, null, null, null, null, null, null);

			if (resultados != null && resultados.getCount() > 0) {
				resultados.moveToFirst();

				while (!resultados.isAfterLast()) {
					config.setNomeTabelaPreco1(
							resultados.getString(resultados.getColumnIndexOrThrow(COLUNA_NOME_TABELA_PRECO1)));
					config.setNomeTabelaPreco2(
							resultados.getString(resultados.getColumnIndexOrThrow(COLUNA_NOME_TABELA_PRECO2)));
					config.setNomeTabelaPreco3(
							resultados.getString(resultados.getColumnIndexOrThrow(COLUNA_NOME_TABELA_PRECO3)));
					config.setNomeTabelaPreco4(
							resultados.getString(resultados.getColumnIndexOrThrow(COLUNA_NOME_TABELA_PRECO4)));
					config.setNomeTabelaPreco5(
							resultados.getString(resultados.getColumnIndexOrThrow(COLUNA_NOME_TABELA_PRECO5)));
					config.setNomeTabelaPreco6(
							resultados.getString(resultados.getColumnIndexOrThrow(COLUNA_NOME_TABELA_PRECO6)));
					config.setNomeTabelaPreco7(
							resultados.getString(resultados.getColumnIndexOrThrow(COLUNA_NOME_TABELA_PRECO7)));
					config.setNomeTabelaPreco8(
							resultados.getString(resultados.getColumnIndexOrThrow(COLUNA_NOME_TABELA_PRECO8)));
					config.setNomeTabelaPreco9(
							resultados.getString(resultados.getColumnIndexOrThrow(COLUNA_NOME_TABELA_PRECO9)));

					config.setPermiteDescontoFlex(resultados.getInt(
							resultados.getColumnIndexOrThrow(COLUNA_PERMITE_DESCONTO_FLEX)));
					resultados.moveToNext();
				}
			}
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		} finally {
			if (resultados != null && !resultados.isClosed()) {
				resultados.close();
			}
		}

		return config;
	}

	/**
	 * Returns one column of the first CONFIGURACAO row as text, or "" when there is no row. A NULL
	 * value comes back as the text "null" through String.valueOf.
	 */
	public String getFromTbConfiguracao(String column) {
		String resultado = "";
		Cursor registro = null;

		try {
			registro = consultar(TABELA_CONFIGURACAO, new String[] { column }, null, null, null, null, null);
			if (registro != null && registro.getCount() > 0 && registro.moveToFirst()) {
				resultado = String.valueOf(registro.getString(registro.getColumnIndexOrThrow(column)));
			}
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		} finally {
			if (registro != null && !registro.isClosed()) {
				registro.close();
			}
		}

		return resultado;
	}

	/***
	 * Método utilizado para retornar a tabela de estoque com os resultados de LOTE
	 * 
	 * 
	 ****/

	public String[] retornaNomeTabelaLote(String idProd) {
		// Groups the product's ESTOQUE rows by lote, so each lote appears once. The array is sized
		// by the group count and empty lotes are skipped, leaving null entries at the end.
		// Example: groups "A", "" and "B" give {"A", "B", null}.
		Cursor cursorLote = null;

		try {
			cursorLote = consultar(TABELA_ESTOQUE, null, COLUNA_ID_PRODUTO_ESTOQUE + "=?",
					new String[] { String.valueOf(idProd) },
					COLUNA_LOTE_PRODUTO_ESTOQUE, null, null);
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}

		String lotes[] = new String[cursorLote.getCount()];

		if (cursorLote != null) {
			if (cursorLote.moveToFirst()) {
				int j = 0;
				while (!cursorLote.isAfterLast()) {
					if (cursorLote.getString(cursorLote.getColumnIndexOrThrow(COLUNA_LOTE_PRODUTO_ESTOQUE))
							.length() > 0) {
						lotes[j] = cursorLote.getString(cursorLote.getColumnIndexOrThrow(COLUNA_LOTE_PRODUTO_ESTOQUE));
						j++;
					}
					cursorLote.moveToNext();
				}
			}
		}

		return lotes;
	}

	/**
	 * Returns two lists, lotes then validades, built from one row per lote group and each skipping
	 * empty values. The lists can therefore differ in length, and index i in one need not match
	 * index i in the other. With no stock rows, the outer list is empty instead of holding two
	 * empty lists.
	 */
	public ArrayList<ArrayList<String>> retornaLoteValidade(String idProd) {
		Cursor cursorLote = null;

		try {
			cursorLote = consultar(TABELA_ESTOQUE, null, COLUNA_ID_PRODUTO_ESTOQUE + "=?",
					new String[] { String.valueOf(idProd) },
					COLUNA_LOTE_PRODUTO_ESTOQUE, null, null);
		} catch (Exception e) {
			Utils.sendLogEmail(getClass().getSimpleName() + "-" + Utils.makeLogString(context, e));
		}

		ArrayList<ArrayList<String>> resultado = new ArrayList<>();

		ArrayList<String> lotes = new ArrayList<String>();
		ArrayList<String> validade = new ArrayList<String>();

		if (cursorLote != null && cursorLote.getCount() > 0) {
			cursorLote.moveToFirst();

			while (!cursorLote.isAfterLast()) {
				String lote = cursorLote.getString(cursorLote.getColumnIndexOrThrow(COLUNA_LOTE_PRODUTO_ESTOQUE));
				String val = cursorLote.getString(cursorLote.getColumnIndexOrThrow(COLUNA_VALIDADE_PRODUTO_ESTOQUE));

				if (lote.length() > 0) {
					lotes.add(lote);
				}

				if (val.length() > 0) {
					validade.add(val);
				}

				cursorLote.moveToNext();
			}

			resultado.add(0, lotes);
			resultado.add(1, validade);
		}

		return resultado;
	}

	/***
	 * Método utilizado para retornar a tabela de estoque com os resultados de
	 * VALIDADE
	 * 
	 * 
	 ****/

	public String[] retornaNomeTabelaValidade(String idProd) {
		// Works like retornaNomeTabelaLote but groups by validade, giving one entry per distinct
		// non-empty value. Query errors are ignored without a report.
		Cursor cursorLote = null;

		try {
			cursorLote = consultar(TABELA_ESTOQUE, null, COLUNA_ID_PRODUTO_ESTOQUE + "=?",
					new String[] { String.valueOf(idProd) },
					COLUNA_VALIDADE_PRODUTO_ESTOQUE, null, null);
		} catch (Exception e) {
		}

		String lotes[] = new String[cursorLote.getCount()];

		if (cursorLote != null) {
			if (cursorLote.moveToFirst()) {
				int j = 0;
				while (!cursorLote.isAfterLast()) {
					if (cursorLote.getString(cursorLote.getColumnIndexOrThrow(COLUNA_VALIDADE_PRODUTO_ESTOQUE))
							.length() > 0) {
						lotes[j] = cursorLote
								.getString(cursorLote.getColumnIndexOrThrow(COLUNA_VALIDADE_PRODUTO_ESTOQUE));
						j++;
					}
					cursorLote.moveToNext();
				}
			}
		}

		return lotes;
	}

	/***
	 * Método utilizado para retornar a tabela de estoque com os resultados de
	 * TAMANHO
	 * 
	 * 
	 ****/

	public String[] retornaNomeTabelaTamanho(String idProd) {

		// Groups by tamanho. Empty sizes leave trailing null entries, as in the lote version.
		Cursor cursorLote = null;

		try {
			cursorLote = consultar(TABELA_ESTOQUE, null, COLUNA_ID_PRODUTO_ESTOQUE + "=?",
					new String[] { String.valueOf(idProd) },
					COLUNA_TAMANHO_PRODUTO_ESTOQUE, null, null);
		} catch (Exception e) {
		}

		String lotes[] = new String[cursorLote.getCount()];

		if (cursorLote != null) {
			if (cursorLote.moveToFirst()) {
				int j = 0;
				while (!cursorLote.isAfterLast()) {
					if (cursorLote.getString(cursorLote.getColumnIndexOrThrow(COLUNA_TAMANHO_PRODUTO_ESTOQUE))
							.length() > 0) {
						lotes[j] = cursorLote
								.getString(cursorLote.getColumnIndexOrThrow(COLUNA_TAMANHO_PRODUTO_ESTOQUE));
						j++;
					}
					cursorLote.moveToNext();
				}
			}
		}

		return lotes;
	}

	/***
	 * Método utilizado para retornar a tabela de estoque com os resultados de COR
	 * 
	 * 
	 ****/

	public String[] retornaNomeTabelaCor(String idProd) {

		// Groups by the colour column, which holds a GRADE id, and replaces each id with its GRADE
		// description. Ids that have no description are skipped, leaving trailing nulls.
		Cursor cursorLote = null;

		try {
			cursorLote = consultar(TABELA_ESTOQUE, null, COLUNA_ID_PRODUTO_ESTOQUE + "=?",
					new String[] { String.valueOf(idProd) },
					COLUNA_COR_PRODUTO_ESTOQUE, null, null);
		} catch (Exception e) {
		}

		String idgrades[] = new String[cursorLote.getCount()];

		if (cursorLote != null) {
			if (cursorLote.moveToFirst()) {
				int j = 0;
				while (!cursorLote.isAfterLast()) {
					int idgrade = cursorLote.getInt(cursorLote.getColumnIndexOrThrow(COLUNA_COR_PRODUTO_ESTOQUE));

					Cursor cursorMarca = null;

					try {
						// The id is embedded as a quoted literal, and the lookup is grouped by
						// description, so the first description returned is used.
						cursorMarca = consultar(TABELA_GRADE, new String[] { COLUNA_DESCRICAO_GRADE },
								COLUNA_ID_GRADE + "='" + idgrade + "'", null, COLUNA_DESCRICAO_GRADE, null, null);
					} catch (Exception e) {
					}

					String marca = "";

					if (cursorMarca != null && cursorMarca.getCount() > 0 && cursorMarca.moveToFirst()) {
						marca = cursorMarca.getString(cursorMarca.getColumnIndexOrThrow(COLUNA_DESCRICAO_GRADE));
					}

					if (marca.length() > 0) {
						idgrades[j] = marca;
						j++;
					}
					cursorLote.moveToNext();
				}
			}
		}

		return idgrades;
	}

	/**
	 * Runs only after the version 12 upgrade. Each quote's total_itens is set to the sum of its
	 * line quantities, and each order's to quantities plus exchange plus bonus. Example: order
	 * lines (2, 0, 1) and (3, 1, 0) store 7. Sales with no lines keep their 0.0 default, and
	 * errors are dropped without a report.
	 */
	public void atualizaQuantidadeItensVendas() {
		if (_precisaAtualizarQuantidadeItensTabelasPedidoOrcamento) {
			Cursor resultados = null;
			Cursor resultadosLinhas;
			try {
				resultados = consultarTodosOrcamentos();
				if (resultados != null && resultados.getCount() > 0) {
					resultados.moveToFirst();
					while (!resultados.isAfterLast()) {
						long idVenda = resultados
								.getLong(resultados.getColumnIndexOrThrow(COLUNA_ID_ORCAMENTO));

						resultadosLinhas = consultarLinhasOrcamento(idVenda);

						if (resultadosLinhas != null && resultadosLinhas.getCount() > 0) {
							resultadosLinhas.moveToFirst();
							double qtdTotalItens = 0;
							while (!resultadosLinhas.isAfterLast()) {
								qtdTotalItens += resultadosLinhas.getDouble(
										resultadosLinhas.getColumnIndexOrThrow(COLUNA_QTD_ITEM_LINHA_ORCAMENTO));
								resultadosLinhas.moveToNext();
							}
							atualizaQtdItensVenda(idVenda, qtdTotalItens, 1);
						}

						resultados.moveToNext();
					}
				}

				resultados = consultarTodosPedidos();
				if (resultados != null && resultados.getCount() > 0) {
					resultados.moveToFirst();
					while (!resultados.isAfterLast()) {
						long idVenda = resultados.getLong(resultados.getColumnIndexOrThrow(COLUNA_ID_PEDIDO));

						resultadosLinhas = consultarLinhasPedido(idVenda);

						if (resultadosLinhas != null && resultadosLinhas.getCount() > 0) {
							resultadosLinhas.moveToFirst();
							double qtdTotalItens = 0;
							double qtdTroca = 0;
							double qtdBonificacao = 0;
							while (!resultadosLinhas.isAfterLast()) {
								qtdTotalItens += resultadosLinhas
										.getDouble(resultadosLinhas.getColumnIndexOrThrow(COLUNA_QTD_ITEM_LINHA));
								qtdTroca += resultadosLinhas
										.getDouble(resultadosLinhas.getColumnIndexOrThrow(COLUNA_QTD_TROCA_ITEM_LINHA));
								qtdBonificacao += resultadosLinhas.getDouble(
										resultadosLinhas.getColumnIndexOrThrow(COLUNA_QTD_BONIFICACAO_ITEM_LINHA));
								resultadosLinhas.moveToNext();
							}
							atualizaQtdItensVenda(idVenda, qtdTotalItens + qtdTroca + qtdBonificacao, 2);
						}

						resultados.moveToNext();
					}
				}
			} catch (Exception e) {
			} finally {
				resultados.close();
			}
		}
	}

	/**
	 * tipo 1 writes a quote total and tipo 2 an order total. Any other value does nothing.
	 */
	private void atualizaQtdItensVenda(long idVenda, double qtdTotalItens, int tipo) {
		ContentValues initialValues = new ContentValues();

		switch (tipo) {
		case 1:
			initialValues.put(COLUNA_TOTAL_ITENS_ORCAMENTO, qtdTotalItens);
			mDb.update(TABELA_ORCAMENTO, initialValues, COLUNA_ID_ORCAMENTO + " = " + idVenda, null);
			break;

		case 2:
			initialValues.put(COLUNA_TOTAL_ITENS_PEDIDO, qtdTotalItens);
			mDb.update(TABELA_PEDIDO, initialValues, COLUNA_ID_PEDIDO + " = " + idVenda, null);
			break;
		}
	}

	/***
	 * Método utilizado para exibir as mensagens de estoque de acordo com o tipo de
	 * estoque informado
	 * 
	 * 
	 ****/

	public String[] consultarEstoqueMensagem(String idProd, int opcao) {
		// Builds one display text per lote group of the product's stock, with the quantity
		// formatted to three decimals in the default locale. opcao 2 or 8 gives "qty - lote |
		// validade", 4 gives "qty - tamanho | cor" showing the stored colour id, 12 gives "qty -
		// lote", and any other value the quantity alone. Example: 5 units in lote L1 with opcao 12
		// give "5.000 - L1", with a comma under some locales. No rows give {"0.000"}.
		Cursor cursorMensagem = null;

		try {
			cursorMensagem = consultar(TABELA_ESTOQUE, null, COLUNA_ID_PRODUTO_ESTOQUE + "=?",
					new String[] { String.valueOf(idProd) },
					COLUNA_LOTE_PRODUTO_ESTOQUE, null, null);
		} catch (Exception e) {
		}

		// Math.max keeps at least one slot for the "0.000" fallback.
		String mensagem[] = new String[Math.max(cursorMensagem.getCount(), 1)];

		if (cursorMensagem != null) {
			if (cursorMensagem.moveToFirst()) {
				int j = 0;
				while (!cursorMensagem.isAfterLast()) {
					// 2 e 8: lote e validade, 4: tamanho e cor, 12: lote
					if (opcao == 2 || opcao == 8) {
						// A group with an empty lote leaves its slot null, because j still
						// advances.
						if (cursorMensagem.getString(cursorMensagem.getColumnIndexOrThrow(COLUNA_LOTE_PRODUTO_ESTOQUE))
								.length() > 0) {
							double qtdEstoque = cursorMensagem
									.getDouble(cursorMensagem.getColumnIndexOrThrow(COLUNA_QTD_PRODUTO_ESTOQUE));
							mensagem[j] = String.format("%.3f", qtdEstoque) + " - "
									+ cursorMensagem.getString(
									cursorMensagem.getColumnIndexOrThrow(COLUNA_LOTE_PRODUTO_ESTOQUE))
									+ " | "
									+ cursorMensagem.getString(
									cursorMensagem.getColumnIndexOrThrow(COLUNA_VALIDADE_PRODUTO_ESTOQUE));
						}
					} else if (opcao == 4) {
						String campo1 = cursorMensagem
								.getString(cursorMensagem.getColumnIndexOrThrow(COLUNA_TAMANHO_PRODUTO_ESTOQUE));
						String campo2 = cursorMensagem
								.getString(cursorMensagem.getColumnIndexOrThrow(COLUNA_COR_PRODUTO_ESTOQUE));
						mensagem[j] = String
								.format("%.3f",
										cursorMensagem.getDouble(
												cursorMensagem.getColumnIndexOrThrow(COLUNA_QTD_PRODUTO_ESTOQUE)))
								+ " - " + campo1 + " | " + campo2;
					} else if (opcao == 12) {
						mensagem[j] = String
								.format("%.3f",
										cursorMensagem.getDouble(
												cursorMensagem.getColumnIndexOrThrow(COLUNA_QTD_PRODUTO_ESTOQUE)))
								+ " - " + cursorMensagem
										.getString(cursorMensagem.getColumnIndexOrThrow(COLUNA_LOTE_PRODUTO_ESTOQUE));
					} else {
						mensagem[j] = String.format("%.3f", cursorMensagem
								.getDouble(cursorMensagem.getColumnIndexOrThrow(COLUNA_QTD_PRODUTO_ESTOQUE)));
					}
					j++;
					cursorMensagem.moveToNext();
				}
			} else {
				mensagem[0] = "0.000";
			}
		} else {
			mensagem[0] = "0.000";
		}

		cursorMensagem.close();
		return mensagem;
	}

	/**
	 * Returns the quantity of the first ESTOQUE row that matches the variant for the given stock
	 * type, or 0 when none matches or the query fails. Types 2 and 8 match lote and validade, 12
	 * matches lote, 4 matches size and colour, and any other type matches the product alone.
	 */
	public double saldoEstoque(String idProd, int opcao, String lote, String validade, String tamanho, String cor) {
		Cursor cursorSaldo = null;

		try {
			// 2 e 8: lote e validade, 12: lote, 4: tamanho e cor
			switch (opcao) {
			case 2:
			case 8:
				cursorSaldo = consultar(TABELA_ESTOQUE, null,
						COLUNA_ID_PRODUTO_ESTOQUE + "=?" + " AND (" + COLUNA_LOTE_PRODUTO_ESTOQUE
								+ "=? AND " + COLUNA_VALIDADE_PRODUTO_ESTOQUE + "=?)",
						new String[] { String.valueOf(idProd), String.valueOf(lote), String.valueOf(validade) },
						COLUNA_LOTE_PRODUTO_ESTOQUE, null, null);
				break;

			case 12:
				cursorSaldo = consultar(TABELA_ESTOQUE, null,
						COLUNA_ID_PRODUTO_ESTOQUE + "=?" + " AND (" + COLUNA_LOTE_PRODUTO_ESTOQUE
								+ "=?)",
						new String[] { String.valueOf(idProd), String.valueOf(lote) },
						COLUNA_LOTE_PRODUTO_ESTOQUE, null, null);
				break;

			case 4:
				// The colour arrives as a description and is turned into its GRADE id, because
				// ESTOQUE stores the id.
				Cursor corId = consultar(TABELA_GRADE, new String[] { COLUNA_ID_GRADE },
						COLUNA_DESCRICAO_GRADE + "= ?", new String[] { String.valueOf(cor) }, null, null, null);
				int idGrade = 0; // 0 quando a cor não é encontrada
				if (corId.getCount() > 0 && corId.moveToFirst()) {
					idGrade = corId.getInt(corId.getColumnIndexOrThrow(COLUNA_ID_GRADE));
				}

				cursorSaldo = consultar(TABELA_ESTOQUE, null,
						COLUNA_ID_PRODUTO_ESTOQUE + "=?" + " AND (" + COLUNA_TAMANHO_PRODUTO_ESTOQUE
								+ "=? AND "
								+ COLUNA_COR_PRODUTO_ESTOQUE + "=?)",
						new String[] { String.valueOf(idProd), String.valueOf(tamanho), String.valueOf(idGrade) },
						COLUNA_TAMANHO_PRODUTO_ESTOQUE, null, null);
				break;
			// Type 0 and any unlisted type take the product's first stock row.
			default:
				cursorSaldo = consultar(TABELA_ESTOQUE, null, COLUNA_ID_PRODUTO_ESTOQUE + "=?",
						new String[] { String.valueOf(idProd) }, null, null, null);
				break;
			}

		} catch (Exception e) {
		}

		// moveToFirst is false on an empty cursor, which gives the 0.
		if (cursorSaldo != null && cursorSaldo.moveToFirst())
			return cursorSaldo.getDouble(cursorSaldo.getColumnIndexOrThrow(COLUNA_QTD_PRODUTO_ESTOQUE));
		else
			return 0;

	}

}
