/*
 * Three-way switch: ON and OFF become field-existence checks, DO_NOT_CARE adds none.
 */
package com.taldetec.ngs.decisionsupport;

public enum ToggleState {
	ON,
	OFF,
	DO_NOT_CARE,
}
