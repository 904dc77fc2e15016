/*
 * Seller with a numeric id and a name, stored and returned without checks.
 */
package com.bravevo.softensiemandroid.models;

public class Vendedor {
    private long id;
    private String nome;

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
}
