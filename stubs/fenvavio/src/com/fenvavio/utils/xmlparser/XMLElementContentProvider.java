// Replacement of the maker's library class: content provider over parsed XML elements.
package com.fenvavio.utils.xmlparser;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class XMLElementContentProvider implements IStructuredContentProvider {
	@Override
	public Object[] getElements(Object input) {
		return input instanceof Object[] elements ? elements : new Object[0];
	}
}
