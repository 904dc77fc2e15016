/*
 * Immutable date value: the three fields are final and set once by the constructor, which accepts
 * any numbers without checking the day or month.
 */
package com.bravevo.softensiemandroid.models;

/**
 * A calendar day; the month runs from 1 to 12.
 */
public class Data {
    private final int dia;
    private final int mes;
    private final int ano;

    public Data(int dia, int mes, int ano) {
        this.dia = dia;
        this.mes = mes;
        this.ano = ano;
    }

    public int getDia() {
        return dia;
    }

    public int getMes() {
        return mes;
    }

    public int getAno() {
        return ano;
    }
}
