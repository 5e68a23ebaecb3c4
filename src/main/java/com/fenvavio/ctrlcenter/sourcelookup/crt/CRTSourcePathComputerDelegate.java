/*
 * Adds a CRT source container, labelled for path lookup, to the list the base source path computer
 * passes in. Each call appends a fresh container, so calling it twice on the same list adds two.
 */
package com.fenvavio.ctrlcenter.sourcelookup.crt;

import com.fenvavio.ctrlcenter.sourcelookup.SourcePathComputerDelegate;

import java.util.ArrayList;

import org.eclipse.debug.core.sourcelookup.ISourceContainer;

public class CRTSourcePathComputerDelegate extends SourcePathComputerDelegate {

  /* (non-Javadoc)
   * @see com.fenvavio.ctrlcenter.sourcelookup.SourcePathComputerDelegate#addSourceContainer(java.util.ArrayList)
   */
  @Override
  protected void addSourceContainer(ArrayList<ISourceContainer> containers) {
    containers.add(new CRTSourceContainer("CRT source path lookup"));
  }

}
