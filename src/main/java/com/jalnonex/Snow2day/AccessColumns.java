/*
 * Maps an access number from 1 to 6 to its column names by delegating to a SnowReport's name
 * tables.
 */
package com.jalnonex.Snow2day;

/**
 * Names of the parte_nieve columns that hold the six access roads of a resort: the road name
 * and its state, for accesses 1 to 6. The names are the ones SnowReport keeps for them.
 */
public class AccessColumns {

	private SnowReport names = new SnowReport();

	public AccessColumns() {
	}

	/** Column with the name of access i (1 to 6) */
	public String getNameColumn(int i) {
		// Outside 1 to 6 this returns "field-not-found" rather than throwing.
		return names.getFieldName(i);
	}

	/** Column with the state of access i (1 to 6) */
	public String getStatusColumn(int i) {
		return names.getStateName(i);
	}
}
