/*
 * Mutable header of an order or quote, filled through setters and read back field by field. It
 * carries the client's name, document, address and contacts next to the numeric ids of seller,
 * client and payment form. No setter validates or derives anything, so totals, discount and item
 * count hold only what callers store.
 */
package com.bravevo.softensiemandroid.models;

/**
 * An order or a quote with its header values; the ids travel as long Intent extras.
 */
public class Pedido {
    private long id;
    /**
     * Day, month and year are separate ints rather than a Data, so any date check or formatting
     * happens in the callers.
     */
    private int dia;
    private int mes;
    private int ano;
    /**
     * Seller, client and payment form are stored as long ids, while only the client also has its
     * name kept alongside, in nomeCliente.
     */
    private long vendedor;
    private long cliente;
    private String nomeCliente;
    /**
     * Totals and discount are doubles, so sums of prices carry binary rounding, e.g. 0.1 + 0.2
     * gives 0.30000000000000004; round before comparing or showing.
     */
    private double total;
    private double totalLiquido;
    /**
     * A double, so fractional quantities such as 1.5 of a product add up without truncation.
     */
    private double qtdTotalItens;
    private long formaPagamento;
    /**
     * Int flag handled only as a number here; the accessor is spelled getEFrete, while Venda
     * spells its own geteFrete.
     */
    private int eFrete;
    private double desconto;
    private String observacao;
    private int emailEnviado;
    /**
     * Starts as the empty string, unlike every other String field here, so getDataEntrega returns
     * "" rather than null on a fresh Pedido.
     */
    private String dataEntrega = "";
    private String documento;
    private String cidade;
    private String endereco;
    private String bairro;
    private String email;
    private String telefone;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public int getMes() {
        return mes;
    }

    public void setMes(int mes) {
        this.mes = mes;
    }

    public int getAno() {
        return ano;
    }

    public void setAno(int ano) {
        this.ano = ano;
    }

    public long getVendedor() {
        return vendedor;
    }

    public void setVendedor(long vendedor) {
        this.vendedor = vendedor;
    }

    public long getCliente() {
        return cliente;
    }

    public void setCliente(long cliente) {
        this.cliente = cliente;
    }

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getTotalLiquido() {
        return totalLiquido;
    }

    public void setTotalLiquido(double totalLiquido) {
        this.totalLiquido = totalLiquido;
    }

    public double getQtdTotalItens() {
        return qtdTotalItens;
    }

    public void setQtdTotalItens(double qtdTotalItens) {
        this.qtdTotalItens = qtdTotalItens;
    }

    public long getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(long formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public int getEFrete() {
        return eFrete;
    }

    public void setEFrete(int eFrete) {
        this.eFrete = eFrete;
    }

    public double getDesconto() {
        return desconto;
    }

    public void setDesconto(double desconto) {
        this.desconto = desconto;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getemailEnviado() {
        return emailEnviado;
    }

    public String getDataEntrega() {
        return dataEntrega;
    }

    public void setDataEntrega(String dataEntrega) {
        this.dataEntrega = dataEntrega;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getEndereco() {
        return endereco;
    }

    public void setEndereco(String endereco) {
        this.endereco = endereco;
    }

    public String getBairro() {
        return bairro;
    }

    public void setBairro(String bairro) {
        this.bairro = bairro;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelefone() {
        return telefone;
    }

    public void setTelefone(String telefone) {
        this.telefone = telefone;
    }
}
