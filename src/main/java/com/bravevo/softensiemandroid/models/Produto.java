/*
 * Product record with the stock fields open for direct access and the rest behind getters and
 * setters. Nine price levels and two price-table names sit side by side with no link between them
 * in this class, and nothing here computes or checks a value.
 */
package com.bravevo.softensiemandroid.models;

/**
 * A PRODUTO row. id, tpEstoque and qtdEstoque are also read and written directly as fields;
 * qtdEstoque stays null until the stock is looked up.
 */
public class Produto {
    /**
     * The key is text, so two ids compare with equals, and as strings "10" sorts before "9".
     */
    public String id;
    /**
     * Int stock type, read and written directly as a field as well as through its accessors.
     */
    public int tpEstoque;
    /**
     * Boxed so that null can mean not yet looked up; unboxing it while null, as in double q =
     * p.getQtdEstoque(), throws NullPointerException.
     */
    public Double qtdEstoque;
    private String descricao;
    private String unidade;
    /**
     * Prices are floats with about seven significant digits, so 1234567.89 is held as 1234567.875
     * and its cents are already off; take care when multiplying into double totals.
     */
    private float preco1;
    private float preco2;
    private float preco3;
    private float preco4;
    private float preco5;
    private float preco6;
    private float preco7;
    private float preco8;
    private float preco9;
    /**
     * Photo file name, stored as given with no path handling here.
     */
    private String nomeArquivoFoto;
    private String nomeGrupo;
    private String nomeTabelaPreco1;
    private String nomeTabelaPreco2;
    /**
     * Barcode kept as text, so leading zeros, as in 00123, are not lost.
     */
    private String codigoBarras;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTpEstoque() {
        return tpEstoque;
    }

    public void setTpEstoque(int tpEstoque) {
        this.tpEstoque = tpEstoque;
    }

    public Double getQtdEstoque() {
        return qtdEstoque;
    }

    /**
     * Takes a primitive that is boxed on assignment, so this setter can never put the field back
     * to null; only a direct write of qtdEstoque can.
     */
    public void setQtdEstoque(double qtdEstoque) {
        this.qtdEstoque = qtdEstoque;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getUnidade() {
        return unidade;
    }

    public void setUnidade(String unidade) {
        this.unidade = unidade;
    }

    public float getPreco1() {
        return preco1;
    }

    public void setPreco1(float preco1) {
        this.preco1 = preco1;
    }

    public float getPreco2() {
        return preco2;
    }

    public void setPreco2(float preco2) {
        this.preco2 = preco2;
    }

    public float getPreco3() {
        return preco3;
    }

    public void setPreco3(float preco3) {
        this.preco3 = preco3;
    }

    public float getPreco4() {
        return preco4;
    }

    public void setPreco4(float preco4) {
        this.preco4 = preco4;
    }

    public float getPreco5() {
        return preco5;
    }

    public void setPreco5(float preco5) {
        this.preco5 = preco5;
    }

    public float getPreco6() {
        return preco6;
    }

    public void setPreco6(float preco6) {
        this.preco6 = preco6;
    }

    public float getPreco7() {
        return preco7;
    }

    public void setPreco7(float preco7) {
        this.preco7 = preco7;
    }

    public float getPreco8() {
        return preco8;
    }

    public void setPreco8(float preco8) {
        this.preco8 = preco8;
    }

    public float getPreco9() {
        return preco9;
    }

    public void setPreco9(float preco9) {
        this.preco9 = preco9;
    }

    public String getNomeArquivoFoto() {
        return nomeArquivoFoto;
    }

    public void setNomeArquivoFoto(String nomeArquivoFoto) {
        this.nomeArquivoFoto = nomeArquivoFoto;
    }

    public String getNomeGrupo() {
        return nomeGrupo;
    }

    public void setNomeGrupo(String nomeGrupo) {
        this.nomeGrupo = nomeGrupo;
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

    public String getCodigoBarras() {
        return codigoBarras;
    }

    public void setCodigoBarras(String codigoBarras) {
        this.codigoBarras = codigoBarras;
    }
}
