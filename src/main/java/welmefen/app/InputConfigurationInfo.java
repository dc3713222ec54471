package welmefen.app;

import welmefen.util.HelpInfo;

/**
 * InputConfigurationInfo provides a simple data interface to the users of
 * Editor to allow for configuring which features of Editor the applet/application
 * will have.
 * 
 */
public class InputConfigurationInfo {
	/**
	 * Both menus default to off, unlike AuthorConfigurationInfo, whose options default to on.
	 */
	private boolean haveMenu = false;
	private boolean haveInsertMenu = false;
	private boolean allowVersionCheck = false;

	/**
	 * The editor type lives in the static HelpInfo, so the most recently constructed configuration
	 * object sets it for everyone.
	 */
	public InputConfigurationInfo() {
		// 0 selects the input editor
		HelpInfo.setEditor_Type(0);
	}

	/**
	 * Returns a boolean value indicating whether version checking is allowed.
	 * @return boolean indicating whether version checking is allowed.
	 */
	public boolean getAllowVersionCheck() {
		return allowVersionCheck;
	}

	/**
	 * Sets a boolean value to indicate whether version checking is allowed.
	 * @param flag If true, version checking is allowed. If false, version
	 * checking will not be allowed.
	 */
	public void setAllowVersionCheck(boolean flag) {
		allowVersionCheck = flag;
	}

	/**
	 * Gets a boolean value that indicates whether a menu will be available.
	 * @return Boolean that indicates whether a menu is available.
	 */
	public boolean getMenuAvailable() {
		return haveMenu;
	}

	/**
	 * Sets a boolean value to indicate whether a menu will be available.
	 * @param flag Boolean value. If true, a menu will be available. If false,
	 * no menu will be shown, and the buttons for the menu will be displayed.
	 */
	public void setMenuAvailable(boolean flag) {
		haveMenu = flag;
	}

	/**
	 * Gets a boolean value indicating whether an Insert menu is available.
	 * @return Boolean indicating whether an Insert menu is available.
	 */
	public boolean getInsertMenuAvailable() {
		return haveInsertMenu;
	}

	/**
	 * Sets a boolean value to indicate whether an Insert menu will be available.
	 * @param flag Boolean value. If true, an Insert menu will be available. If
	 * false, no Insert menu will be shown.
	 */
	public void setInsertMenuAvailable(boolean flag) {
		haveInsertMenu = flag;
	}

	/**
	 * The help type is stored in the static HelpInfo, not in this object.
	 */
	public void setHelp(int helpType) {
		HelpInfo.setHelpType(helpType);
	}

	/**
	 * Sets the type of help to be displayed in the help dialog box.
	 * @param helpType Set to HELP_ONLINE, HELP_CLASS, or 
	 * HELP_ABOUT.
	 * @param param If helpType is HELP_ONLINE, enter the help-information URL.
	 * If helpType is HELP_CLASS, enter the help class, which should be an 
	 * infoframe with HashLink indexing.
	 */
	public void setHelp(int helpType, String param) {
		HelpInfo.setHelpType(helpType, param);
	}
}
