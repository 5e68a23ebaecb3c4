/*
 * Source lookup director that holds one CRT source container, created during construction. It
 * accepts containers of the CRT type as well as any type its base class accepts.
 */
package com.fenvavio.ctrlcenter.sourcelookup.crt;

import com.fenvavio.ctrlcenter.sourcelookup.SourceLookupDirector;

import org.eclipse.debug.core.sourcelookup.ISourceContainerType;

public class CRTSourceLookupDirector extends SourceLookupDirector {


  /**
   * Constructor
   */
  public CRTSourceLookupDirector() {
    super();
    // Set after super() has run, so the inherited field holds the CRT container from the moment
    // construction finishes.
    container = new CRTSourceContainer("CRT source container");
  }

  @Override
  public boolean supportsSourceContainerType(ISourceContainerType type) {
    // A match on the CRT type id returns true at once; any other type is left to the base class.
    if (type.getId().equals(CRTSourceContainer.TYPE_ID))
      return true;
    return super.supportsSourceContainerType(type);
  }

}
