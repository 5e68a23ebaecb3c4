/*
 * Defines a workbench preference page that edits the plugin's debug settings in the Activator's
 * preference store through a grid of field editors. The constructor binds the store and sets the
 * page description from the plugin ID and bundle version. The framework then calls
 * createFieldEditors, which adds a launch-type combo built by getLaunchConfigs, two checkboxes, a
 * text field and an integer field. The base class loads and stores the values.
 */
package com.fenvavio.ctrlcenter.preferences;

import com.fenvavio.ctrlcenter.Activator;
import com.fenvavio.ctrlcenter.launch.BuildLaunchUtils;
import com.fenvavio.utils.gui.ComboFieldEditor;

import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Debug preference pages
 */
public class DebugPrefPage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
    public DebugPrefPage() {
        super(FieldEditorPreferencePage.GRID);
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        // If the manifest has no Bundle-Version header this is null, and the description then
        // reads "null" after the "v".
        String releaseVersion = Activator.getDefault().getBundle().getHeaders().get("Bundle-Version");
        String pluginID = Activator.getDefault().getPluginID();
        String description = String.format("%s v%s", pluginID, releaseVersion);
        setDescription(description);
    }

    @Override
    protected void createFieldEditors() {
        // Each combo entry is a name/identifier pair taken from getLaunchConfigs.
        addField(new ComboFieldEditor("launchConfigType", "Default launch configuration type",
                getLaunchConfigs(), getFieldEditorParent()));
        addField(new BooleanFieldEditor(ICtrlCenterConstants.P_BUILD_BEFORE_LAUNCH, "Force &build debugging ", getFieldEditorParent()));
        addField(new StringFieldEditor(ICtrlCenterConstants.P_ABORT_OP, "&GDB Abort command \n('-' for default)", getFieldEditorParent()));
        addField(new IntegerFieldEditor(ICtrlCenterConstants.P_LOAD_PAUSE, "&Pause GDB before image load (ms)", getFieldEditorParent()));
        addField(new BooleanFieldEditor(ICtrlCenterConstants.P_FIND_GDB, "(Debug)Find gdb", getFieldEditorParent()));
    }

    private String[][] getLaunchConfigs() {
        ILaunchConfigurationType launchtypes[] = BuildLaunchUtils.getLaunchConfigurationTypes();
        // One extra slot is kept for the "No default" entry. With three launch types, rows 0 to 2
        // hold the types and row 3 holds "No default"/"none". With no types, that row is the only
        // one.
        String launchCfgs[][] = new String[launchtypes.length+1][];

        for (int i = 0; i < launchtypes.length; i++) {
            launchCfgs[i] = new String[2];
            launchCfgs[i][0] = launchtypes[i].getName();
            launchCfgs[i][1] = launchtypes[i].getIdentifier();
        }

        launchCfgs[launchtypes.length] = new String[2];
        launchCfgs[launchtypes.length][0] = "No default";
        launchCfgs[launchtypes.length][1] = "none";

        return launchCfgs;
    }

    /**
     * Nothing is needed here because the constructor already sets the preference store.
     */
    @Override
    public void init(IWorkbench workbench) {
    }
}
