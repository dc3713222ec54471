/*
 * Holds the colors, fonts and button size that frames and dialogs read as public static fields.
 * When the class loads, the static block picks the main panel background from the operating system
 * and copies it to the button panel; the setters and the two init methods can overwrite these
 * fields later, and whichever runs last wins. initWindowsMenuColor changes the colors only on
 * Windows XP with its theme turned off.
 */
package welmefen.constants;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.Toolkit;

import welmefen.util.SystemInfo;

/**
 * <p>The UIConstants class defines the system font and color properties.
 * 
 */
public class UIConstants {
  public static Color MAIN_PANEL_BACKGROUND = SystemColor.menu; //background color for main panel
  public static Color BUTTON_PANEL_BACKGROUND = SystemColor.menu; //background color for button panel
  public static Color DEFAULT_WINDOWS2K_BACKGROUND = new Color(212, 208, 200); //default background color for Windows 2000
  public static Color DEFAULT_WINDOWSXP_BACKGROUND = new Color(236, 233, 216); //default background color for Windows XP
  public static Font FRAME_FONT = new Font("Helvetica", Font.PLAIN, 12); //font for frame

  public static Font DIALOG_FONT = new Font("Helvetica", Font.PLAIN, 10); //font for dialog panels
  public static Font MENU_FONT = new Font("Dialog", Font.PLAIN, 12); //default menu font
  public static Dimension BUTTON_SIZE = new Dimension(75, 25); //smallest size of a dialog button

  
  static {
    // On XP this block uses the fixed XP color without checking whether the theme is active;
    // initWindowsMenuColor is what falls back when it is not.
    if (UIConstants.isWindowsXP()) { //Windows XP themed appearance
      MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWSXP_BACKGROUND;
    }
    else {
      Color MENU_COLOR = SystemColor.menu;
      // The system menu color is kept only when red, green and blue each lie in 170 to 250, e.g.
      // (212,208,200) passes, while (240,240,100) fails on blue and gives the Windows 2000 gray.
      if (MENU_COLOR.getRed() >= 170 && MENU_COLOR.getRed() <= 250) {
        if (MENU_COLOR.getGreen() >= 170 && MENU_COLOR.getGreen() <= 250) {
          if (MENU_COLOR.getBlue() >= 170 && MENU_COLOR.getBlue() <= 250) {
            MAIN_PANEL_BACKGROUND = SystemColor.menu;
          }
          else {
            MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
          }
        }
        else {
          MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
        }
      }
      else {
        MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
      }
    }

    // Runs after the choice so both panels share one color; setButtonPanelBackground can later
    // split them.
    BUTTON_PANEL_BACKGROUND = MAIN_PANEL_BACKGROUND;

  }
  
  
  // constructor
  
  public UIConstants() { }
  
  public static void setMainPanelBackground(Color color) {
    MAIN_PANEL_BACKGROUND = color;
  }

  public static void setButtonPanelBackground(Color color) {
    BUTTON_PANEL_BACKGROUND = color;
  }

  public static void setFrameFont(Font aFont) {
    FRAME_FONT = aFont;
  }
  
  public static void setDialogFont(Font aFont) {
    DIALOG_FONT = aFont;
  }  

  public static void setMenuFont(Font aFont) {
    MENU_FONT = aFont;
  }  

  //retrieve Windows menu font
  public static void initWindowsMenuFont() {
    // If the desktop property is absent, MENU_FONT keeps its Dialog 12 default or whatever
    // setMenuFont last set.
    if (Toolkit.getDefaultToolkit().getDesktopProperty("win.menu.font") != null) {
      MENU_FONT = (Font) Toolkit.getDefaultToolkit().getDesktopProperty("win.menu.font");
    }
  }
  
  //retrieve Windows menu color
  public static void initWindowsMenuColor() {
    boolean enabled = true;
    if(isWindowsXP()) {
      // A missing property counts as themed, and any exception, such as a non-Boolean value
      // failing the cast, is swallowed and also leaves enabled true, so nothing changes.
      try {
        Object obj = Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");
        if( obj != null )
          enabled = ((Boolean)obj).booleanValue();
        else
          enabled = true;
      }
      catch (Exception e) {}
      if(!enabled) { //not Windows XP themed appearance
        Color MENU_COLOR = SystemColor.menu;
        if (MENU_COLOR.getRed() >= 170 && MENU_COLOR.getRed() <= 250) {
          if (MENU_COLOR.getGreen() >= 170 && MENU_COLOR.getGreen() <= 250) {
            if (MENU_COLOR.getBlue() >= 170 && MENU_COLOR.getBlue() <= 250) {
              MAIN_PANEL_BACKGROUND = SystemColor.menu;
            }
            else {
              MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
            }
          }
          else {
            MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
          }
        }
        else {
          MAIN_PANEL_BACKGROUND = DEFAULT_WINDOWS2K_BACKGROUND;
        }
        BUTTON_PANEL_BACKGROUND = MAIN_PANEL_BACKGROUND;
      }
    }
  }
  
  private static boolean isWindowsXP() {
    if(SystemInfo.OS_NAME.equals("windows xp"))
      return true;
    if (SystemInfo.OS_NAME.equals("windows nt") ||
        SystemInfo.OS_NAME.equals("windows 2000")) {
      // For example, "windows nt" with version 5.1 returns true while 5.0 returns false; the name
      // tests are case-sensitive, so OS_NAME must already be lowercase to match.
      if (SystemInfo.OS_NUMERICAL_VERSION >= 5.1)
        return true;
    }
    return false;
  }
}
