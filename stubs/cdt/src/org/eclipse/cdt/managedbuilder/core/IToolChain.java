// CDT stand-in (org.eclipse.cdt.managedbuilder.core): the tool chain of a configuration.
package org.eclipse.cdt.managedbuilder.core;

public interface IToolChain {
}
