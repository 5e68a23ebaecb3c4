/*
 * Plug-in activator that keeps the most recently constructed instance in a static field for
 * getDefault. It registers two CDT toolbar icons in the image registry under the constant keys,
 * and looks them up without regard to case, logging a miss instead of failing.
 */
package com.fenvavio.ctrlcenter;

import com.fenvavio.ctrlcenter.preferences.ICtrlCenterConstants;
import com.fenvavio.utils.general.AbstractCommonActivator;
import com.fenvavio.utils.general.Reporter;
import com.fenvavio.utils.icons.IconsUtils;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractCommonActivator
{
	/**
	 * Null until the first constructor call; each new construction overwrites it.
	 */
	private static Activator instance;
	
	protected static void setInstance(Activator _instance) 
	{
		instance = _instance;
	}
	/**
	 * The shared instance
	 * 
	 */
	public static Activator getDefault()
	{
		return instance;
	}

	public Activator()
	{
		setInstance(this);
	}

	public ImageDescriptor getImageDescriptor(String key) 
	{
		// The registered keys are lowercase, so "EDIT" becomes "edit" and matches sIMG_EDIT.
		String name = key.toLowerCase();
		ImageDescriptor img = getImageRegistry().getDescriptor(name);
		// A miss is logged and traced, yet null is still returned to the caller, who must handle
		// it.
		if (img == null)
		{
			String msg = String.format("Internal error: cannot find image %s", key);
			Reporter.log(getPluginID(), msg, null);
			trace(msg);
		}
		return img;
	}
	
	/**
	 * Returns the unique identifier of this plug-in.
	 */
	public String getUniqueIdentifier()
	{
		return getDefault().getBundle().getSymbolicName();
	}

	protected void initializeImageRegistry(ImageRegistry reg) 
	{
        IconsUtils.registerImage(reg, ICtrlCenterConstants.sIMG_EDIT,   "org.eclipse.cdt.ui", "elcl16/wordassist_co.gif");
        IconsUtils.registerImage(reg, ICtrlCenterConstants.sIMG_CHOICE, "org.eclipse.cdt.ui", "elcl16/history_list.gif");
    }

    @Override
    public void post_start(BundleContext context) {
    }
}
