package com.fenvavio.ctrlcenter.utilities.flash;

import com.fenvavio.config.database.TargetConfig;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Shell;

/**
 * Factory for flash utility dialogs. Flash tools contributed through
 * the com.fenvavio.ctrlcenter.flash extension point implement this interface.
 */

public interface IFlashDialogFactory {
	/**
	 * Returns a flash utility dialog that will be used by
	 * the flash handler. The dialog must extend CommonFlashDialog.
	 */
	public CommonFlashDialog create(Shell shell, TargetConfig config, IResource project);
}
