/*
 * Plain holder for one client's data, filled and read through get/set pairs with no checks or
 * conversion; ClienteTest reads these objects back from the client list adapter. Every String
 * field starts null and every number at 0 until a setter runs.
 */
package com.bravevo.softensiemandroid.models;

/**
 * A CLIENTE row.
 */
public class Cliente {
    /**
     * Long key; ClienteTest expects the next client saved after the eight seeded ones to be number
     * 9.
     */
    private long id;
    /**
     * Can be null; the test helper nomes then reads getCidade instead, so a list row without a
     * name still yields text.
     */
    private String nome;
    /**
     * ClienteTest expects CLIENTE.tipo_pessoa 2 for a client saved as a legal entity; here it is a
     * bare int with no range check.
     */
    private int tipoPessoa;
    /**
     * Kept with its punctuation, as in 355.557.183-49, so a search such as "555." works on the
     * formatted text.
     */
    private String cpfCnpj;
    private String endereco;
    private String bairro;
    private String cidade;
    private String fone1;
    private String fone2;
    private String fone3;
    private String email;
    private String situacao;
    private String formaPagamento;
    /**
     * Credit limit, days and balance are kept as text, so any arithmetic on them must parse the
     * string and handle null first.
     */
    private String limiteCredito;
    private String diasConta;
    private String saldoConta;
    private int criadoPeloApp;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public int getTipoPessoa() {
        return tipoPessoa;
    }

    public void setTipoPessoa(int tipoPessoa) {
        this.tipoPessoa = tipoPessoa;
    }

    public String getCpfCnpj() {
        return cpfCnpj;
    }

    public void setCpfCnpj(String cpfCnpj) {
        this.cpfCnpj = cpfCnpj;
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

    public String getCidade() {
        return cidade;
    }

    public void setCidade(String cidade) {
        this.cidade = cidade;
    }

    public String getFone1() {
        return fone1;
    }

    public void setFone1(String fone1) {
        this.fone1 = fone1;
    }

    public String getFone2() {
        return fone2;
    }

    public void setFone2(String fone2) {
        this.fone2 = fone2;
    }

    public String getFone3() {
        return fone3;
    }

    public void setFone3(String fone3) {
        this.fone3 = fone3;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSituacao() {
        return situacao;
    }

    public void setSituacao(String situacao) {
        this.situacao = situacao;
    }

    public String getFormaPagamento() {
        return formaPagamento;
    }

    public void setFormaPagamento(String formaPagamento) {
        this.formaPagamento = formaPagamento;
    }

    public String getLimiteCredito() {
        return limiteCredito;
    }

    public void setLimiteCredito(String limiteCredito) {
        this.limiteCredito = limiteCredito;
    }

    public String getDiasConta() {
        return diasConta;
    }

    public void setDiasConta(String diasConta) {
        this.diasConta = diasConta;
    }

    public String getSaldoConta() {
        return saldoConta;
    }

    public void setSaldoConta(String saldoConta) {
        this.saldoConta = saldoConta;
    }

    public int getCriadoPeloApp() {
        return criadoPeloApp;
    }

    public void setCriadoPeloApp(int criadoPeloApp) {
        this.criadoPeloApp = criadoPeloApp;
    }
}
