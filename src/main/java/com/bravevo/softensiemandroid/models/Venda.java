/*
 * List row for orders and quotes, narrower than Pedido: the same date, client, document, totals,
 * payment, seller, freight flag, note and delivery fields, but no address or contact data. Values
 * are only stored and returned.
 */
package com.bravevo.softensiemandroid.models;

/**
 * One row of the order and quote lists.
 */
public class Venda {
    private long id;
    /**
     * The date is three separate ints; whoever shows it must format day, month and year itself.
     */
    private int dia;
    private int mes;
    private int ano;
    /**
     * Client name is held as text next to the numeric client id in cliente; nothing here keeps the
     * two consistent.
     */
    private String nomeCliente;
    private String documento;
    private long cliente;
    /**
     * Gross and net totals are doubles, so binary rounding applies; format with a fixed number of
     * decimals before showing.
     */
    private double total;
    private double totalLiquido;
    private double qtdTotalItens;
    private long formaPagamento;
    private String observacao;
    private long vendedor;
    /**
     * Accessor names here are geteFrete and seteFrete, unlike Pedido's getEFrete and setEFrete, so
     * code moving a value across must call each class's own spelling.
     */
    private int eFrete;
    /**
     * Starts null, not "" as in Pedido, so copy or display code must handle a missing delivery
     * date.
     */
    private String dataEntrega;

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

    public String getNomeCliente() {
        return nomeCliente;
    }

    public void setNomeCliente(String nomeCliente) {
        this.nomeCliente = nomeCliente;
    }

    public String getDocumento() {
        return documento;
    }

    public void setDocumento(String documento) {
        this.documento = documento;
    }

    public long getCliente() {
        return cliente;
    }

    public void setCliente(long cliente) {
        this.cliente = cliente;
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

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public long getVendedor() {
        return vendedor;
    }

    public void setVendedor(long vendedor) {
        this.vendedor = vendedor;
    }

    public int geteFrete() {
        return eFrete;
    }

    public void seteFrete(int eFrete) {
        this.eFrete = eFrete;
    }

    public String getDataEntrega() {
        return dataEntrega;
    }

    public void setDataEntrega(String dataEntrega) {
        this.dataEntrega = dataEntrega;
    }
}
