/*
 * Answers every request to add source containers with exactly one new CRT source container under a
 * fixed label. The shell and director arguments are not read, and editing stays disabled through
 * the shared base class.
 */
package com.fenvavio.ctrlcenter.sourcelookup.crt;

import com.fenvavio.ctrlcenter.sourcelookup.SourceContainerBrowser;

import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.swt.widgets.Shell;

public class CRTSourceContainerBrowser extends SourceContainerBrowser {

  /* (non-Javadoc)
   * @see com.fenvavio.ctrlcenter.sourcelookup.SourceContainerBrowser#addSourceContainers(org.eclipse.swt.widgets.Shell, org.eclipse.debug.core.sourcelookup.ISourceLookupDirector)
   */
  @Override
  public ISourceContainer[] addSourceContainers(Shell shell,
      ISourceLookupDirector director) {
    return new ISourceContainer[] { new CRTSourceContainer("CRT source container") };
  }

}
