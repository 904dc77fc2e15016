/*
 * Turns one int code into three public booleans so that at most one of none, settings and delete
 * is true.
 */
package com.bravevo.softensiemandroid.models;

/**
 * 
 * Classe para controlar a situacao dos icones
 * 
 */
public class ShowIcon {
	public static final int NONE = -1, SETTINGS = 0, DELETE = 1;
	public boolean none = false;
	public boolean settings = false;
	public boolean delete = false;

	/**
	 * Any code other than NONE, SETTINGS or DELETE leaves all three flags false.
	 */
	public ShowIcon(int somenteIcone) {
		if (somenteIcone == NONE) {
			settings = false;
			delete = false;
			none = true;
		}

		if (somenteIcone == SETTINGS) {
			settings = true;
			delete = false;
			none = false;
		}

		if (somenteIcone == DELETE) {
			settings = false;
			delete = true;
			none = false;
		}
	}
}
