package com.fenvavio.ctrlcenter.optiontable;

import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * A Validator used by the OptionTable
 */
public class OptionTableCellValidator implements ICellEditorValidator
{
	public static final int iINTEGER				= 0;
	
	/**
	 * Only the characters are checked, not their order or range: "-5", "+-1" and "99999999999" all
	 * pass.
	 */
	public  static final String sINTEGER_VALIDATOR	= "[0-9\\-\\+]+";
	
	/**
	 * A name's position here is its type constant, so "integer" must stay at index 0 to match
	 * iINTEGER.
	 */
	private static final String [] validators = { "integer" };
	
	/**
	 * Stays -1 for an unknown validator name, and isValid then accepts every value.
	 */
	private int type = -1;
	
	
	/**
	 * Create a new CellEditor Validator
	 * 
	 * @param validator name of the validator to use
	 */
	public OptionTableCellValidator(String validator)
	{
		for ( int i = 0; i < validators.length; i++ )
			if ( validators[i].equalsIgnoreCase(validator) )
			{
				type = i;
				break;
			}
	}

	/**
	 * Checks if the value is valid for this option.
	 * 
	 * @see org.eclipse.jface.viewers.ICellEditorValidator#isValid(java.lang.Object)
	 */
	public String isValid(Object value)
	{
		switch ( type )
		{
			case iINTEGER:
				return isValidInteger(value);
		}
		
		return null;
	}
	
	private String isValidInteger(Object value)
	{
		if ( value instanceof Integer )
			return null;
		
		if ( value instanceof String && ((String) value).matches(sINTEGER_VALIDATOR) )
			return null;
		
		return Messages.getString("OptionTableCellValidator.0"); //$NON-NLS-1$
	}

}
