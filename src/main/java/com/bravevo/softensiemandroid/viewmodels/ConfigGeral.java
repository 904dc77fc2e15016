/*
 * An empty public class with no fields or methods.
 */
package com.bravevo.softensiemandroid.viewmodels;

public class ConfigGeral {
}
