package com.bravevo.softensiemandroid.viewmodels.transferir;

/**
 * Empty class with no fields or methods; instances carry no state.
 */
public class Transferencia {
}
