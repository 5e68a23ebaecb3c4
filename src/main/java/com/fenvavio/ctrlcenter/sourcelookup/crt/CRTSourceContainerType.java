/*
 * Rebuilds a CRT source container from a stored memento. The memento's content is never read, so
 * every restore gives a new container with the same fixed name.
 */
package com.fenvavio.ctrlcenter.sourcelookup.crt;

import com.fenvavio.ctrlcenter.sourcelookup.SourceContainerType;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;

public class CRTSourceContainerType extends SourceContainerType {

  /* (non-Javadoc)
   * @see org.eclipse.debug.core.sourcelookup.ISourceContainerType#createSourceContainer(java.lang.String)
   */
  @Override
  public ISourceContainer createSourceContainer(String memento) throws CoreException {
    return new CRTSourceContainer("CRT source container");
  }

}
