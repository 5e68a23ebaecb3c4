/*
 * Tests open Window > Preferences at a page id without blocking, find the page's controls by type
 * in tree order, enter values by setting them and firing events, and press OK through the dialog's
 * default button. They then check the plugin's preference store or the preferences service. After
 * each test any open preference dialog is closed and every key in KEYS is reset to its default, so
 * no test sees another's edits. The static helpers are also used by ProjectToolOptionsTest.
 */
package com.fenvavio.ctrlcenter.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.fenvavio.ctrlcenter.Activator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Window > Preferences, the binary utilities page and the debug page. */
public class PreferencePagesTest {
	static final String PREFIX = "com.fenvavio.ctrlcenter.";
	/**
	 * The first eight keys belong, in order, to the eight text fields of the binary utilities
	 * page; the rest are stored by the debug page.
	 */
	static final String[] KEYS = { "infoCmd", "sizeCmd", "binaryCmd", "hexCmd", "srecCmd", "stripCmd", "disassCmd",
			"disassExt", "launchConfigType", "buildbeforelaunch", "abortop", "loadpause", "findgdb" };
	final IPreferenceStore store = Activator.getDefault().getPreferenceStore();

	@AfterEach
	public void closeDialogsAndResetPreferences() {
		closeDialogs();
		for (String key : KEYS)
			store.setToDefault(key);
	}

	@Test
	public void binaryUtilitiesPageShowsLabelledTemplatesAndOkStoresAnEdit() {
		ResourceBundle messages = messages("preferences");
		PreferenceDialog dialog = open(PreferencesUtil.createPreferenceDialogOn(null, PREFIX + "preferences.PrefPage", null, null));
		IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
		List<Label> labels = all(page, Label.class);
		List<Text> texts = all(page, Text.class);
		assertEquals(8, texts.size());
		for (int i = 0; i < 8; i++) {
			// Labels and texts pair up by index: i = 0 checks label PrefPage_1 against the default
			// of infoCmd.
			assertEquals(messages.getString("PrefPage_" + (i + 1)), labels.get(i).getText());
			assertEquals(store.getDefaultString(KEYS[i]), texts.get(i).getText(), KEYS[i]);
			// the four objcopy commands explain their variables
			assertEquals(i >= 2 && i < 6 ? messages.getString("PrefPage_0") : null, texts.get(i).getToolTipText());
		}
		type(texts.get(2), "objcopy -O binary x.axf x.bin");
		ok(dialog);
		// Read through the preferences service, so it checks that OK stored the edit under the
		// plugin's node.
		assertEquals("objcopy -O binary x.axf x.bin", Platform.getPreferencesService().getString("com.fenvavio.ctrlcenter", "binaryCmd", null, null));
	}

	@Test
	public void restoreDefaultsBringsBackTheInitializersTemplates() {
		// The edits are stored before opening, so the page starts from them and Restore Defaults
		// must replace each.
		for (int i = 0; i < 8; i++)
			store.setValue(KEYS[i], "edited");
		PreferenceDialog dialog = open(PreferencesUtil.createPreferenceDialogOn(null, PREFIX + "preferences.PrefPage", null, null));
		IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
		click(button(page, JFaceResources.getString("defaults")));
		List<Text> texts = all(page, Text.class);
		assertEquals("arm-none-eabi-objcopy -O binary \"${FileName}\" \"${FileBaseName}.bin\"", texts.get(2).getText());
		assertEquals("dis", texts.get(7).getText());
		ok(dialog);
		for (int i = 0; i < 8; i++)
			assertEquals(store.getDefaultString(KEYS[i]), store.getString(KEYS[i]), KEYS[i]);
	}

	@Test
	public void debugPageListsTheLaunchTypeAndStoresChoicesMadeAfterRestoreDefaults() {
		PreferenceDialog dialog = open(PreferencesUtil.createPreferenceDialogOn(null, PREFIX + "preferences.DebugPrefPage", null, null));
		IPreferencePage page = (IPreferencePage) dialog.getSelectedPage();
		assertEquals("com.fenvavio.ctrlcenter v" + Platform.getBundle("com.fenvavio.ctrlcenter").getVersion(), page.getDescription());
		ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(PREFIX + "launchType");
		Combo combo = all(page, Combo.class).get(0);
		assertArrayEquals(new String[] { type.getName(), "No default" }, combo.getItems());
		// Restore Defaults runs first, so the values checked after OK come from the choices made
		// after it.
		click(button(page, JFaceResources.getString("defaults")));
		combo.select(0);
		click(combo);
		// Check boxes are told apart from push buttons by the CHECK style bit.
		List<Button> checks = all(page, Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).toList();
		checks.get(0).setSelection(false);
		click(checks.get(0));
		checks.get(1).setSelection(true);
		click(checks.get(1));
		List<Text> texts = all(page, Text.class);
		type(texts.get(0), "monitor reset");
		type(texts.get(1), "500");
		ok(dialog);
		assertEquals(type.getIdentifier(), store.getString("launchConfigType"));
		assertFalse(store.getBoolean("buildbeforelaunch"));
		assertTrue(store.getBoolean("findgdb"));
		assertEquals("monitor reset", store.getString("abortop"));
		assertEquals(500, store.getInt("loadpause"));
	}

	/**
	 * Closes each open shell whose data is a PreferenceDialog, so a failed test leaves none to the
	 * next.
	 */
	static void closeDialogs() {
		for (Shell shell : Display.getCurrent().getShells())
			if (!shell.isDisposed() && shell.getData() instanceof PreferenceDialog dialog)
				dialog.close();
	}

	static ResourceBundle messages(String pkg) {
		// Loads the package's messages bundle for the root locale through the plugin's class
		// loader.
		return ResourceBundle.getBundle(PREFIX + pkg + ".messages", Locale.ROOT, Activator.class.getClassLoader());
	}

	static PreferenceDialog open(PreferenceDialog dialog) {
		// Opens without blocking, so the test goes on with the dialog shown.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** The page's controls of that type, without the parts of a CCombo. */
	static <T> List<T> all(IPreferencePage page, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : TestSupport.controls((Composite) page.getControl()))
			if (type.isInstance(c) && !(c.getParent() instanceof CCombo))
				found.add(type.cast(c));
		return found;
	}

	static Button button(IPreferencePage page, String text) {
		for (Button b : all(page, Button.class))
			if (text.equals(b.getText()))
				return b;
		// fail always throws; its generic result lets the method type-check as returning a Button.
		return fail("no button " + text);
	}

	static void click(Control control) {
		control.notifyListeners(SWT.Selection, new Event());
	}

	static void type(Text text, String value) {
		text.setText(value);
		// setText already sends Modify; KeyUp is fired as well for listeners that react to key
		// events.
		text.notifyListeners(SWT.KeyUp, new Event());
	}

	static void ok(PreferenceDialog dialog) {
		// The default button is OK; a null shell afterwards means the dialog accepted the page and
		// closed.
		click(dialog.getShell().getDefaultButton());
		assertEquals(null, dialog.getShell());
	}
}
