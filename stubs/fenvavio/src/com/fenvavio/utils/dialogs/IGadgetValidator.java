// Replacement of the maker's library interface: checks the values of a GadgetDialog's gadgets.
package com.fenvavio.utils.dialogs;

public interface IGadgetValidator {
	/** Null when the values are fine, else the message to show (OK stays disabled meanwhile). */
	String validate(GadgetData[] gadgets);
}
