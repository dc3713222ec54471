package welmefen.app;

import welmefen.util.HelpInfo;

/**
 * AuthorConfigurationInfo provides a simple data interface to Editor's
 * customize dialog, allowing application programmers to control which
 * of Editor's toolbars, menus, and buttons appear.
 * 
 */
public class AuthorConfigurationInfo {
	/**
	 * Every option starts enabled except version checking, so a new instance shows all
	 * configurable parts and never checks versions until setAllowVersionCheck(true) is called.
	 */
	private boolean toolbarConfig = true;
	private boolean spacebar = true;
	private boolean parenthesesStretchy = true;
	private boolean autoItalic = true;
	private boolean greekUppercase = true;
	private boolean commonFunctions = true;
	private boolean renderDDdoublestruck = true;
	private boolean generalPref = true;
	private boolean fontFamily = true;
	private boolean allowVersionCheck = false;
    private boolean buttons     = true;

	/**
	 * setEditor_Type is static, so the editor type is shared rather than kept per instance;
	 * constructing an InputConfigurationInfo afterwards sets it back to 0, and the last
	 * configuration constructed decides.
	 */
	public AuthorConfigurationInfo() {
		// 1 selects the author editor
		HelpInfo.setEditor_Type(1);
	}
	/**
	 * Returns a boolean value that indicates whether the "Toolbar Configuration" group
	 * box in the Insert tab of the Customize dialog box will be shown.
	 * @return true if enabled; false if otherwise.
	 */
	public boolean includeToolbarConfig() {
		return toolbarConfig;
	}
	/**
	 * Sets whether the "Toolbar Configuration" group box in the Insert tab of the
	 * Customize dialog box will be shown.
	 * @param flag Use <code>true</code> to show this group box;
	 *			<code>false</code> to hide it.
	 * @see #includeToolbarConfig()
	 */
	public void setIncludeToolbarConfig(boolean flag) {
		toolbarConfig = flag;
	}
	/**
	 * Returns a boolean value that indicates whether the spacebar toolbar will be shown.
	 * @return true if enabled; false if otherwise.
	 */
	public boolean includeSpacebar() {
		return spacebar;
	}
	/**
	 * Sets whether the spacebar toolbar will be displayed.
	 * @param flag Use <code>true</code> to show the spacebar;
	 *			<code>false</code> to hide it.
	 * @see #includeSpacebar()
	 */
	public void setIncludeSpacebar(boolean flag) {
		spacebar = flag;
	}
	/**
	 * Returns a boolean value that indicates whether the stretchy parenthesis submenu will be disabld or not.
	 * if disabled, the stretch check box will always checked.
	 * @return true if not able to change the state; false if otherwise.
	 */
	public boolean includeParenthesesStretchy() {
		// This class only stores the flag and nothing here acts on it. Whether true means shown,
		// enabled or locked depends on the dialog that reads it.
		return parenthesesStretchy;
	}
	/**
	 * Sets whether the stretchy parenthesis submenu will be disabled or not.
	 * if disabled, the stretch check box will always checked.
	 * @param flag Use <code>false</code> to enable stretchy submenu;
	 *			<code>true</code> to disable it.
	 * @see #includeParenthesesStretchy()
	 */
	public void setIncludeParenthesesStretchy(boolean flag) {
		parenthesesStretchy = flag;
	}
	/**
	 * Returns a boolean value that indicates whether the autoItalic feature will be disabled or not.
	 * @return true if not able to change the state; false if otherwise.
	 */
	public boolean includeAutoItalic() {
		return autoItalic;
	}
	/**
	 * Sets whether the autoItalic feature will be disabled or not.
	 * @param flag Use <code>false</code> to disable autoItalic feature;
	 *			<code>true</code> to enable it.
	 * @see #includeAutoItalic()
	 */
	public void setIncludeAutoItalic(boolean flag) {
		autoItalic = flag;
	}
	/**
	 * Returns a boolean value that indicates whether the greek uppercase setting will be disabled or not.
	 * @return true if not able to change the state; false if otherwise.
	 */
	public boolean includeGreekUppercase() {
		return greekUppercase;
	}
	/**
	 * Sets whether the greek uppercase setting will be disabled or not.
	 * @param flag Use <code>false</code> to disable greek uppercase setting;
	 *			<code>true</code> to enable it.
	 * @see #includeGreekUppercase()
	 */
	public void setIncludeGreekUppercase(boolean flag) {
		greekUppercase = flag;
	}
	/**
	 * Returns a boolean value that indicates whether the auto-recognized functions setting will be disabled or not.
	 * @return true if not able to change the state; false if otherwise.
	 */
	public boolean includeCommonFunctions() {
		return commonFunctions;
	}
	/**
	 * Sets whether the auto-recognized functions setting will be disabled or not.
	 * @param flag Use <code>false</code> to disable auto-recognized functions setting;
	 *			<code>true</code> to enable it.
	 * @see #includeCommonFunctions()
	 */
	public void setIncludeCommonFunctions(boolean flag) {
		commonFunctions = flag;
	}
	/**
	 * Returns a boolean value that indicates whether the rendered doublestruck symbols setting will be disabled or not.
	 * @return true if not able to change the state; false if otherwise.
	 */
	public boolean includeRenderDDdoublestruck() {
		return renderDDdoublestruck;
	}
	/**
	 * Sets whether the renderDDdoublestruck setting will be disabled or not.
	 * @param flag Use <code>false</code> to disable renderDDdoublestruck setting;
	 *			<code>true</code> to enable it.
	 * @see #includeRenderDDdoublestruck()
	 */
	public void setIncludeRenderDDdoublestruck(boolean flag) {
		renderDDdoublestruck = flag;
	}
	/**
	 * Returns a boolean value that indicates whether the GeneraPref tab in customize dialog will be disabled or not.
	 * @return true if not able to change the state; false if otherwise.
	 */
	public boolean includeGeneralPref() {
		return generalPref;
	}
	/**
	 * Sets whether the generalPref tab in customize dialog will be disabled or not.
	 * @param flag Use <code>false</code> to disable generalPref tab;
	 *			<code>true</code> to enable it.
	 * @see #includeGeneralPref()
	 */
	public void setIncludeGeneralPref(boolean flag) {
		generalPref = flag;
	}
	/**
	 * The matching setter is setFontFamily, not setIncludeFontFamily.
	 */
	public boolean includeFontFamily() {
		return fontFamily;
	}
	/**
	 * Sets whether the fontFamily group box in general panel of the
	 * Customize dialog box will be shown.
	 * @param flag Use <code>true</code> to show this group box;
	 *			<code>false</code> to hide it.
	 * @see #includeFontFamily()
	 */
	public void setFontFamily(boolean flag) {
		fontFamily = flag;
	}
	/**
	 * Returns a boolean value indicating whether version checking is allowed.
	 * @return boolean indicating whether version checking is allowed.
	 */
	public boolean getAllowVersionCheck() {
		// This is the only flag here read through a get accessor rather than an include accessor.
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
     * Returns whether buttons will be visible in applets.
     * @return true if buttons will be visible; false otherwise.
     */
    public boolean includeButtons(){
        // Like the other flags, this is read by whoever receives the object; changing it after
        // that point has no effect through this class.
        return buttons;
    }
    /**
     * Sets whether to show buttons in applets.
     * @param flag Use <CODE>true</CODE> to show buttons; <CODE>false</CODE> if otherwise.
     * @see #includeButtons()
     */
    public void setIncludeButtons( boolean flag ){
        buttons = flag;
    }
	
	/**
	 * The help type goes straight to the static HelpInfo and is not stored on this instance, so it
	 * applies to every editor that reads HelpInfo.
	 */
	public void setHelp(int helpType) {
		HelpInfo.setHelpType(helpType);
	}

	/**
	 * Sets the type of help to be displayed in the Help dialog box.
	 * @param helpType Set to HELP_ONLINE, HELP_CLASS, or
	 *			HELP_ABOUT.
	 * @param param If helpType is HELP_ONLINE, enter the help-information URL.
	 *			If helpType is HELP_CLASS, enter the help class, which
	 *			should be an infoframe with HashLink indexing.
	 */
	public void setHelp(int helpType, String param) {
		HelpInfo.setHelpType(helpType, param);
	}
}
