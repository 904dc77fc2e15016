package com.bravevo.softensiemandroid;

/**
 * Empty final class: it declares no members and cannot be subclassed.
 */
public final class ActivityTransferir$$ExternalSyntheticBackport0 {
}
