package com.bravevo.softensiemandroid.componentes;

/**
 * For input views that check their own content and show an error when the check fails.
 */
public interface Validatable {
    /**
     * Retorna true caso esteja validado corretamente
     * @param erro string a ser apresentada em modo erro
     * @return validação de erro
     */
    boolean validate(String erro);
    /**
     * Retorna true caso esteja validado corretamente, porém, sem mensagem de erro.
     * No erro exibe uma mensagem padrão.
     */
    boolean validate();
}
